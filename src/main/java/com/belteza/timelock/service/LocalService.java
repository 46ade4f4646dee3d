/*
 * Runs a long-lived foreground service that owns the screen on/off receiver and a repeating
 * wake-up alarm. Each start command puts the service in the foreground, registers
 * ScreenStateReceiver once and re-arms a once-a-minute broadcast alarm. START_STICKY asks the
 * system to recreate the service after it is killed. On destroy the service unregisters the
 * receiver and starts itself again with the last start intent.
 */
package com.belteza.timelock.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.belteza.timelock.receiver.ScreenStateReceiver;

public class LocalService extends Service {

    /**
     * The null check in onStartCommand keeps repeated start commands from registering this
     * receiver twice.
     */
    private ScreenStateReceiver screenReceiver = null;
    /**
     * Latest start intent, which onDestroy reuses to start the service again; a sticky restart
     * delivers a null intent, and that turns this restart off.
     */
    private Intent restartIntent = null;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        Log.e("lockscreen", "onCreate");
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        Log.e("LocalService", "->onDestroy");
        unregisterReceiver(screenReceiver);
        if (restartIntent != null) {
            startService(restartIntent);
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e("lockscreen", "onStartCommand");
        //提升为前台服务
        if (Build.VERSION.SDK_INT < 18) {
            startForeground(-1001, new Notification());
        } else {
            // On API 18 and up, a helper service is also started; it enters the foreground under
            // the same id, -1001, and then stops itself.
            Intent innerIntent = new Intent(this, GrayInnerService.class);
            startService(innerIntent);
            startForeground(-1001, new Notification());
        }

        restartIntent = intent;

        if (screenReceiver == null) {
            final IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            //设置优先级
            filter.setPriority(Integer.MAX_VALUE);
            screenReceiver = new ScreenStateReceiver();
            registerReceiver(screenReceiver, filter);
        }

        //开启定时器
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent grayIntent = new Intent();
        grayIntent.setAction("com.wake.gray");
        // Request code 6666 with FLAG_UPDATE_CURRENT yields the same pending intent on every
        // start, so the alarm below replaces the earlier one instead of adding another.
        PendingIntent grayPending = PendingIntent.getBroadcast(this, 6666, grayIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Fires first right away, then about every 60 000 ms; the system may shift or batch
        // inexact alarms, and RTC_WAKEUP wakes the device.
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 60 * 1000, grayPending);

        return START_STICKY;
    }

    /**
     * Enters the foreground with id -1001 and stops itself in its first start command; binding to
     * it throws.
     */
    public static class GrayInnerService extends Service {

        @Override
        public IBinder onBind(Intent intent) {
            throw new UnsupportedOperationException("Not yet implemented");
        }

        @Override
        public void onCreate() {
            Log.e("LocalService", "InnerService -> onCreate");
            super.onCreate();
        }

        @Override
        public void onDestroy() {
            Log.e("LocalService", "InnerService -> onDestroy");
            super.onDestroy();
        }

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            Log.e("LocalService", "InnerService -> onStartCommand");
            startForeground(-1001, new Notification());
            stopSelf();
            return super.onStartCommand(intent, flags, startId);
        }
    }
}
