/*
 * Decides on each screen broadcast whether to show the lock screen activity. It starts with
 * locking on and turns it off while the phone is ringing or in a call, while music is playing, or
 * when the cached "screen_switch" value is not "open". Only a screen-off broadcast with locking
 * still on launches ScreenLockActivity.
 */
package com.belteza.timelock.receiver;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.util.Log;

import com.belteza.timelock.business.screenlock.activity.ScreenLockActivity;
import com.belteza.timelock.business.screenlock.util.ACache;
import com.belteza.timelock.util.EventReporter;

public class ScreenStateReceiver extends BroadcastReceiver {

    /**
     * Marks the named component of this package as enabled; DONT_KILL_APP keeps the app's process
     * running while the state changes.
     */
    public static void setComponentEnabled(Context context, String cls) {
        PackageManager pm = context.getPackageManager();
        ComponentName componentName = new ComponentName(context.getPackageName(), cls);
        pm.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE); //实例化AudioManager对象
        boolean shouldLock = true;
        switch (am.getMode()) { //响铃或通话中不开屏
            case AudioManager.MODE_RINGTONE: //响铃
                shouldLock = false;
                break;
            case AudioManager.MODE_IN_CALL: //通话
                shouldLock = false;
                break;
            case AudioManager.MODE_IN_COMMUNICATION: //网络通话
                shouldLock = false;
                break;
        }

        Log.e("是否音乐播发->", "" + am.isMusicActive());
        Log.e("音频模式->", "" + am.getMode());

        //正在播放音乐 也不开屏
        if (am.isMusicActive()) {
            shouldLock = false;
        }

        //开屏开关
        if (!ACache.getInstance(context).getAsString("screen_switch").equals("open")) {
            shouldLock = false;
        }

        // Screen-on broadcasts are received but take no action.
        if (action.equals(Intent.ACTION_SCREEN_ON)) {
        } else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
            if (shouldLock) {
                Log.e("LocalBroadcastReceiver", "->screen off");
                // Re-enables BootReceiver each time the lock screen is shown, before the view is
                // reported and the activity is started.
                setComponentEnabled(context, "com.belteza.timelock.receiver.BootReceiver");
                EventReporter.reportEvent("lock_screen_pv");
                Intent locker = new Intent(context, ScreenLockActivity.class);
                // NEW_TASK is required because a receiver's context is not an activity.
                locker.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(locker);
            }
        }
    }
}
