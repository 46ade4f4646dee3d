// Stand-in for Firebase Messaging's FirebaseMessaging (obfuscated
// com.google.firebase.messaging.a_2): a() is getInstance(), a(topic) is subscribeToTopic; the
// topics are only kept.
package com.google.firebase.messaging;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class a_2 {
    private static final a_2 instance = new a_2();

    private final List<String> topics = new ArrayList<String>();

    public static a_2 a() {
        return instance;
    }

    public synchronized void a(String topic) {
        if (!topics.contains(topic)) {
            topics.add(topic);
        }
        Log.i("FirebaseMessaging", "subscribed to " + topic);
    }
}
