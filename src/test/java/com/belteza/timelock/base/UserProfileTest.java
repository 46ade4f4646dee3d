/*
 * Checks UserProfile.calcConstellation at the edges of the zodiac signs, and what setBirthday
 * derives from a yyyy-MM-dd date: the birth fields, the zodiac index, which is also stored in
 * preferences, and the age.
 */
package com.belteza.timelock.base;

import static org.junit.Assert.assertEquals;

import com.belteza.timelock.application.MainApplication;
import com.belteza.timelock.util.PrefsUtils;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserProfileTest {

    @Test
    public void zodiacIndexChangesOnTheSignsFirstDays() {
        UserProfile profile = UserProfile.getInstance();
        // Arguments are month (counted from 1) and day; the index moves up on a sign's first day:
        // 19 January gives 0 and 20 January gives 1.
        assertEquals(0, profile.calcConstellation(1, 19));
        assertEquals(1, profile.calcConstellation(1, 20));
        assertEquals(2, profile.calcConstellation(3, 20));
        assertEquals(3, profile.calcConstellation(3, 21));
        // 21 December is still the last index, 11.
        assertEquals(11, profile.calcConstellation(12, 21));
        // from 22 December: Capricorn again
        assertEquals(0, profile.calcConstellation(12, 22));
    }

    @Test
    public void aStoredBirthdayGivesTheBirthFieldsTheSignAndTheAgeInCalendarYears() {
        UserProfile profile = UserProfile.getInstance();
        profile.setBirthday("1996-03-21");
        assertEquals(1996, profile.birthYear);
        // birthMonth counts from 0, as Calendar does, so March is 2.
        assertEquals(2, profile.birthMonth);
        assertEquals(21, profile.birthDay);
        // The index is both held by the profile and stored under constellation_key.
        assertEquals(3, profile.getConstellationIndex());
        assertEquals(3, PrefsUtils.getInt(MainApplication.getInstance(), "constellation_key", -1));
        // getAge counts the birth year itself: a 1996 birthday gives the current year minus 1996,
        // plus one, whatever the month and day.
        assertEquals(Calendar.getInstance().get(Calendar.YEAR) - 1995, profile.getAge());
    }
}
