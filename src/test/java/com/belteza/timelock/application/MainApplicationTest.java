/*
 * Checks what MainApplication does as it starts. It must send the version and package name to
 * getAppConfig, fill its zodiac and notice-package lists, start LocalService, set two daily alarms
 * and mark the database as created. Analytics events go to /dot and are counted from the shared
 * server's log. The log keeps every earlier request, so the tests compare counts before and after
 * a start rather than absolute numbers.
 */
package com.belteza.timelock.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.os.AsyncTask;

import com.belteza.timelock.AppTestSupport;
import com.belteza.timelock.service.LocalService;
import com.belteza.timelock.util.PrefsUtils;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {

    @BeforeClass
    public static void serverUp() {
        AppTestSupport.server();
    }

    /**
     * Counts the /dot bodies of one type, after waiting for any events still queued to be sent.
     */
    private static long events(String type) throws InterruptedException {
        // the events go out one after another on AsyncTask's serial executor: wait for the queue
        CountDownLatch sent = new CountDownLatch(1);
        // The serial executor runs one task at a time in order, so this latch opens only after
        // every earlier queued send has finished.
        AsyncTask.SERIAL_EXECUTOR.execute(sent::countDown);
        // Fails if the queue has not drained within 20 s.
        assertTrue(sent.await(20, TimeUnit.SECONDS));
        return AppTestSupport.server().received("/dot").stream()
                .filter(e -> type.equals(e.optString("type"))).count();
    }

    @Test
    public void startReportsTheVersionSetsUpAndReportsInstallOnlyOnTheFirstStart() throws Exception {
        MainApplication app = MainApplication.getInstance();
        // The application is created before the test body, so its config request may still be on
        // the way.
        AppTestSupport.waitFor(() -> !AppTestSupport.server().received("/rest/app/getAppConfig").isEmpty());
        // The first config request logged.
        JSONObject version = AppTestSupport.server().received("/rest/app/getAppConfig").get(0);
        assertEquals("1.0", version.getString("version"));
        assertEquals(app.getPackageName(), version.getString("packageName"));
        assertEquals(12, MainApplication.zodiacNames.length);
        // "android" is the last entry of the list.
        assertEquals("android", app.noticePackages.get(app.noticePackages.size() - 1));
        assertEquals(LocalService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Exactly two alarms are set.
        assertEquals(2, shadowOf(alarms).getScheduledAlarms().size());
        // the daily and the Friday reminders come back every day
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        }
        assertTrue(PrefsUtils.getBoolean(app, "db_create_key", false));
        long installs = events("install");
        long starts = events("start");
        // Other tests' events share the log, so only non-zero counts are checked here.
        assertTrue(installs > 0 && starts > 0);

        // the next start of the same install: "start" again, no "install"
        app.onCreate();
        // Exactly one more start, and no new install.
        assertEquals(starts + 1, events("start"));
        assertEquals(installs, events("install"));
    }

    @Test
    public void theFirstStartAfterAnUpgradeReportsUpdateOnce() throws Exception {
        MainApplication app = MainApplication.getInstance();
        long updates = events("update");
        // The first start stored the installed version code, 1.
        assertEquals(1, PrefsUtils.getInt(app, "version_code", 0));
        // Raising the installed package's version code makes the next start see an upgrade.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
        app.onCreate();
        assertEquals(updates + 1, events("update"));
        // A second start at version 2 adds no further update event.
        app.onCreate();
        assertEquals(updates + 1, events("update"));
    }
}
