/*
 * Drives the settings screen: it binds the views, loads stored lock, notification and wish
 * settings into them, and writes changes back to preferences and the ACache store as the user
 * toggles them. onCreate must set context and screenLockSettings before initViews, because
 * initViews and its listeners use both. Notice apps are read from the notice table on a worker
 * thread, resolved through PackageManager, and passed to the UI thread through handler, which
 * shows or hides the grid. Sub-screens are started with request codes 1, 2 and 4, and
 * onActivityResult refreshes the matching view when each one returns.
 */
package com.belteza.timelock.business.settings.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.belteza.timelock.business.screenlock.model.AppInfo;
import com.belteza.timelock.business.screenlock.util.NotificationState;
import com.belteza.timelock.business.screenlock.util.PromptWindow;
import com.belteza.timelock.business.screenlock.util.ACache;
import com.belteza.timelock.business.settings.adapter.AppAdapter;
import com.belteza.timelock.database.TimelockDao;
import com.belteza.timelock.util.PrefsUtils;
import com.belteza.timelock.util.EventReporter;
import com.belteza.wishtime.R;

import java.util.ArrayList;
import java.util.List;

public class SettingActivity extends AppCompatActivity {

    private TimelockDao dbHelper;
    private SQLiteDatabase database;
    /**
     * Filled by queryApps and read by the grid adapter; it is cleared before each reload in
     * onActivityResult so that entries don't pile up.
     */
    private List<AppInfo> apps = new ArrayList<>();
    /**
     * Reads at most four rows, so the grid shows no more than four notice apps.
     */
    private String noticeQuery = "select * from notice limit 4";
    private ImageView backButton;
    private TextView passwordLabel;
    private FrameLayout passwordLayout;
    private TextView noticeAppLabel;
    private SwitchCompat noticeSwitch;
    private GridView appGrid;
    private TextView privacyLabel;
    private FrameLayout liveLayout;
    private FrameLayout deathLayout;
    private CheckBox liveCheck;
    private CheckBox deathCheck;
    private SwitchCompat closeLockSwitch;
    private SwitchCompat wishSwitch;
    /**
     * Key-value store that holds the string flags "screen_switch" and "screen_wish_switch", each
     * set to "open" or "close" by the listeners below.
     */
    private ACache screenLockSettings;
    private Context context;

    /**
     * dbHelper must already be set; the query runs off the UI thread, and its result reaches the
     * grid only through handler.
     */
    private void loadNoticeApps() {
        database = dbHelper.getDatabase();
        new Thread(new Runnable() {
            @Override
            public void run() {
                queryApps();
            }
        }).start();
    }

    private void queryApps() {
        Cursor cursor = database.rawQuery(noticeQuery, null);
        // With no rows, message 1 hides the grid; otherwise every row becomes an AppInfo first,
        // and then message 0 shows them all.
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                String packageName = cursor.getString(cursor.getColumnIndex("packageName"));
                // A package that is no longer installed still adds an entry, with the fields that
                // buildAppInfo leaves unset.
                AppInfo appInfo = buildAppInfo(this, packageName);
                apps.add(appInfo);
            }
            handler.sendEmptyMessage(0);
        } else {
            handler.sendEmptyMessage(1);
        }
        cursor.close();
    }

    /**
     * Created during field initialisation on the UI thread, so handleMessage runs there and may
     * touch appGrid even though queryApps posts from a worker thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                appGrid.setVisibility(View.GONE);
            } else {
                appGrid.setVisibility(View.VISIBLE);
                // A new adapter is set each time, so the grid picks up a reloaded list.
                appGrid.setAdapter(new AppAdapter(apps));
            }
        }
    };

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.setting_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        passwordLabel = (TextView) findViewById(R.id.setting_password_label);

        // A stored non-empty password switches the label away from its layout default.
        if (!TextUtils.isEmpty(PrefsUtils.getString(this, "lock_password"))) {
            passwordLabel.setText(getString(R.string.set_password_next));
        }

        noticeSwitch = (SwitchCompat) findViewById(R.id.setting_notice_switch);
        noticeSwitch.setChecked(NotificationState.getInstance().isEnabled());

        // A click listener rather than a checked-change listener, so the toggle itself stores
        // nothing; request code 2 makes onActivityResult reset the switch to the real notification
        // state when the user comes back.
        noticeSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventReporter.reportSimpleEvent("setting_click_notice");
                // API 18 and later open the notification-listener settings; older versions fall
                // back to the accessibility settings.
                if (Build.VERSION.SDK_INT >= 18)
                    startActivityForResult(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"), 2);
                else
                    startActivityForResult(new Intent("android.settings.ACCESSIBILITY_SETTINGS"), 2);
                PromptWindow.show(SettingActivity.this);
            }
        });

        passwordLayout = (FrameLayout) findViewById(R.id.setting_password);
        passwordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventReporter.reportSimpleEvent("setting_open_password");
                // Request code 1; PassWordActivity's result codes 2 and 3 are handled in
                // onActivityResult.
                startActivityForResult(new Intent(SettingActivity.this, PassWordActivity.class), 1);
            }
        });

        noticeAppLabel = (TextView) findViewById(R.id.setting_notice_app);
        noticeAppLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventReporter.reportSimpleEvent("setting_open_notice_filter");
                // Request code 4 reloads the notice grid on return, as does a tap on any grid item
                // below.
                startActivityForResult(new Intent(SettingActivity.this, NoticeAppActivity.class), 4);
            }
        });

        appGrid = (GridView) findViewById(R.id.setting_app_grid);
        appGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                startActivityForResult(new Intent(SettingActivity.this, NoticeAppActivity.class), 4);

            }
        });

        liveLayout = (FrameLayout) findViewById(R.id.setting_live_fl);
        deathLayout = (FrameLayout) findViewById(R.id.setting_death_fl);
        liveCheck = (CheckBox) findViewById(R.id.setting_live);
        deathCheck = (CheckBox) findViewById(R.id.setting_death);
        closeLockSwitch = (SwitchCompat) findViewById(R.id.setting_close_lock);

        // The empty default means neither box starts checked.
        String setKey = PrefsUtils.getStringOrDefault(this, "screen_set_key", "");
        if (setKey.equals("screen_lock_live"))
            liveCheck.setChecked(true);
        else if (setKey.equals("screen_lock_death"))
            deathCheck.setChecked(true);

        // Restored before the listener is attached, so loading the saved state writes nothing
        // back.
        if (screenLockSettings.getAsString("screen_switch").equals("open"))
            closeLockSwitch.setChecked(true);

        closeLockSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked) {
                    EventReporter.reportSimpleEvent("setlock_close_lock");
                    screenLockSettings.put("screen_switch", "close");
                } else {
                    screenLockSettings.put("screen_switch", "open");
                    // Turning the lock back on re-saves whichever mode is checked; with neither
                    // checked, "screen_set_key" keeps its old value.
                    if (liveCheck.isChecked())
                        PrefsUtils.putStringToDefaultPrefs(context, "screen_set_key", "screen_lock_live");
                    else if (deathCheck.isChecked())
                        PrefsUtils.putStringToDefaultPrefs(context, "screen_set_key", "screen_lock_death");
                }
            }
        });

        wishSwitch = (SwitchCompat) findViewById(R.id.setting_wish_switch);
        // Defaults to on, and only a stored "close" turns it off; the listener is attached
        // afterwards, so this restore does not write.
        wishSwitch.setChecked(true);
        if (screenLockSettings.getAsString("screen_wish_switch").equals("close"))
            wishSwitch.setChecked(false);

        wishSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    screenLockSettings.put("screen_wish_switch", "open");
                else
                    screenLockSettings.put("screen_wish_switch", "close");
            }
        });

        // The row and the box both select live and clear death, which keeps the two options
        // exclusive and the stored key in step with them.
        liveLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!liveCheck.isChecked()) {
                    EventReporter.reportSimpleEvent("setting_click_live");
                    liveCheck.setChecked(true);
                }
                deathCheck.setChecked(false);
                PrefsUtils.putStringToDefaultPrefs(context, "screen_set_key", "screen_lock_live");

            }
        });
        liveCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A CheckBox toggles itself before onClick runs, so a tap on an already checked
                // box arrives here unchecked and this branch checks it again. Example: live is
                // checked and the user taps it, the toggle gives false, the branch sets true, and
                // death stays false.
                if (!liveCheck.isChecked()) {
                    EventReporter.reportSimpleEvent("setting_click_live");
                    liveCheck.setChecked(true);
                }
                deathCheck.setChecked(false);
                PrefsUtils.putStringToDefaultPrefs(context, "screen_set_key", "screen_lock_live");
            }
        });
        deathLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!deathCheck.isChecked()) {
                    EventReporter.reportSimpleEvent("setting_click_death");
                    deathCheck.setChecked(true);
                }
                liveCheck.setChecked(false);
                PrefsUtils.putStringToDefaultPrefs(context, "screen_set_key", "screen_lock_death");
            }
        });
        deathCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same self-toggle handling as the live box, mirrored for death.
                if (!deathCheck.isChecked()) {
                    EventReporter.reportSimpleEvent("setting_click_death");
                    deathCheck.setChecked(true);
                }
                liveCheck.setChecked(false);
                PrefsUtils.putStringToDefaultPrefs(context, "screen_set_key", "screen_lock_death");
            }
        });

        privacyLabel = (TextView) findViewById(R.id.setting_privacy);
        privacyLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventReporter.reportSimpleEvent("setting_open_privacy");
                startActivity(new Intent(SettingActivity.this, PrivacyActivity.class));
            }
        });
    }

	/**
	 * Resolves a package's icon and display label through PackageManager and stores the label in
	 * the packageName field. If the package is not found, the exception is printed and an AppInfo
	 * is returned with its fields unset.
	 */
	public AppInfo buildAppInfo(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        ApplicationInfo applicationInfo;
        AppInfo appInfo = new AppInfo();
        try {
            applicationInfo = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            appInfo.icon = pm.getApplicationIcon(packageName);
            appInfo.packageName = "" + pm.getApplicationLabel(applicationInfo);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appInfo;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Re-syncs the switch, because it toggled on click whatever the user then chose in the
        // system settings.
        if (requestCode == 2)
            noticeSwitch.setChecked(NotificationState.getInstance().isEnabled());
        // Result 2 from the password screen shows set_password_next and result 3 shows
        // no_password; any other result leaves the label as it is.
        if (requestCode == 1 && resultCode == 2)
            passwordLabel.setText(getString(R.string.set_password_next));
        if (requestCode == 1 && resultCode == 3)
            passwordLabel.setText(getString(R.string.no_password));
        if (requestCode == 4) {
            // Cleared first because queryApps only appends.
            apps.clear();
            loadNoticeApps();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // Order matters: dbHelper, context and screenLockSettings must exist before initViews and
        // loadNoticeApps use them.
        dbHelper = new TimelockDao(this);
        context = this;
        screenLockSettings = ACache.getInstance(context);
        initViews();
        loadNoticeApps();
    }
}
