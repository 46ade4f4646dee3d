/*
 * Holds clock and birthday values for the lock screen. refreshTime reloads the shared Calendar
 * from the system clock and recomputes the clock-hand angles. The date, weekday and time getters
 * read that same Calendar, so they show the moment of the last refresh or of construction.
 * loadBirthday fills year, month and day from the "birthday_key" preference. The countdown methods
 * measure from now, which is captured once at construction.
 */
package com.belteza.timelock.business.screenlock.util;

import android.content.Context;
import android.text.TextUtils;

import com.belteza.timelock.util.PrefsUtils;
import com.belteza.wishtime.R;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * 日期类
 */
public class DateInfo {
    public int hour;
    public int minute;
    public int second;
    public int millisecond;

    /**
     * Angles in degrees for analog clock hands, set by refreshTime.
     */
    public int hourAngle;
    public int minuteAngle;
    public int secondAngle;
    public float smoothSecondAngle;

    private Calendar calendar = GregorianCalendar.getInstance();
    /**
     * Fixed at construction; refreshTime does not change it.
     */
    private Date now = calendar.getTime();

    /**
     * Birth date parts, 0 until loadBirthday; month is 0-based, as Calendar expects.
     */
    int year;
    int month;
    int day;
    private Date birthday = new GregorianCalendar(year, month, day).getTime();

    /**
     * The second hand moves 6° per second. The smooth angle adds milliseconds at 0.006° each, e.g.
     * 30.5 s gives 30500 * 0.006 = 183°. second / 60 is integer division, 0 for any second from 0
     * to 59, so the minute hand steps 6° per minute. The hour hand takes 30° per hour plus
     * minuteAngle / 12, e.g. 3:30 gives 90 + 180 / 12 = 105°.
     */
    private void updateAngles() {
        secondAngle = (second * 6);
        smoothSecondAngle = (second * 1000 + millisecond) * 0.006f;
        minuteAngle = (minute + second / 60) * 6;
        hourAngle = (hour % 12) * 30 + minuteAngle / 12;
    }

    /**
     * 获取某月的天数
     *
     * @param year      年份
     * @param monthValue 月份（1起始）
     * @return
     */
    public int getDaysInMonth(int year, int monthValue) {
        // monthValue is 1-based; values outside 1..12 fall through to 30.
        int days = 30;
        boolean isLeapYear = false;
        // A year counts as leap when it is divisible by 4.
        switch (year % 4) {
            case 0:
                isLeapYear = true;
                break;
            default:
                isLeapYear = false;
                break;
        }
        switch (monthValue) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                days = 31;
                break;
            case 2:
                days = isLeapYear ? 29 : 28;
                break;
        }
        return days;
    }

    /**
     * Meals, three a day, from construction time to the birthday in the year birth year + year.
     */
    public long daysUntilBirthday(int year) {
        Date targetBirthday = new GregorianCalendar(this.year + year, month, day).getTime();
        long millisLeft = targetBirthday.getTime() - now.getTime();
        // Whole days, truncated toward zero, times three; e.g. 10.5 days left gives 10 * 3 = 30.
        return millisLeft / (1000 * 60 * 60 * 24) * 3;
    }

    /**
     * Zero-pads month and day, so month 3 day 5 ends in "-03-05".
     */
    public String getDateString() {
        int yearValue = calendar.get(Calendar.YEAR);
        int monthValue = calendar.get(Calendar.MONTH) + 1;
        String monthStr = monthValue < 10 ? "0" + monthValue : (monthValue + "");
        int dateValue = calendar.get(Calendar.DATE);
        String dateStr = dateValue < 10 ? "0" + dateValue : (dateValue + "");
        return yearValue + "-" + monthStr + "-" + dateStr;
    }

    /**
     * 读取生日
     *
     * @param ctx
     */
    public void loadBirthday(Context ctx) {
        // A missing or empty preference leaves the fields unchanged. Otherwise the text must be
        // three '-'-separated numbers: year, 1-based month and day.
        String birthdayStr = PrefsUtils.getString(ctx, "birthday_key");

        if (!TextUtils.isEmpty(birthdayStr)) {
            String[] str = birthdayStr.split("-");
            year = Integer.valueOf(str[0]);
            month = Integer.valueOf(str[1]) - 1;
            day = Integer.valueOf(str[2]);
            birthday = new GregorianCalendar(year, month, day).getTime();
        }
    }

    public long weeksUntilBirthday(int age) {
        Date targetBirthday = new GregorianCalendar(this.year + age, month, day).getTime();
        long millisLeft = targetBirthday.getTime() - now.getTime();
        // Whole days first, then whole weeks, both truncated; e.g. 20 days left gives 2.
        return millisLeft / (1000 * 60 * 60 * 24) / 7;
    }

    public String getDayOfMonth() {
        return calendar.get(Calendar.DAY_OF_MONTH) + "";
    }

    public String getWeekdayName(Context ctx) {
        String[] weeks = ctx.getResources().getStringArray(R.array.weeks);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7, so index 0 of the array is Sunday and the array
        // needs 7 entries.
        return weeks[calendar.get(Calendar.DAY_OF_WEEK) - 1];
    }

    public long yearsLeft(int targetAge) {
        return targetAge - getAge();
    }

    public String getTimeString() {
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);
        // Only minutes are padded, e.g. "9:05"; this call also overwrites the hour and minute
        // fields.
        return minute < 10 ? hour + ":0" + minute : (hour + ":" + minute);
    }

    public String getWeekdayShortName(Context ctx) {
        String[] weeks = ctx.getResources().getStringArray(R.array.weeks_x);
        return weeks[calendar.get(Calendar.DAY_OF_WEEK) - 1];
    }

    /**
     * Piecewise linear in age across the bands 18–30, 31–40, 41–50, 51–60 and 61–200. E.g. age 20
     * gives 146 + 2 * 146 = 438; any age outside 18–200 gives 0.
     */
    public int getLunarYearOffset(int age) {
        int offset = 0;
        if (age >= 18 && age <= 30) {
            offset = 146 + (age - 18) * 146;
        } else if (age >= 31 && age <= 40) {
            offset = 1990 + (age - 31) * 92;
        } else if (age >= 41 && age <= 50) {
            offset = 2864 + (age - 41) * 46;
        } else if (age >= 51 && age <= 60) {
            offset = 3290 + (age - 51) * 12;
        } else if (age >= 61 && age <= 200) {
            offset = 3401 + (age - 61) * 3;
        }
        return offset;
    }

    public String getMonthDay(Context ctx) {
        int monthValue = calendar.get(Calendar.MONTH) + 1;
        String monthStr = monthValue < 10 ? "0" + monthValue : (monthValue + "");
        int dateValue = calendar.get(Calendar.DATE);
        String dateStr = dateValue < 10 ? "0" + dateValue : (dateValue + "");
        return monthStr + "/" + dateStr;
    }

    public void refreshTime() {
        calendar.setTimeInMillis(System.currentTimeMillis());
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);
        second = calendar.get(Calendar.SECOND);
        millisecond = calendar.get(Calendar.MILLISECOND);
        updateAngles();
    }

    public int getAge() {
        // Counts the birth year as age 1: someone born in year Y gets 31 in year Y + 30.
        return GregorianCalendar.getInstance().get(Calendar.YEAR) - year + 1;
    }

}
