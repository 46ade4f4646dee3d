/*
 * Schedules broadcast alarms at a given hour and minute, either once, daily or weekly.
 * scheduleAlarm builds today's trigger time and a broadcast PendingIntent for the action. Except
 * for one-time alarms before KitKat, it then passes the time through computeNextTriggerTime, which
 * moves it to the next matching weekday, or for weekday 0 moves it past the current moment.
 */
package com.belteza.timelock.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.Calendar;

public class AlarmHelper {
    private static long computeNextTriggerTime(int dayOfWeek, long time) {
        int currentWeekday = 7;
        if (dayOfWeek != 0) {
            int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
            // Converts Calendar's Sunday-first numbering, where Sunday is 1, to the Monday-first 1
            // to 7 scale used by weekday.
            if (Calendar.SUNDAY == day)
                currentWeekday = 7;
            else if (Calendar.MONDAY == day)
                currentWeekday = 1;
            else if (Calendar.TUESDAY == day)
                currentWeekday = 2;
            else if (Calendar.WEDNESDAY == day)
                currentWeekday = 3;
            else if (Calendar.THURSDAY == day)
                currentWeekday = 4;
            else if (Calendar.FRIDAY == day)
                currentWeekday = 5;
            else if (Calendar.SATURDAY == day)
                currentWeekday = 6;
            else
                currentWeekday = day;

            // Same weekday: today's time stands unless it has already passed, in which case it
            // moves a week on.
            if (dayOfWeek == currentWeekday) {
                if (time <= System.currentTimeMillis())
                    time = time + AlarmManager.INTERVAL_DAY * 7;
            } else if (dayOfWeek > currentWeekday) {
                // Target later this week: with today Wednesday (3) and target Friday (5), 2 days
                // are added, which is already past now.
                currentWeekday = dayOfWeek - currentWeekday;
                time = time + (AlarmManager.INTERVAL_DAY * currentWeekday);
            } else if (dayOfWeek < currentWeekday) {
                // Target earlier in the week wraps around: with today Wednesday (3) and target
                // Monday (1), 1 - 3 + 7 = 5 days are added.
                time = time + (AlarmManager.INTERVAL_DAY * ((dayOfWeek - currentWeekday) + 7));
            } else {
                time = 0;
            }
        } else {
            if (time <= System.currentTimeMillis())
                // lets advance a day
                time = time + AlarmManager.INTERVAL_DAY;
        }
        return time;
    }

    /**
     * Schedules a broadcast alarm for the given action
     *
     * @param type        0(once), 1(day) or 2(week)
     * @param hr          hour of the trigger time
     * @param min         minute of the trigger time
     * @param weekday     0 for any day, else 1(Monday) to 7(Sunday)
     */
    public static void scheduleAlarm(Context appContext, int type, int hr,
            int min, int requestCode, int weekday, String content,
            int contentType, String action) {

        long intervalMills = 0l;
        AlarmManager alarmManager = (AlarmManager) appContext
                .getSystemService(Context.ALARM_SERVICE);
        Calendar calendar = Calendar.getInstance();
        // Today at hr:min with seconds fixed at 10; milliseconds keep their current value, since
        // set leaves them alone.
        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH), hr, min, 10);

        if (type == 0) {
            intervalMills = 0l;
        } else if (type == 1) {
            intervalMills = AlarmManager.INTERVAL_DAY;
        } else if (type == 2) {
            intervalMills = AlarmManager.INTERVAL_DAY * 7l;
        }

        Intent intent = new Intent(action);
        // FLAG_CANCEL_CURRENT cancels any earlier PendingIntent with the same action and request
        // code, so rescheduling replaces that alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(appContext,
                requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        // setWindow takes intervalMills, which is 0 for a one-time alarm, as the window length, so
        // batching does not widen delivery.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && type == 0) {
            alarmManager.setWindow(AlarmManager.RTC_WAKEUP, computeNextTriggerTime(weekday,
                    calendar.getTimeInMillis()), intervalMills, pendingIntent);
        } else {
            // Before KitKat, a one-time alarm uses today's time as is.
            if (type == 0)
                alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                        pendingIntent);
            else
                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, computeNextTriggerTime(
                        weekday, calendar.getTimeInMillis()), intervalMills,
                        pendingIntent);
        }

    }
}
