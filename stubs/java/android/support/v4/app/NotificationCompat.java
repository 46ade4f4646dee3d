// Stand-in for the support library's NotificationCompat; the code only creates a Builder for a
// Context.
package android.support.v4.app;

import android.content.Context;

public class NotificationCompat {
    public static class Builder {
        final Context context;

        public Builder(Context context) {
            this.context = context;
        }
    }
}
