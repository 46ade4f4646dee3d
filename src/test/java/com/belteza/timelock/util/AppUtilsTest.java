/*
 * Checks AppUtils.formatTimeAgo and the stored phone id. Elapsed time is shown in the largest
 * whole unit, and anything older than a year becomes a full date.
 */
package com.belteza.timelock.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {

    /**
     * These values are milliseconds, which is what formatTimeAgo compares against.
     */
    private static final long SECOND = 1000, HOUR = 3600 * SECOND, DAY = 24 * HOUR;

    @Test
    public void timeAgoTakesTheLargestWholeUnitAndADateAfterAYear() {
        Context context = RuntimeEnvironment.getApplication();
        long now = System.currentTimeMillis();
        // A time 5 seconds in the future still reads "just now".
        assertEquals("just now", AppUtils.formatTimeAgo(context, now + 5 * SECOND));
        assertEquals("30 seconds ago", AppUtils.formatTimeAgo(context, now - 30 * SECOND));
        // 2 hours 5 seconds ago drops the remainder and reads "2 hours ago".
        assertEquals("2 hours ago", AppUtils.formatTimeAgo(context, now - 2 * HOUR - 5 * SECOND));
        assertEquals("6 days ago", AppUtils.formatTimeAgo(context, now - 6 * DAY - HOUR));
        // 27 days is 3 whole weeks, with the 6 remaining days dropped.
        assertEquals("3 weeks ago", AppUtils.formatTimeAgo(context, now - 27 * DAY));
        // months of 28 days
        assertEquals("2 months ago", AppUtils.formatTimeAgo(context, now - 60 * DAY));
        long old = now - 400 * DAY;
        // The expected date uses the default time zone and locale, as formatTimeAgo must too.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(old)),
                AppUtils.formatTimeAgo(context, old));
    }

    @Test
    public void thePhoneIdIsTheSameWhenReadBackFromStorage() {
        Context context = RuntimeEnvironment.getApplication();
        // Resets the stored id so that the first call has to produce it. The second call must
        // return the same value.
        PrefsUtils.putStringToDefaultPrefs(context, "phone_local", "");
        String first = AppUtils.getPhoneLocalId(context);
        assertEquals(DeviceIdUtils.getDeviceUid(context), first);
        assertEquals(first, AppUtils.getPhoneLocalId(context));
    }
}
