/*
 * Robolectric tests of ChangeAlarmActivity, which is opened through open with a topic's id, notify
 * flag, expiry years and reminder rate as intent extras. The tests use the two pickers and the
 * clear button, then finish the activity and read the topic back from the database. They also send
 * the daily alarm broadcast and count the posted notifications. Other tests check the startalarm
 * button's stored JSON list and repeating AlarmManager alarm, and that destroying the activity
 * stops its java.util.Timer thread.
 */
package com.belteza.timelock.business.topic.activity;

import static com.belteza.timelock.database.TopicTestData.stored;
import static com.belteza.timelock.database.TopicTestData.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.belteza.timelock.AppTestSupport;
import com.belteza.timelock.business.topic.model.TopicModel;
import com.belteza.timelock.database.TopicTestData;
import com.belteza.timelock.util.PrefsUtils;
import com.belteza.wishtime.R;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChangeAlarmActivityTest {

    @BeforeClass
    public static void startServer() {
        AppTestSupport.server();
    }

    private static ChangeAlarmActivity open(TopicModel topic) {
        // Extras mirror the stored topic. For example, addTopic("Music", true, 2, 7) arrives as
        // notify true, expireday 2 and rate 7.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChangeAlarmActivity.class)
                .putExtra("topicid", topic.id).putExtra("topicnotify", topic.notify)
                .putExtra("expireday", topic.expireDay).putExtra("rate", topic.notifyDays);
        return Robolectric.buildActivity(ChangeAlarmActivity.class, intent).setup().get();
    }

    @Test
    public void chosenReminderIsSavedAndTheDailyAlarmNotifies() {
        TopicModel topic = TopicTestData.addTopic("Sport", false, 0, 0);
        ChangeAlarmActivity activity = open(topic);
        // Tapping the expiry row opens the shared picker with the "Remind me for" title.
        activity.findViewById(R.id.expire).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.picker_rel).getVisibility());
        assertEquals("Remind me for", text(activity, R.id.title));
        // Accepting both pickers without scrolling keeps their defaults: 1 year and every day.
        activity.findViewById(R.id.picker_yes).performClick();
        activity.findViewById(R.id.rate).performClick();
        activity.findViewById(R.id.picker_yes).performClick();
        assertEquals("1 year", text(activity, R.id.expire_value));
        assertEquals("Every day", text(activity, R.id.rate_value));
        // Changes are written when the activity finishes, so the stored topic is read only after
        // this call.
        activity.finish();
        TopicModel saved = stored(topic.id);
        assertTrue(saved.notify);
        assertEquals(1, saved.expireDay);
        assertEquals(1, saved.notifyDays);

        // BootReceiver: the daily broadcast posts a notification for each topic due today
        Context app = RuntimeEnvironment.getApplication();
        // The broadcast is delivered on the main looper, which must be idled before any
        // notification exists.
        app.sendBroadcast(new Intent("com.timecycle.life.alarm"));
        shadowOf(Looper.getMainLooper()).idle();
        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        // Only the Sport topic is due, so exactly one notification is expected.
        assertEquals(1, shown.size());
        assertEquals("Do you still remember your wishes in " + topic.name + "?",
                shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void storedReminderIsShownAndClearingTurnsItOff() {
        TopicModel topic = TopicTestData.addTopic("Music", true, 2, 7);
        ChangeAlarmActivity activity = open(topic);
        assertEquals("2 years", text(activity, R.id.expire_value));
        assertEquals("Every week", text(activity, R.id.rate_value));
        // The title bar's right button clears the reminder. The expiry text goes empty, and after
        // finishing, notify is stored as false.
        TopicTestData.rightButton(activity).performClick();
        assertEquals("", text(activity, R.id.expire_value));
        activity.finish();
        assertFalse(stored(topic.id).notify);
    }

    @Test
    public void startAlarmStoresTheTopicAndRepeatsDaily() {
        ChangeAlarmActivity activity = open(TopicTestData.addTopic("Art", false, 0, 0));
        activity.findViewById(R.id.startalarm).performClick();
        // Each tap appends another "12222" entry to the JSON list stored under alarm_key_day, so
        // two taps give two entries.
        activity.findViewById(R.id.startalarm).performClick();
        assertEquals("[\"12222\",\"12222\"]", PrefsUtils.getStringOrDefault(activity, "alarm_key_day", ""));
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // The scheduled alarm repeats every INTERVAL_DAY.
        assertEquals(AlarmManager.INTERVAL_DAY, shadowOf(alarms).getNextScheduledAlarm().interval);
    }

    @Test
    public void leavingTheScreenEndsThePickerTimer() {
        int before = timers();
        // The activity runs its full lifecycle through destroy, without intent extras.
        Robolectric.buildActivity(ChangeAlarmActivity.class).setup().pause().stop().destroy();
        // The count of live Timer threads must fall back to the count taken before the activity
        // existed.
        AppTestSupport.waitFor(() -> timers() == before);
    }

    /**
     * Counts live threads whose names start with "Timer-", the default name prefix for
     * java.util.Timer threads.
     */
    private static int timers() {
        return (int) Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.isAlive() && t.getName().startsWith("Timer-")).count();
    }
}
