/*
 * Handles incoming Firebase messages. Data messages sent to a topic post a notification, chosen by
 * comparing the "type" field with the cached lock screen switch. Data messages sent to this device
 * are re-broadcast as an intent whose extras are the data pairs. Notification payloads are only
 * logged, and the notifications this service shows open LiveActivity.
 */
package com.belteza.timelock.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.belteza.timelock.business.screenlock.activity.LiveActivity;
import com.belteza.timelock.business.screenlock.util.ACache;
import com.belteza.wishtime.R;

import java.util.Map;

import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.e("FirebaseMessaging", "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.e("FirebaseMessaging", "Message data payload: " + remoteMessage.getData());
            //Topic 消息
            if (remoteMessage.getFrom().startsWith("/topics/")) {
                //解析content
                JSONObject data = new JSONObject(remoteMessage.getData());
                if (data != null) {
                    ACache aCache = ACache.getInstance(this);
                    // optInt returns 0 when "type" is missing or not a number, so such messages
                    // follow the type 0 rule and show only when the switch is not "open". Type 1
                    // targets users with the switch open, type 2 targets everyone, and any other
                    // value shows nothing.
                    if (data.optInt("type") == 1) {
                        //普通开屏用户
                        if (aCache.getAsString("screen_switch").equals("open")) {
                            showNotification(data.optString("title"), data.optString("body"), null);
                        }
                    } else if (data.optInt("type") == 0) {
                        //普通通知栏用户
                        if (!aCache.getAsString("screen_switch").equals("open")) {
                            showNotification(data.optString("title"), data.optString("body"), null);
                        }
                    } else if (data.optInt("type") == 2) {
                        //所有用户
                        showNotification(data.optString("title"), data.optString("body"), null);
                    }
                }

            } else {
                //定向推送消息
                Intent intent = new Intent("com.timecycle.screen.message");
                // Every data pair becomes a string extra on the "com.timecycle.screen.message"
                // broadcast, so receivers read the same keys the sender used.
                for (Map.Entry<String, String> entry : remoteMessage.getData().entrySet()) {
                    intent.putExtra(entry.getKey(), entry.getValue());
                }
                sendBroadcast(intent);
            }
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            // The notification part is only logged here; nothing is posted for it.
            Log.e("FirebaseMessaging", "Message Notification Title: " + remoteMessage.getNotification().getTitle());
            Log.e("FirebaseMessaging", "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }

    /**
     * 显示推送通知
     */
    private void showNotification(String title, String message, Map<String, String> extra) {
        //跳转页面传参
        Intent intent = new Intent(this, LiveActivity.class);
        // CLEAR_TOP brings an existing LiveActivity to the front and closes the activities above
        // it, instead of stacking another copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Extras are copied only when a non-empty map is given; the callers in this class pass
        // null.
        if (extra != null && extra.size() > 0) {
            for (Map.Entry<String, String> entry : extra.entrySet()) {
                intent.putExtra(entry.getKey(), entry.getValue());
            }
        }

        // FLAG_ONE_SHOT lets this pending intent be sent only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                intent, PendingIntent.FLAG_ONE_SHOT);

        Notification.Builder notificationBuilder = new Notification.Builder(this)
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher))
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);

        // Every push uses the same id, so a newer push replaces the previous one in the shade.
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Id 1: the Friday reminder uses 0, so a push leaves it in place.
        if (Build.VERSION.SDK_INT >= 16) {
            //API16
            notificationManager.notify(1, notificationBuilder.build());
        } else {
            //API1
            notificationManager.notify(1, notificationBuilder.getNotification());
        }
    }
}
