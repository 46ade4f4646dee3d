/*
 * Lets a new user pick a birth date on three non-cyclic wheels for year, month and day, then saves
 * it and sends it to the server before moving on to AuthActivity. One listener is shared by all
 * three wheels, and it rebuilds the date string whenever any wheel stops. It also rebuilds the day
 * range to fit the chosen month. The confirm button stores that string in UserProfile, starts a
 * background RegisterTask that posts the profile, reports a create_user event and finishes the
 * screen without waiting for the task.
 */
package com.belteza.timelock.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.belteza.timelock.base.UserProfile;
import com.belteza.timelock.business.screenlock.util.DateInfo;
import com.belteza.timelock.business.screenlock.wheelview.OnWheelListener;
import com.belteza.timelock.business.screenlock.wheelview.WheelView;
import com.belteza.timelock.business.screenlock.wheelview.adapter.ArrayWheelAdapter;
import com.belteza.timelock.business.screenlock.wheelview.adapter.NumericWheelAdapter;
import com.belteza.timelock.task.BaseAsyncTask;
import com.belteza.timelock.api.ApiClient;
import com.belteza.timelock.util.AppUtils;
import com.belteza.timelock.util.EventReporter;
import com.belteza.wishtime.R;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置用户的生日数据
 */
public class SetBirthdayActivity extends AppCompatActivity {
    private WheelView yearWheel;
    private WheelView monthWheel;
    private WheelView dayWheel;
    private TextView yesButton;
    private TextView titleView;
    private Context context;
    private DateInfo dateHelper;
    /**
     * Holds the last started upload so that a later confirm can cancel it; submitBirthday replaces
     * it each time.
     */
    RegisterTask birthdayTask;

    private int birthYear = 1996;
    /**
     * Zero-based like the month wheel index, so 0 is January; onCreate adds 1 before using it as a
     * calendar month.
     */
    private int birthMonth = 0;
    private int birthDay = 1;
    /**
     * Matches the default wheel positions, so confirming without scrolling stores this value.
     */
    String birthdayDate = "1996-01-01";
    UserProfile userData = UserProfile.getInstance();

    OnWheelListener wheelListener = new OnWheelListener() {
        @Override
        public void onScrollingStarted(WheelView wheel) {

        }

        @Override
        public void onScrollingFinished(WheelView wheel) {
            // Year item 0 is 1950, matching the year adapter's first value, so item 46 gives 1996.
            int year_num = yearWheel.getCurrentItem() + 1950;
            String year_dis = year_num + "";

            int month_num = monthWheel.getCurrentItem() + 1;
            String month_dis = month_num + "";

            // Resets the day range for the chosen year and month, e.g. 29 days for February 1996.
            // The day is read after this reset, so it stays within the month.
            updateDayAdapter(year_num, month_num);
            int day_num = dayWheel.getCurrentItem() + 1;
            String day_dis = day_num + "";

            // Pads to two digits so the string has the form yyyy-MM-dd, e.g. month 3 and day 7
            // give 1996-03-07.
            if (month_num < 10) {
                month_dis = 0 + month_dis;
            }
            if (day_num < 10) {
                day_dis = 0 + day_dis;
            }
            birthdayDate = year_dis + "-" + month_dis + "-" + day_dis;

        }
    };

    private void updateDayAdapter(int year, int month) {
        // Builds a fresh adapter with values from 1 up to the month's day count and the format
        // string "%02d", replacing whatever range the wheel showed before.
        NumericWheelAdapter dayAdapter = new NumericWheelAdapter(this, 1,
                dateHelper.getDaysInMonth(year, month), "%02d");
        dayWheel.setViewAdapter(dayAdapter);
    }

    private void submitBirthday() {
        // An earlier upload that has not finished is cancelled before the new one starts.
        if (birthdayTask != null) {
            birthdayTask.cancel(true);
            birthdayTask = null;
        }
        birthdayTask = new RegisterTask();
        birthdayTask.execute();
        try {
            JSONObject json = new JSONObject();
            // Reads the birthday back from userData, so the click handler must call setBirthday
            // before this method.
            json.put("birthday", userData.getBirthday());
            EventReporter.reportEventWithExtra("create_user", json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    class RegisterTask extends BaseAsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            // Stays null when building the JSON throws, so in that case the task's result is null
            // rather than false.
            Boolean result = null;
            try {
                JSONObject json = new JSONObject();
                json.put("account", userData.uid);
                json.put("name", "");
                json.put("imei", userData.uid);
                json.put("starSign", userData.getConstellationIndex());
                json.put("timeZone", AppUtils.getLanguage(context));
                json.put("brithday", userData.getBirthday());
                json.put("latitude", 0);
                json.put("phoneType", "android");
                json.put("channelId", "google");
                json.put("market", "android");
                json.put("packageName", context.getPackageName());
                // onPostExecute only passes the result to super, so this screen does not act on
                // it.
                result = ApiClient.getInstance(context).saveUser(json.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean modifySuccess) {
            super.onPostExecute(modifySuccess);
        }
    }

    @Override
    public void onBackPressed() {
        EventReporter.reportSimpleEvent("first_quit");
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setbirthday);

        String[] monthNames = new String[]{"Jan", "Feb", "Mar", "Apr", "May",
                "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};

        dateHelper = new DateInfo();
        context = this;
        Calendar calendar = Calendar.getInstance();
        int curYear = calendar.get(Calendar.YEAR);
        // The starting position comes from the defaults above: year 1996, month 1 and day 1.
        int year = birthYear;
        int month = birthMonth + 1;
        int day = birthDay;

        yearWheel = (WheelView) findViewById(R.id.year);
        NumericWheelAdapter yearAdapter = new NumericWheelAdapter(this, 1950,
                curYear);
        yearWheel.setViewAdapter(yearAdapter);
        yearWheel.setCyclic(false);
        yearWheel.addScrollingListener(wheelListener);

        monthWheel = (WheelView) findViewById(R.id.month);
        ArrayWheelAdapter monthAdapter = new ArrayWheelAdapter<>(this,
                monthNames);
        monthWheel.setViewAdapter(monthAdapter);
        monthWheel.setCyclic(false);
        monthWheel.addScrollingListener(wheelListener);

        dayWheel = (WheelView) findViewById(R.id.day);
        // The day wheel has no adapter until this call, so it must run before setCurrentItem on
        // dayWheel.
        updateDayAdapter(year, month);
        dayWheel.setCyclic(false);
        dayWheel.addScrollingListener(wheelListener);

        yearWheel.setVisibleItems(7);
        monthWheel.setVisibleItems(7);
        dayWheel.setVisibleItems(7);
        // Wheel indexes are offsets from each adapter's first value: 1996 - 1950 = 46, month 1
        // gives item 0 and day 1 gives item 0.
        yearWheel.setCurrentItem(year - 1950);
        monthWheel.setCurrentItem(month - 1);
        dayWheel.setCurrentItem(day - 1);

        yesButton = (TextView) findViewById(R.id.date_yes);
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Takes the listener's latest result, or the initial value if no wheel was
                // scrolled.
                userData.setBirthday(birthdayDate);
                submitBirthday();
                startActivity(new Intent(context, AuthActivity.class));
                finish();
            }
        });

        titleView = (TextView) findViewById(com.facebook.R.id.title);
        // For languages whose code starts with zh, the title text is cleared; all others keep the
        // layout's text.
        if (AppUtils.getLanguage(this).startsWith("zh")) {
            titleView.setText("");
        }
    }
}
