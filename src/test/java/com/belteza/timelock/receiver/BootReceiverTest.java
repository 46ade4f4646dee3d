/*
 * Checks BootReceiver's three actions. Boot starts LocalService. The Friday action posts
 * notification 0 only when isFriday returns true. The daily alarm posts one notice per reminded
 * topic, and each notice opens that topic's list. onFriday overrides isFriday so that the day of
 * the week cannot change the result.
 */
package com.belteza.timelock.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.belteza.timelock.business.screenlock.activity.LiveActivity;
import com.belteza.timelock.business.topic.model.TopicModel;
import com.belteza.timelock.business.wish.activity.WishListActivity;
import com.belteza.timelock.database.TopicTestData;
import com.belteza.timelock.service.LocalService;
import com.belteza.wishtime.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BootReceiverTest {

    private static BootReceiver onFriday(final boolean friday) {
        return new BootReceiver() {
            @Override
            public boolean isFriday() {
                return friday;
            }
        };
    }

    @Test
    public void bootStartsTheLockServiceAndTheFridayAlarmNotifiesOnFridaysOnly() {
        Application app = RuntimeEnvironment.getApplication();
        // Clears the queue so that the next started service is the one boot starts.
        shadowOf(app).clearStartedServices();
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(LocalService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        onFriday(false).onReceive(app, new Intent("com.timecycle.life.fri"));
        // On a day other than Friday, the Friday action posts nothing.
        assertEquals(0, shadowOf(manager).size());
        onFriday(true).onReceive(app, new Intent("com.timecycle.life.fri"));
        Notification friday = shadowOf(manager).getNotification(0);
        assertEquals(app.getString(R.string.ntf_fri_title), shadowOf(friday).getContentTitle().toString());
        Intent open = shadowOf(friday.contentIntent).getSavedIntent();
        assertEquals(LiveActivity.class.getName(), open.getComponent().getClassName());
        // The Friday notice opens LiveActivity with index 1.
        assertEquals(1, open.getIntExtra("index", 0));
    }

    @Test
    public void dailyAlarmKeepsOneNoticePerRemindedTopicThatOpensThatTopic() {
        Application app = RuntimeEnvironment.getApplication();
        // Both topics have reminders on with notifyDays 1, so the daily alarm picks up both.
        TopicModel books = TopicTestData.addTopic("Read books", true, 0, 1);
        TopicModel dinner = TopicTestData.addTopic("Cook dinner", true, 0, 1);
        new BootReceiver().onReceive(app, new Intent("com.timecycle.life.alarm"));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(2, shadowOf(manager).size());
        for (TopicModel topic : new TopicModel[]{books, dinner}) {
            // Each notice's id is the topic id's hash. Two topics therefore give two separate
            // notices, and a repeated alarm replaces a notice rather than adding another.
            Notification notice = shadowOf(manager).getNotification(topic.id.hashCode());
            assertEquals(app.getString(R.string.do_u_remember, topic.name), shadowOf(notice).getContentText().toString());
            Intent open = shadowOf(notice.contentIntent).getSavedIntent();
            assertEquals(WishListActivity.class.getName(), open.getComponent().getClassName());
            assertEquals(topic.id, open.getStringExtra("id"));
        }
    }
}
