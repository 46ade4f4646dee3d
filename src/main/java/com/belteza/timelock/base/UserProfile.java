/*
 * Shared user profile of gender, device id, birthday and zodiac index. It is loaded from
 * preferences on first access and written back through the setters. setBirthday stores the date
 * string, parses it into year, zero-based month and day fields, and derives the zodiac index
 * through calcConstellation. The age and countdown methods compare those parsed fields with the
 * current clock, so until setBirthday or loadBirthday runs they use the field defaults.
 */
package com.belteza.timelock.base;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.belteza.timelock.application.MainApplication;
import com.belteza.timelock.util.AppUtils;
import com.belteza.timelock.util.PrefsUtils;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class UserProfile {

    private static UserProfile instance;

    public String uid = "";

    public int gender = 0;

    /**
     * Application context taken once when the class loads; every preference read and write goes
     * through it.
     */
    private static Context context = MainApplication.getInstance();

    private String note = "";

    private String constellation; //星座名称

    private int constellationIndex = 0; //星座序号

    private String birthday = "1996-01-01";

    public int birthYear = 1996;
    public int birthMonth = 1;
    public int birthDay = 1;

    /**
     * Birth year, month and day are not parsed here, so they keep their defaults until setBirthday
     * or loadBirthday runs.
     */
    public static UserProfile getInstance() {
        if (instance == null) {
            instance = new UserProfile();
            instance.gender = PrefsUtils.getInt(context, "gender_key", 0);
            instance.uid = AppUtils.getPhoneLocalId(context);
            instance.birthday = PrefsUtils.getStringOrDefault(context, "birthday_key", "");
            // -1 means no index was stored, which leaves index 0 and a null name.
            int constellationId = PrefsUtils.getInt(context, "constellation_key", -1);
            if (constellationId != -1) {
                instance.constellationIndex = constellationId;
                instance.constellation = MainApplication.zodiacNames[constellationId];
            }

        }
        return instance;
    }

    //constellationId 月份
    public int calcConstellation(int month, int day) {
        // endDate[m-1] is the day in month m from which the next index applies. Month 3, day 20
        // gives 2; day 21 gives 3. Month must be 1-12, and the result runs from 0 to 11: from
        // December 22 it is Capricorn, 0, again.
        int[] endDate = new int[]{20, 19, 21, 21, 21, 22, 23, 23, 23, 23, 22, 22};
        if (day < endDate[month - 1]) {
            return month - 1;
        }
        return month % 12;

    }

    public void setConstellationIndex(int index) {
        this.constellationIndex = index;
        PrefsUtils.putInt(context, "constellation_key", index);
    }


    /**
     * Expects year-month-day joined by dashes; a string ending "-03-21" gives birthMonth 2 and
     * birthDay 21, and calcConstellation(3, 21) returns 3, which is stored. An empty string is
     * still stored but leaves the parsed fields unchanged.
     */
    public void setBirthday(String birthday) {
        //默认值 1996-01-01
        PrefsUtils.putStringToDefaultPrefs(context, "birthday_key", birthday);
        this.birthday = birthday;
        Log.e("zzz@234", "" + this.birthday);
        if (!TextUtils.isEmpty(this.birthday)) {
            String[] parts = this.birthday.split("-");
            birthYear = Integer.valueOf(parts[0]);
            // Stored zero-based to match Calendar months; calcConstellation gets it back as 1-12.
            birthMonth = Integer.valueOf(parts[1]) - 1;
            birthDay = Integer.valueOf(parts[2]);
            setConstellationIndex(calcConstellation(birthMonth + 1, birthDay));
        }


    }

    public int getConstellationIndex() {
        return constellationIndex;
    }

    public void setGender(int gender) {
        this.gender = gender;
        PrefsUtils.putInt(context, "gender_key", gender);
    }

    /**
     * The target year works out to birthYear + years, so this counts days from now to the birthday
     * on which the given age is reached, e.g. years 30 counts to the thirtieth. Division truncates
     * toward zero, and a birthday already past gives a negative count.
     */
    public String daysUntilBirthday(int years) {
        Calendar now = GregorianCalendar.getInstance();

        int currentYear = now.get(Calendar.YEAR);
        Date nowDate = now.getTime();
        int age = currentYear - birthYear;

        Calendar birthdayInstance = new GregorianCalendar(currentYear + years - age, birthMonth, birthDay);
        Date birthdayDate = birthdayInstance.getTime();

        long diff = birthdayDate.getTime() - nowDate.getTime();
        return diff / (1000 * 60 * 60 * 24) + "";
    }

    /**
     * Parses the stored string like setBirthday does, but neither writes preferences nor
     * recalculates the zodiac index.
     */
    public void loadBirthday() {
        if (!TextUtils.isEmpty(PrefsUtils.getString(context, "birthday_key"))) {
            birthday = PrefsUtils.getString(context, "birthday_key");
            String[] parts = birthday.split("-");
            birthYear = Integer.valueOf(parts[0]);
            birthMonth = Integer.valueOf(parts[1]) - 1;
            birthDay = Integer.valueOf(parts[2]);
        }
    }

    public int getGender() {
        return gender;
    }

    public String getBirthday() {
        return birthday;
    }

    public int getAge() {
        Calendar now = GregorianCalendar.getInstance();
        // Counts the current year as already lived, so a birth in the current year gives 1.
        return now.get(Calendar.YEAR) - birthYear + 1;
    }


    /**
     * Divides the days elapsed since last year's birthday by the whole days in the year ending
     * today (365 or 366), then adds lastYear - birthYear. For example, 438 days over 365 gives
     * 1.2, and with lastYear - birthYear of 29 the result is "30.20". The fraction exceeds 1 once
     * this year's birthday has passed.
     */
    public String getPreciseAge() {
        Calendar now = GregorianCalendar.getInstance();
        int lastYear = now.get(Calendar.YEAR) - 1;
        int currentMonth = now.get(Calendar.MONTH);
        Date nowDate = now.getTime();

        Calendar lastBirthdayInstance = new GregorianCalendar(lastYear, birthMonth, birthDay);
        Date lastBirthdayDate = lastBirthdayInstance.getTime();

        Calendar yearAgoInstance = new GregorianCalendar(lastYear, currentMonth, now.get(Calendar.DAY_OF_MONTH));
        Date yearAgoDate = yearAgoInstance.getTime();

        // nowDate carries the time of day while yearAgoDate is at midnight, so truncation drops
        // the partial day.
        long days = (nowDate.getTime() - yearAgoDate.getTime()) / (1000 * 60 * 60 * 24);
        double preciseAge = (nowDate.getTime() - lastBirthdayDate.getTime()) / (1000.0 * 60 * 60 * 24) / days;
        DecimalFormat df1 = new DecimalFormat("0.00");
        return df1.format(preciseAge + lastYear - birthYear);
    }

    /**
     * Same calculation as getPreciseAge, formatted to eight decimal places.
     */
    public String getPreciseAgeDetailed() {
        Calendar now = GregorianCalendar.getInstance();
        int lastYear = now.get(Calendar.YEAR) - 1;
        int currentMonth = now.get(Calendar.MONTH);
        Date nowDate = now.getTime();

        Calendar lastBirthdayInstance = new GregorianCalendar(lastYear, birthMonth, birthDay);
        Date lastBirthdayDate = lastBirthdayInstance.getTime();

        Calendar yearAgoInstance = new GregorianCalendar(lastYear, currentMonth, now.get(Calendar.DAY_OF_MONTH));
        Date yearAgoDate = yearAgoInstance.getTime();

        long days = (nowDate.getTime() - yearAgoDate.getTime()) / (1000 * 60 * 60 * 24);
        double preciseAge = (nowDate.getTime() - lastBirthdayDate.getTime()) / (1000.0 * 60 * 60 * 24) / days;
        DecimalFormat df1 = new DecimalFormat("0.00000000");
        return df1.format(preciseAge + lastYear - birthYear);
    }


}
