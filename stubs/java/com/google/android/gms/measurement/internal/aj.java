// Stand-in for Google Play services' measurement core (obfuscated
// com.google.android.gms.measurement.internal.aj): one per process; n() gives its analytics
// instance, FirebaseAnalytics. Nothing is sent anywhere.
package com.google.android.gms.measurement.internal;

import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;

public class aj {
    private static aj instance;

    private final Context context;
    private FirebaseAnalytics analytics;

    private aj(Context context) {
        this.context = context;
    }

    public static synchronized aj a(Context context) {
        if (instance == null) {
            instance = new aj(context.getApplicationContext());
        }
        return instance;
    }

    public synchronized FirebaseAnalytics n() {
        if (analytics == null) {
            analytics = new FirebaseAnalytics(this);
        }
        return analytics;
    }
}
