// Stand-in for Firebase Messaging's com.google.firebase.messaging.FirebaseMessagingService: a
// Service whose onMessageReceived the app overrides; nothing delivers messages but the caller
// (e.g. a test) that calls onMessageReceived.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
