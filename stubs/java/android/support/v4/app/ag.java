// Stand-in for the support library's NotificationCompat (obfuscated android.support.v4.app.ag);
// ag.d is its Builder, of which the code only creates one for a Context.
package android.support.v4.app;

import android.content.Context;

public class ag {
    public static class d {
        final Context context;

        public d(Context context) {
            this.context = context;
        }
    }
}
