/*
 * Runs the app's start screens under Robolectric. The splash must open birthday setup while no
 * birthday is stored and the live clock once one is. Birthday setup must fit the day to the month,
 * store the date and zodiac index, open AuthActivity and send saveUser to the local server.
 * AuthActivity's two buttons must both open the clock, and only the start button switches the lock
 * on. Each test gets a new application, and the server starts once and collects every request for
 * the assertions.
 */
package com.belteza.timelock.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.MotionEvent;

import com.belteza.timelock.AppTestSupport;
import com.belteza.timelock.application.MainApplication;
import com.belteza.timelock.base.UserProfile;
import com.belteza.timelock.business.screenlock.activity.LiveActivity;
import com.belteza.timelock.business.screenlock.util.ACache;
import com.belteza.timelock.business.screenlock.wheelview.WheelView;
import com.belteza.timelock.util.PrefsUtils;
import com.belteza.wishtime.R;

import java.time.Duration;
import java.util.Calendar;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartFlowTest {

    @BeforeClass
    public static void serverUp() {
        // Started before any screen runs, so requests made during activity setup reach it.
        AppTestSupport.server();
    }

    /** The screen the splash opens after its 2 s. */
    private static String splashTarget() {
        MainApplication app = MainApplication.getInstance();
        // SplashActivity reads the package's signatures, so one is given to the installed package
        // before the splash starts.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .signatures = new Signature[] {new Signature("00")};
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The hand-off must happen between 1.9 s and 2.1 s: not finishing at 1.9 s and finishing
        // by 2.1 s pins it near 2 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertFalse(splash.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(splash.isFinishing());
        // getNextStartedActivity removes the intent it returns, so each call sees only that
        // splash's start.
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void splashOpensBirthdaySetupUntilABirthdayIsStored() {
        // A new application has no birthday stored.
        assertEquals(SetBirthdayActivity.class.getName(), splashTarget());
        // Stored in the same test, so the second splash, a new activity, reads it.
        UserProfile.getInstance().setBirthday("1990-05-17");
        assertEquals(LiveActivity.class.getName(), splashTarget());
    }

    /** A small drag on a wheel: it stays on its item and its listeners run. */
    private static void nudge(WheelView wheel) {
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++) {
            // MotionEvent.obtain(downTime, eventTime, action, x, y, metaState): y moves 2 px per
            // step, 100 to 104, too little to change the item.
            wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, actions[i], 10, 100 + 2 * i, 0));
        }
    }

    @Test
    public void birthdaySetupStoresTheDateRegistersTheUserAndOpensAuth() throws Exception {
        SetBirthdayActivity activity = Robolectric.buildActivity(SetBirthdayActivity.class).setup().get();
        WheelView year = activity.findViewById(R.id.year);
        WheelView month = activity.findViewById(R.id.month);
        WheelView day = activity.findViewById(R.id.day);
        // years run from 1950 to this year
        year.setCurrentItem(1000);
        // An index past the end is cut to the last one, which is this year minus 1950.
        assertEquals(Calendar.getInstance().get(Calendar.YEAR) - 1950, year.getCurrentItem());
        // 31 February 2001 is cut to the month's 28 days when the wheels stop
        year.setCurrentItem(2001 - 1950);
        month.setCurrentItem(1);
        day.setCurrentItem(30);
        // The nudge runs the wheels' listeners, which trim the day wheel: 2001 is not a leap year,
        // so February has 28 days and the day becomes index 27.
        nudge(month);
        assertEquals(27, day.getCurrentItem());

        activity.findViewById(R.id.date_yes).performClick();
        // Stored as yyyy-MM-dd, with the month counted from 1.
        assertEquals("2001-02-28", PrefsUtils.getString(activity, "birthday_key"));
        // Index 2 is what UserProfile.calcConstellation gives for 28 February.
        assertEquals(2, PrefsUtils.getInt(activity, "constellation_key", -1));
        assertEquals(AuthActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // Registration runs in the background, so the test waits until the server has logged a
        // saveUser body with the date; the key is matched as the app sends it.
        AppTestSupport.waitFor(() -> AppTestSupport.server().received("/rest/user/saveUser").stream()
                .anyMatch(u -> "2001-02-28".equals(u.optString("brithday"))));
    }

    @Test
    public void authSkipOpensTheClockAndStartLockAlsoSwitchesTheLockOn() {
        AuthActivity skip = Robolectric.buildActivity(AuthActivity.class).setup().get();
        // auth_close skips enabling the lock.
        skip.findViewById(R.id.auth_close).performClick();
        assertEquals(LiveActivity.class.getName(),
                shadowOf(skip).getNextStartedActivity().getComponent().getClassName());
        assertTrue(skip.isFinishing());
        // Skipping leaves screen_switch empty.
        assertEquals("", ACache.getInstance(skip).getAsString("screen_switch"));

        // A second, separate AuthActivity checks the start button.
        AuthActivity start = Robolectric.buildActivity(AuthActivity.class).setup().get();
        start.findViewById(R.id.auth_start_lock).performClick();
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(LiveActivity.class.getName(), next.getComponent().getClassName());
        // Starting the lock turns the switch on and picks the live face as the lock screen.
        assertEquals("open", ACache.getInstance(start).getAsString("screen_switch"));
        assertEquals("screen_lock_live", PrefsUtils.getString(start, "screen_set_key"));
    }
}
