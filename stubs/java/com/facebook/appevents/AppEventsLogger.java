// Stand-in for the Facebook SDK's com.facebook.appevents.AppEventsLogger: activation only writes
// to the log; nothing is sent anywhere.
package com.facebook.appevents;

import android.content.Context;
import android.util.Log;

public class AppEventsLogger {
    public static void activateApp(Context context) {
        Log.i("AppEventsLogger", "activateApp " + context.getPackageName());
    }
}
