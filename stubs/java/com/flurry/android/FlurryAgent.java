// Stand-in for the Flurry analytics SDK's com.flurry.android.FlurryAgent: sessions and events are
// written to the log (when the builder enabled logging); nothing is sent anywhere.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public final class FlurryAgent {
    private static final String TAG = "FlurryAgent";
    private static boolean logEnabled = true;

    public static class Builder {
        private boolean logEnabled;

        public Builder withLogEnabled(boolean enabled) {
            this.logEnabled = enabled;
            return this;
        }

        public void build(Context context, String apiKey) {
            FlurryAgent.logEnabled = logEnabled;
        }
    }

    public static void onStartSession(Context context) {
        if (logEnabled) {
            Log.i(TAG, "session started for " + context.getPackageName());
        }
    }

    public static void logEvent(String eventId) {
        if (logEnabled) {
            Log.i(TAG, "event " + eventId);
        }
    }
}
