// Stand-in for Google Play services' measurement core (obfuscated
// com.google.android.gms.measurement.internal.aj): one per process; n() gives its analytics
// instance, the first commit's com.google.firebase.a.a_2. Nothing is sent anywhere.
package com.google.android.gms.measurement.internal;

import android.content.Context;

public class aj {
    private static aj instance;

    private final Context context;
    private com.google.firebase.a.a_2 analytics;

    private aj(Context context) {
        this.context = context;
    }

    public static synchronized aj a(Context context) {
        if (instance == null) {
            instance = new aj(context.getApplicationContext());
        }
        return instance;
    }

    public synchronized com.google.firebase.a.a_2 n() {
        if (analytics == null) {
            analytics = new com.google.firebase.a.a_2(this);
        }
        return analytics;
    }
}
