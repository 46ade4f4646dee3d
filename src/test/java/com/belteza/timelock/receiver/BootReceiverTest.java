package com.belteza.timelock.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.belteza.timelock.activity.TabMainActivity;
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
        shadowOf(app).clearStartedServices();
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(LocalService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        onFriday(false).onReceive(app, new Intent("com.timecycle.life.fri"));
        assertEquals(0, shadowOf(manager).size());
        onFriday(true).onReceive(app, new Intent("com.timecycle.life.fri"));
        Notification friday = shadowOf(manager).getNotification(0);
        assertEquals(app.getString(R.string.ntf_fri_title), shadowOf(friday).getContentTitle().toString());
        Intent open = shadowOf(friday.contentIntent).getSavedIntent();
        assertEquals(TabMainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(1, open.getIntExtra("index", 0));
    }
}
