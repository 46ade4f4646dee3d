/*
 * Sets up process-wide state when the app starts: analytics and messaging SDKs, the user profile,
 * the local database and LocalService. onCreate runs these steps in a fixed order. It stores the
 * instance first so getInstance works for later code, and it loads notice package names from the
 * database before closing it. Preference flags make the install event and table creation happen
 * once. A side thread posts the app version to the server while the main thread continues.
 */
package com.belteza.timelock.application;

import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.belteza.timelock.base.UserProfile;
import com.belteza.timelock.business.screenlock.model.AppUsage;
import com.belteza.timelock.database.TimelockDao;
import com.belteza.timelock.api.ApiClient;
import com.belteza.timelock.service.LocalService;
import com.belteza.timelock.util.AppInfo;
import com.belteza.timelock.util.AppUtils;
import com.belteza.timelock.util.EventReporter;
import com.belteza.timelock.util.PrefsUtils;
import com.belteza.timelock.util.ReminderScheduler;
import com.belteza.wishtime.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MainApplication extends Application {

    public List<AppUsage> lockItems = new ArrayList<>();

    /**
     * Package names read from the notice table, with "android" always appended last; onCreate
     * fills it once.
     */
    public List<String> noticePackages = new ArrayList<>();

    public UserProfile userData;

    private TimelockDao dbHelper;
    private SQLiteDatabase database;

    private Configuration configuration;
    private Resources resources;
    /**
     * Filled from the zodiac string array in onCreate and null until then.
     */
    public static String[] zodiacNames;

    private boolean initialized = false;
    /**
     * Set as the first step of onCreate; getInstance returns null before that.
     */
    private static MainApplication instance;

    public static MainApplication getInstance() {
        return instance;
    }

    private void initFlurry() {
        new FlurryAgent.Builder()
                .withLogEnabled(true)
                .build(this, "YOUR_FLURRY_API_KEY");
        FlurryAgent.onStartSession(this);
    }

    private void loadNoticePackages() {
        // Reads the packageName column of each row; this needs the open database, so onCreate
        // calls this method before dbHelper.close().
        Cursor cursor = database.rawQuery("select * from notice", null);
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                noticePackages.add(cursor.getString(cursor.getColumnIndex("packageName")));
            }
        }
        cursor.close();
        // Appended after the rows on every call, so a second call would add the rows and "android"
        // again.
        noticePackages.add("android");
    }

    public UserProfile getUserData() {
        // Returns the UserProfile singleton directly rather than the userData field, which
        // onCreate sets from the same call.
        return UserProfile.getInstance();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        initFlurry();
        FirebaseAnalytics.getInstance(this);
        FacebookSdk.sdkInitialize(this);
        AppEventsLogger.activateApp(this);
        resources = this.getResources();
        configuration = resources.getConfiguration();
        // The current locale text, such as en_US, is written only when getString returns null for
        // "local_res".
        if (PrefsUtils.getString(this, "local_res") == null) {
            PrefsUtils.putStringToDefaultPrefs(this, "local_res", configuration.locale.toString());
        }
        zodiacNames = getResources().getStringArray(R.array.zodiac);
        userData = UserProfile.getInstance();
        // userData is assigned before the thread below starts and reads userData.uid.
        userData.loadBirthday();
        // 更新信息
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // 发送更新信息
                    JSONObject json = new JSONObject();
                    json.put("version", AppInfo.getVersionInfo(getApplicationContext()).versionName);
                    json.put("packageName", getPackageName());
                    json.put("imei", userData.uid);
                    // Any failure in building or posting is printed and dropped, so startup
                    // neither waits on this upload nor fails because of it.
                    ApiClient.getInstance(getApplicationContext()).uploadVersion(json.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
        // 创建数据库
        dbHelper = new TimelockDao(this);
        database = dbHelper.getDatabase();
        if (!PrefsUtils.getBoolean(this, "db_create_key", false)) {
            // The flag is set only after createTables reports success, so a failed attempt is
            // retried on the next start.
            if (dbHelper.createTables()) {
                PrefsUtils.putBoolean(this, "db_create_key", true);
            }
        }
        loadNoticePackages();
        dbHelper.close();
        // LocalService keeps the lock screen's receiver registered on every version.
        if (Build.VERSION.SDK_INT >= 21) {
            startService(new Intent(this, LocalService.class));
        } else {
            // instance was set to this application at the start of onCreate, so both branches
            // start the same service.
            startService(new Intent(instance, LocalService.class));
        }
        // The flag is written before the report, so the install event is sent at most once per
        // stored preferences.
        if (!PrefsUtils.getBoolean(this, "installed", false)) {
            PrefsUtils.putBoolean(this, "installed", true);
            EventReporter.reportSimpleEvent("install");
        }
        int oldVersion = PrefsUtils.getInt(this, "version_code", 0);
        int currentVersion = AppInfo.getVersionCode(this);
        // Needs a stored code above 0 that is older than the current one. Every start stores the
        // current code, so stored 5 and current 6 reports "update" once.
        if (oldVersion > 0 && currentVersion > oldVersion) {
            // 统计更新情况
            EventReporter.reportSimpleEvent("update");
        }
        PrefsUtils.putInt(this, "version_code", currentVersion);
        ReminderScheduler.getInstance(this).scheduleReminders();
        FirebaseApp.initializeApp(this);
        // Devices whose language code starts with zh get the timelock-cn topic; all others get
        // timelock-en.
        if (AppUtils.getLanguage(this).startsWith("zh")) {
            FirebaseMessaging.getInstance().subscribeToTopic("timelock-cn");
        } else {
            FirebaseMessaging.getInstance().subscribeToTopic("timelock-en");
        }
        // 启动上报
        EventReporter.reportSimpleEvent("start");
    }

}
