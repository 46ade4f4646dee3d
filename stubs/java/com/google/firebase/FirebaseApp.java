// Stand-in for Firebase's FirebaseApp (obfuscated com.google.firebase.a_2): a(context) is
// initializeApp and keeps the one app instance; nothing is sent anywhere.
package com.google.firebase;

import android.content.Context;

public class a_2 {
    private static a_2 instance;

    private final Context context;

    private a_2(Context context) {
        this.context = context;
    }

    public static synchronized a_2 a(Context context) {
        if (instance == null) {
            instance = new a_2(context.getApplicationContext());
        }
        return instance;
    }
}
