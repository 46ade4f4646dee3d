/*
 * Sends Firebase messages straight into the messaging service and reads back the notifications.
 * Topic messages all use notification id 1, so each new notice replaces the last and shownTitle
 * shows which message was accepted. A direct message marks LiveActivity's wish river. A token
 * refresh must reach the server's saveUser endpoint.
 */
package com.belteza.timelock.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import com.belteza.timelock.AppTestSupport;
import com.belteza.timelock.business.screenlock.activity.LiveActivity;
import com.belteza.timelock.business.screenlock.util.ACache;
import com.belteza.wishtime.R;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import java.time.Duration;
import java.util.Collections;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

@RunWith(RobolectricTestRunner.class)
public class PushServicesTest {

    @BeforeClass
    public static void serverUp() {
        AppTestSupport.server();
    }

    private static RemoteMessage topic(String type, String title) {
        java.util.Map<String, String> data = new java.util.HashMap<>();
        data.put("type", type);
        data.put("title", title);
        data.put("body", "body of " + title);
        // A "/topics/" sender address marks this as a topic message, as opposed to the direct
        // message built further down.
        return new RemoteMessage("/topics/timelock-en", data, null, null);
    }

    private static String shownTitle(NotificationManager manager) {
        Notification n = shadowOf(manager).getNotification(1);
        // Returns null when no notification has id 1.
        return n == null ? null : shadowOf(n).getContentTitle().toString();
    }

    @Test
    public void topicMessagesNotifyByTypeAndLockStateAndDirectOnesMarkTheClock() {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // type 1 is for lock-screen users, type 0 for the others, type 2 for all
        service.onMessageReceived(topic("1", "Lock users"));
        assertEquals(null, shownTitle(manager));
        service.onMessageReceived(topic("0", "Others"));
        assertEquals("Others", shownTitle(manager));
        assertEquals(LiveActivity.class.getName(), shadowOf(shadowOf(manager).getNotification(1).contentIntent)
                .getSavedIntent().getComponent().getClassName());
        ACache.getInstance(service).put("screen_switch", "open");
        service.onMessageReceived(topic("0", "Others again"));
        // Once the switch is "open", a type 0 message is dropped and the earlier "Others" notice
        // stays.
        assertEquals("Others", shownTitle(manager));
        service.onMessageReceived(topic("1", "Lock users again"));
        assertEquals("Lock users again", shownTitle(manager));
        service.onMessageReceived(topic("2", "Everyone"));
        assertEquals("Everyone", shownTitle(manager));

        // With the choreographer paused, frame work waits until idleFor advances the main looper
        // by 20 ms.
        ShadowChoreographer.setPaused(true);
        LiveActivity live = Robolectric.buildActivity(LiveActivity.class).setup().get();
        TextView river = live.findViewById(R.id.wish_river);
        service.onMessageReceived(new RemoteMessage("sender-1", Collections.singletonMap("type", "1"), null, null));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        // Index 2 of the compound drawables is the right-hand one, which the direct message sets
        // on the river label.
        assertNotNull(river.getCompoundDrawables()[2]);
    }

    @Test
    public void aRefreshedTokenIsUploadedWithTheUser() {
        Robolectric.setupService(MyFirebaseInstanceIDService.class).onTokenRefresh();
        String token = FirebaseInstanceId.getInstance().getToken();
        // Waits until a saveUser body carries the token that FirebaseInstanceId reports.
        AppTestSupport.waitFor(() -> AppTestSupport.server().received("/rest/user/saveUser").stream()
                .anyMatch(u -> token.equals(u.optString("token"))));
    }
}
