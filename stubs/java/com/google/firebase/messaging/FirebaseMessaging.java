// Stand-in for Firebase Messaging's FirebaseMessaging: the subscribed topics are only kept.
package com.google.firebase.messaging;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class FirebaseMessaging {
    private static final FirebaseMessaging instance = new FirebaseMessaging();

    private final List<String> topics = new ArrayList<String>();

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    public synchronized void subscribeToTopic(String topic) {
        // Topics are only kept in memory here, while Firebase registers the subscription with its
        // servers.
        if (!topics.contains(topic)) {
            topics.add(topic);
        }
        Log.i("FirebaseMessaging", "subscribed to " + topic);
    }
}
