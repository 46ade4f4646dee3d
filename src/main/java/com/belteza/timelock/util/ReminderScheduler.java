/*
 * Lazily created singleton that registers two daily broadcast alarms through AlarmHelper, at 13:00
 * and 17:00, each with its own request code and action.
 */
package com.belteza.timelock.util;

import android.content.Context;

import com.belteza.timelock.base.BaseRequest;

public class ReminderScheduler extends BaseRequest{
    static Context appContext;

    private ReminderScheduler() {
    }

    private ReminderScheduler(Context context) {
        // appContext is static and is set only when the first instance is built; contexts passed
        // to later getInstance calls are ignored.
        appContext = context;
    }

    static ReminderScheduler instance = null;

    public static ReminderScheduler getInstance(Context context) {
        if (instance == null) {
            instance = new ReminderScheduler(context);
        }
        return instance;
    }

    private void scheduleFridayReminder() {
        AlarmHelper.scheduleAlarm(appContext, 1, 17, 0, 1002, 0, "", 0,
                "com.timecycle.life.fri");
    }

    private void scheduleAlarmReminder() {
        AlarmHelper.scheduleAlarm(appContext, 1, 13, 0, 1001, 0, "", 0,
                "com.timecycle.life.alarm");
    }

    public void scheduleReminders() {
        scheduleAlarmReminder();
        scheduleFridayReminder();
    }
}
