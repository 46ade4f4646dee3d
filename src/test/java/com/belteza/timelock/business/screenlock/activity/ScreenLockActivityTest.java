/*
 * Robolectric tests that drive ScreenLockActivity, and the widgets, services and caches it depends
 * on, through real lifecycles and simulated touches. Each test builds its own activity with
 * setup(), posts input (broadcasts, call states, pattern strokes, clicks), then advances the main
 * looper to run delayed work before checking views, isFinishing and started intents. State shared
 * through MainApplication.lockItems, noticePackages, default prefs, ACache and the secure settings
 * is written by one step and read by the next, so the order of steps inside a test matters.
 * Unlocking is checked in two ways: without a stored password it follows paging, sliding or a
 * call, and with one it follows a matching pattern only.
 */
package com.belteza.timelock.business.screenlock.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.belteza.timelock.AppTestSupport;
import com.belteza.timelock.activity.SplashActivity;
import com.belteza.timelock.api.ApiClient;
import com.belteza.timelock.application.MainApplication;
import com.belteza.timelock.base.UserProfile;
import com.belteza.timelock.business.screenlock.model.AppInfo;
import com.belteza.timelock.business.screenlock.model.AppUsage;
import com.belteza.timelock.business.screenlock.util.ACache;
import com.belteza.timelock.business.screenlock.util.PromptWindow;
import com.belteza.timelock.business.screenlock.view.AutoScrollTextView;
import com.belteza.timelock.business.screenlock.view.SlidingFrameLayout;
import com.belteza.timelock.business.settings.activity.NoticeAppActivity;
import com.belteza.timelock.database.TimelockDao;
import com.belteza.timelock.service.NLService;
import com.belteza.timelock.util.HashUtils;
import com.belteza.timelock.util.PrefsUtils;
import com.belteza.timelock.view.LockPatternView;
import com.belteza.wishtime.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class ScreenLockActivityTest {

    /**
     * The test application, used for resources, system services, the content resolver and
     * preference writes; Robolectric gives each test a fresh one.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs once before any test in the class, so every test shares what AppTestSupport.server()
     * sets up.
     */
    @BeforeClass
    public static void startServer() {
        AppTestSupport.server();
    }

    private static ScreenLockActivity open() {
        // setup() takes the activity through create, start, resume and visible, so views are laid
        // out and have the sizes that draw() and the slider gesture measure.
        return Robolectric.buildActivity(ScreenLockActivity.class).setup().get();
    }

    private static void idleFor(long millis) {
        // Advances the main looper's clock by millis and runs every task posted to come due in
        // that window, so delayed unlocks, ticker steps and prompt timeouts fire without real
        // waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time is 0 and event time is now, with no meta state; the event is recycled after
        // dispatch, returning it to the pool.
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Draws the pattern through the dots' centres (1-9, row by row). */
    private static void draw(LockPatternView view, int... dots) {
        // The width is used for both axes, so this assumes a square view whose dots sit on a 3x3
        // grid at quarter points.
        int size = view.getWidth();
        // Drawing once into an offscreen bitmap runs the view's onDraw at its laid-out size before
        // any touch arrives.
        view.draw(new Canvas(Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)));
        for (int i = 0; i < dots.length; i++) {
            // Column and row come from the 1-based dot number: dot 6 gives (5 % 3 + 1) = 3 and (5
            // / 3 + 1) = 2, so for a 400 px view the touch lands at (300, 200).
            float x = size * ((dots[i] - 1) % 3 + 1) / 4f;
            float y = size * ((dots[i] - 1) / 3 + 1) / 4f;
            // The first dot starts the gesture with DOWN and each later dot extends it with MOVE;
            // the UP sent afterwards ends the stroke.
            touch(view, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y);
        }
        touch(view, MotionEvent.ACTION_UP, 0, 0);
    }

    private void grantNoticeAccess() {
        // Overwrites the secure setting with NLService's flattened component name, which marks the
        // listener as enabled; the activity reads this to decide whether notices are shown and
        // whether the access switch is visible.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, NLService.class).flattenToString());
    }

    /**
     * Builds a notice directly, with a fixed title and a text naming the package, so tests can
     * seed lockItems without posting through NLService.
     */
    private static AppUsage notice(String packageName) {
        AppUsage usage = new AppUsage();
        usage.packageName = packageName;
        usage.title = "Hello";
        usage.text = "from " + packageName;
        return usage;
    }

    @Test
    public void lockScreenShowsClockBatteryWishesAndAd() {
        // Sends a wish before the activity opens so the ticker has content; the ticker later shows
        // it with its title between # marks and an age followed by a gender word.
        ApiClient.getInstance(app).sendWish("{\"uid\":\"lock-author\",\"content\":\"See the sea\","
                + "\"sex\":1,\"age\":\"30\",\"wishTitle\":\"Travel\"}");
        ScreenLockActivity activity = open();

        assertNotNull(((ImageView) activity.findViewById(R.id.lockscreen_bg)).getDrawable());
        assertTrue(((TextView) activity.findViewById(R.id.lockscreen_time)).getText().toString()
                .matches("\\d{1,2}:\\d\\d"));
        // DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting 1 indexes the weeks array from 0.
        assertEquals(app.getResources().getStringArray(R.array.weeks)[
                        Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1],
                ((TextView) activity.findViewById(R.id.lockscreen_week)).getText().toString());
        assertEquals(new SimpleDateFormat("MM/dd").format(new Date()),
                ((TextView) activity.findViewById(R.id.lockscreen_date)).getText().toString());

        // The percentage is level over scale, not the raw level: 37 / 50 = 0.74, shown as "74%".
        // The looper idle that follows delivers the broadcast to the activity's receiver.
        activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 37)
                .putExtra("scale", 50).putExtra("status", BatteryManager.BATTERY_STATUS_CHARGING));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("74%", ((TextView) activity.findViewById(R.id.lockscreen_battery_text)).getText().toString());

        final AutoScrollTextView wishes = (AutoScrollTextView) activity.findViewById(R.id.lockscreen_wish);
        // Wishes arrive after the activity opens, so this polls until the ticker's current child
        // has text rather than reading it at once.
        AppTestSupport.waitFor(() -> ((TextView) wishes.getCurrentView()).getText().length() > 0);
        String line = ((TextView) wishes.getCurrentView()).getText().toString();
        // The line must be "#title#", the content, a space, the age with "+" and two spaces, and
        // then one of the two gender strings; the message argument prints the actual line on
        // failure.
        assertTrue(line, line.matches("#.*#.* .*\\+  (" + app.getString(R.string.gender_male) + "|"
                + app.getString(R.string.gender_female) + ")"));
        assertEquals(View.VISIBLE, wishes.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ad_banner).getVisibility());
        assertTrue(((TextView) activity.findViewById(R.id.nl_ad_text)).getText().length() > 0);
    }

    /** A wish shorter than 20 characters stays on the ticker for the scroll interval. */
    @Test
    public void shortWishesStayOnTheTickerForTheScrollInterval() {
        // A standalone ticker outside any activity, fed two wishes directly; the first one has 18
        // characters.
        AutoScrollTextView ticker = new AutoScrollTextView(app, null);
        String wish = "#Sea#  Swim 30+  F";
        ticker.setTextList(Arrays.asList(wish, "#Sky#  Fly over the clouds 30+  M"));
        ticker.startScrolling();
        // After 2900 ms of looper time the short first wish must still be current.
        idleFor(2900);
        assertEquals(wish, ((TextView) ticker.getCurrentView()).getText().toString());
    }

    /** A closed lock screen stops its clock and its wish ticker, and no longer hears calls. */
    @Test
    public void closedLockScreenStopsItsClockTickerAndCallListener() {
        ApiClient.getInstance(app).sendWish("{\"uid\":\"lock-author\",\"content\":\"See the sea\","
                + "\"sex\":1,\"age\":\"30\",\"wishTitle\":\"Travel\"}");
        ActivityController<ScreenLockActivity> lock = Robolectric.buildActivity(ScreenLockActivity.class).setup();
        ScreenLockActivity activity = lock.get();
        final AutoScrollTextView wishes = (AutoScrollTextView) activity.findViewById(R.id.lockscreen_wish);
        AppTestSupport.waitFor(() -> ((TextView) wishes.getCurrentView()).getText().length() > 0);
        TextView time = (TextView) activity.findViewById(R.id.lockscreen_time);
        // Texts are cleared after destroy so that any later write by a leftover clock tick, ticker
        // step or call listener would show up as non-empty text.
        lock.pause().stop().destroy();
        time.setText("");
        // The ticker holds two child TextViews, both cleared here and checked below.
        for (int i = 0; i < 2; i++) {
            ((TextView) wishes.getChildAt(i)).setText("");
        }
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
                .setCallState(TelephonyManager.CALL_STATE_RINGING);
        // longer than the longest wish stays on the ticker
        idleFor(15000);
        assertEquals("", time.getText().toString());
        for (int i = 0; i < 2; i++) {
            assertEquals("", ((TextView) wishes.getChildAt(i)).getText().toString());
        }
        // Unlike an open lock screen, which a ringing call finishes (see the next test), the
        // destroyed activity ignores the call.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void withoutPasswordPagingSlidingOrACallUnlocks() {
        ScreenLockActivity paged = open();
        ((ViewPager) paged.findViewById(R.id.viewpager)).setCurrentItem(0);
        idleFor(600);
        assertTrue(paged.isFinishing());

        ScreenLockActivity slid = open();
        SlidingFrameLayout slider = (SlidingFrameLayout) slid.findViewById(R.id.lockscreen_SlidingFrameLayout);
        // from the Call icon's centre, on the default screen, where the face's content must not cover it
        View phone = slid.findViewById(R.id.lockscreen_phone);
        int[] icon = new int[2];
        int[] origin = new int[2];
        phone.getLocationInWindow(icon);
        slider.getLocationInWindow(origin);
        // Window coordinates of the icon and the slider are subtracted to turn the icon's centre
        // into coordinates local to the slider.
        float x = icon[0] - origin[0] + phone.getWidth() / 2f;
        float y = icon[1] - origin[1] + phone.getHeight() / 2f;
        int h = slider.getHeight();
        touch(slider, MotionEvent.ACTION_DOWN, x, y);
        // The finger drags up to a quarter of the slider's height; computeScroll is called by hand
        // after each idle to advance the slider's scrolling.
        touch(slider, MotionEvent.ACTION_MOVE, x, h / 4);
        idleFor(300);
        slider.computeScroll();
        touch(slider, MotionEvent.ACTION_UP, x, h / 4);
        idleFor(600);
        slider.computeScroll();
        ShadowActivity.IntentForResult dial = shadowOf(slid).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_DIAL, dial.intent.getAction());
        // A slide started on the phone icon starts ACTION_DIAL for result with request code 3 and
        // finishes the lock screen.
        assertEquals(3, dial.requestCode);
        assertTrue(slid.isFinishing());

        ScreenLockActivity called = open();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
                .setCallState(TelephonyManager.CALL_STATE_RINGING);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(called.isFinishing());
    }

    @Test
    public void storedPatternLocksAndUnlocks() {
        // The stored password is the base-36 hash of the dot sequence, so the pattern 1-2-3-5
        // matches it.
        PrefsUtils.putStringToDefaultPrefs(app, "lock_password", HashUtils.hashToBase36("1235"));
        ScreenLockActivity activity = open();
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(0);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
                .setCallState(TelephonyManager.CALL_STATE_RINGING);
        idleFor(600);
        // With a password stored, neither paging to item 0 nor a ringing call unlocks.
        assertFalse(activity.isFinishing());

        TextView tips = (TextView) activity.findViewById(R.id.lock_tips);
        assertEquals(app.getString(R.string.input_password), tips.getText().toString());
        LockPatternView pattern = (LockPatternView) activity.findViewById(R.id.lock_password);
        draw(pattern, 1, 4, 7, 8);
        // A wrong pattern replaces the tip with the retry message and leaves the activity open.
        assertEquals(app.getString(R.string.error_password_input_again), tips.getText().toString());
        assertFalse(activity.isFinishing());
        idleFor(600);
        draw(pattern, 1, 2, 3, 5);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void postedNoticesShowOpenAndDeleteThroughNLService() {
        grantNoticeAccess();
        ScreenLockActivity activity = open();
        // The listener service is created separately; onListenerConnected makes it read the active
        // notification added through its shadow and pass it to the lock screen.
        NLService service = Robolectric.buildService(NLService.class).create().get();
        Notification notification = new Notification.Builder(app).setContentTitle("Lunch?")
                .setContentText("At noon").setSmallIcon(R.mipmap.ic_launcher).build();
        shadowOf(service).addActiveNotification(app.getPackageName(), 7, notification);
        service.onListenerConnected();
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = (ListView) activity.findViewById(R.id.lockscreen_list);
        TextView badge = (TextView) activity.findViewById(R.id.lockscreen_dot);
        assertEquals(1, list.getCount());
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("1", badge.getText().toString());

        // Without a password, tapping a notice opens the app at once through SplashActivity.
        list.performItemClick(null, 0, 0);
        assertEquals(SplashActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // The row is built straight from the adapter, since a ListView in a test may not have
        // attached child views.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Lunch?", ((TextView) row.findViewById(R.id.nl_title)).getText().toString());
        row.findViewById(R.id.nl_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Deleting a row cancels the notification in the service and removes it from the list and
        // from lockItems, and a newly opened lock screen shows none either.
        assertEquals(0, service.getActiveNotifications().length);
        assertEquals(0, list.getCount());
        assertTrue(MainApplication.getInstance().lockItems.isEmpty());
        assertEquals(0, ((ListView) open().findViewById(R.id.lockscreen_list)).getCount());
    }

    /** A notice dismissed in the shade leaves lockItems too. */
    @Test
    public void aNoticeDismissedElsewhereLeavesLockItems() {
        NLService service = Robolectric.buildService(NLService.class).create().get();
        shadowOf(service).addActiveNotification(app.getPackageName(), 7, new Notification.Builder(app)
                .setContentTitle("Lunch?").setSmallIcon(R.mipmap.ic_launcher).build());
        service.onListenerConnected();
        assertEquals(1, MainApplication.getInstance().lockItems.size());
        StatusBarNotification shown = service.getActiveNotifications()[0];
        // The notification is cancelled first so that the removal callback finds it gone from the
        // active set, as after a dismissal in the shade.
        service.cancelAllNotifications();
        service.onNotificationRemoved(shown, null);
        assertTrue(MainApplication.getInstance().lockItems.isEmpty());
    }

    @Test
    public void withPatternATappedNoticeOpensItsAppAfterTheUnlock() {
        PrefsUtils.putStringToDefaultPrefs(app, "lock_password", HashUtils.hashToBase36("1236"));
        grantNoticeAccess();
        // The notice is seeded straight into lockItems before the activity opens.
        MainApplication.getInstance().lockItems.add(notice(app.getPackageName()));
        ScreenLockActivity activity = open();
        ((ListView) activity.findViewById(R.id.lockscreen_list)).performItemClick(null, 0, 0);
        // With a password stored, the tap starts nothing until the pattern is drawn; the right
        // pattern then opens the app.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        draw((LockPatternView) activity.findViewById(R.id.lock_password), 1, 2, 3, 6);
        assertEquals(SplashActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** "android" is always filtered; the dialog adds apps; an emptied list also clears the badge. */
    @Test
    public void filterDialogTogglesAppsInNoticeTable() {
        // A fake installed package so that it appears among the apps in the filter dialog.
        PackageInfo chat = new PackageInfo();
        chat.packageName = "com.example.lockchat";
        chat.applicationInfo = new ApplicationInfo();
        chat.applicationInfo.packageName = chat.packageName;
        shadowOf(app.getPackageManager()).installPackage(chat);
        grantNoticeAccess();
        MainApplication.getInstance().lockItems.add(notice("android"));
        MainApplication.getInstance().lockItems.add(notice(chat.packageName));
        ScreenLockActivity activity = open();
        TextView badge = (TextView) activity.findViewById(R.id.lockscreen_dot);
        ListView list = (ListView) activity.findViewById(R.id.lockscreen_list);
        // Two notices are seeded but the badge shows 1, because "android" is always filtered out.
        assertEquals("1", badge.getText().toString());

        activity.findViewById(R.id.lockscreen_dialog).performClick();
        // The dialog's app grid is filled after the click, so the test waits for both the dialog
        // and its grid.
        AppTestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_app_grid) != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        GridView grid = (GridView) dialog.findViewById(R.id.dialog_app_grid);
        int position = 0;
        // Scans the adapter for the fake package's position, since the grid's order depends on
        // what is installed.
        while (!((AppInfo) grid.getAdapter().getItem(position)).packageName.equals(chat.packageName)) {
            position++;
        }
        // Tapping the app's cell adds its package both to noticePackages and to the notice table,
        // one row per package.
        grid.getAdapter().getView(position, null, grid).findViewById(R.id.app_LinearLayout).performClick();
        assertTrue(MainApplication.getInstance().noticePackages.contains(chat.packageName));
        Cursor cursor = new TimelockDao(app).getDatabase()
                .rawQuery("select * from notice where packageName=?", new String[]{chat.packageName});
        assertEquals(1, cursor.getCount());
        cursor.close();

        dialog.findViewById(R.id.dialog_app_ok).performClick();
        // Confirming the dialog refilters the list; with both notices filtered out the list is
        // empty and the badge is hidden.
        assertEquals(0, list.getCount());
        assertEquals(View.GONE, badge.getVisibility());
    }

    @Test
    public void accessSwitchOpensSettingWithPromptAndShowsStateOnReturn() {
        ScreenLockActivity activity = open();
        Switch access = (Switch) activity.findViewById(R.id.lockscreen_switch);
        assertEquals(View.VISIBLE, access.getVisibility());
        // Without listener access the switch opens the listener settings for result and shows the
        // prompt window at the same time.
        access.performClick();
        ShadowActivity.IntentForResult setting = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", setting.intent.getAction());
        assertTrue(PromptWindow.shown);

        grantNoticeAccess();
        // Once access is granted and the result comes back, the switch hides; the prompt closes on
        // its own within 4500 ms.
        shadowOf(activity).receiveResult(setting.intent, 0, null);
        assertEquals(View.GONE, access.getVisibility());
        idleFor(4500);
        assertFalse(PromptWindow.shown);
    }

    @Test
    public void lockSettingsChooseDeathFaceAndSwitchingOffClosesLockScreen() {
        PrefsUtils.putInt(app, "death_day", 80);
        ScreenLockActivity lock = open();
        // The disable button is clicked first, and the settings button then starts
        // SettingLockActivity for result with request code 0.
        lock.findViewById(R.id.lockscreen_disable).performClick();
        lock.findViewById(R.id.lockscreen_setting).performClick();
        ShadowActivity.IntentForResult request = shadowOf(lock).getNextStartedActivityForResult();
        assertEquals(0, request.requestCode);
        SettingLockActivity settings = Robolectric.buildActivity(SettingLockActivity.class, request.intent)
                .setup().get();

        // Choosing the death face checks its box, unchecks the live one, stores
        // "screen_lock_death" and keeps the lock screen on.
        settings.findViewById(R.id.setting_death_fl).performClick();
        assertTrue(((CheckBox) settings.findViewById(R.id.setting_death)).isChecked());
        assertFalse(((CheckBox) settings.findViewById(R.id.setting_live)).isChecked());
        assertEquals("screen_lock_death", PrefsUtils.getString(app, "screen_set_key"));
        assertEquals("open", ACache.getInstance(app).getAsString("screen_switch"));
        settings.findViewById(R.id.setting_notice_app).performClick();
        ShadowActivity.IntentForResult apps = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(NoticeAppActivity.class.getName(), apps.intent.getComponent().getClassName());
        assertEquals(4, apps.requestCode);

        ((Switch) settings.findViewById(R.id.setting_close_lock)).performClick();
        assertEquals("close", ACache.getInstance(app).getAsString("screen_switch"));
        assertEquals(1, shadowOf(settings).getResultCode());
        assertTrue(settings.isFinishing());
        shadowOf(lock).receiveResult(request.intent, 1, null);
        assertTrue(lock.isFinishing());

        // The next lock screen shows the chosen death face; the wish switch hides the ticker.
        ACache.getInstance(app).put("screen_wish_switch", "close");
        ScreenLockActivity next = open();
        assertNotNull(next.findViewById(R.id.death_water));
        // The death face shows the value daysUntilBirthday returns for the stored death_day of 80.
        assertEquals(UserProfile.getInstance().daysUntilBirthday(80),
                ((TextView) next.findViewById(R.id.death_user_age)).getText().toString());
        assertEquals(View.GONE, next.findViewById(R.id.lockscreen_wish).getVisibility());
    }

    /** The settings cache counts a rewritten key once and forgets removed and never stored keys. */
    @Test
    public void settingsCacheCountsOnlyWhatItHolds() throws Exception {
        // A small cache in its own folder, kept apart from the settings cache the other tests use.
        final ACache cache = ACache.openCache(new File(app.getCacheDir(), "small"), 10, 100);
        Thread.sleep(100); // it counts its folder on a thread first
        cache.put("screen_switch", "open");
        cache.put("screen_wish_switch", "close");
        // The same key is written twice; it must be counted once.
        cache.put("screen_wish_switch", "close");
        // Reading a key that was never stored must add nothing to the count.
        cache.getAsString("screen_set_key");
        Thread.sleep(5);
        assertEquals("open", cache.getAsString("screen_switch"));
        assertEquals("close", cache.getAsString("screen_wish_switch"));
        Thread.sleep(5);
        cache.remove("screen_wish_switch");
        // past the size the oldest entry goes; a put that finds none to delete never ends
        Thread put = new Thread(() -> cache.put("death_day", "80 years"));
        // A daemon thread with a bounded join lets the test fail, not hang, if the put never
        // returns.
        put.setDaemon(true);
        put.start();
        put.join(5000);
        assertFalse(put.isAlive());
        assertEquals("80 years", cache.getAsString("death_day"));
    }
}
