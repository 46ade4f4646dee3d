/*
 * Lets the user choose one of two lock modes, shown as a pair of mutually exclusive checkboxes,
 * and turn the screen lock off. The chosen mode is saved to default preferences under
 * "screen_set_key" as "screen_lock_live" or "screen_lock_death". The on/off state is written to
 * the shared ACache under "screen_switch", and picking either mode also writes "open" there.
 * Turning the switch off writes "close", sets result code 1 and finishes. The notice-app entry
 * starts NoticeAppActivity for a result with request code 4.
 */
package com.belteza.timelock.business.screenlock.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.belteza.timelock.business.screenlock.util.ACache;
import com.belteza.timelock.business.settings.activity.NoticeAppActivity;
import com.belteza.timelock.util.EventReporter;
import com.belteza.timelock.util.PrefsUtils;
import com.belteza.wishtime.R;

/**
 * 设置锁屏界面
 */
public class SettingLockActivity extends AppCompatActivity {

    private ImageView backButton;
    /**
     * Read once in onCreate. The click handlers save a new mode to preferences but do not update
     * this field, so refreshLockMode always reapplies the mode that was loaded at creation.
     */
    private String lockMode;
    private FrameLayout liveLayout, deathLayout;
    private CheckBox liveCheck, deathCheck;
    private TextView noticeAppView;
    /**
     * The activity itself, kept so the anonymous listeners can pass it as the Context for the
     * cache, preferences and intents.
     */
    private Context appContext;
    private ACache cache;
    private Switch lockSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 在锁屏之上显示，并解除键盘锁
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

        setContentView(R.layout.activity_setting_lock);
        appContext = this;
        // Default-named cache shared within this process; the same instance comes back for each
        // call in the same process, since the files directory is the same.
        cache = ACache.getInstance(appContext);

        backButton = (ImageView) findViewById(R.id.setting_back);
        lockSwitch = (Switch) findViewById(R.id.setting_close_lock);
        liveLayout = (FrameLayout) findViewById(R.id.setting_live_fl);
        deathLayout = (FrameLayout) findViewById(R.id.setting_death_fl);
        noticeAppView = (TextView) findViewById(R.id.setting_notice_app);
        liveCheck = (CheckBox) findViewById(R.id.setting_live);
        deathCheck = (CheckBox) findViewById(R.id.setting_death);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // read lock mode from preferences
        lockMode = PrefsUtils.getStringOrDefault(this, "screen_set_key", "");
        // With the empty default or any unknown value, neither box is checked.
        refreshLockMode();
        // The row and its checkbox do the same work. They report the event only if the live box
        // was not already checked, clear the other box, record the lock as open and save the mode.
        liveLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!liveCheck.isChecked()) {
                    EventReporter.reportSimpleEvent("setlock_click_live");
                    liveCheck.setChecked(true);
                }
                deathCheck.setChecked(false);
                cache.put("screen_switch", "open");
                PrefsUtils.putStringToDefaultPrefs(appContext, "screen_set_key", "screen_lock_live");
            }
        });
        // CompoundButton toggles itself before calling onClick, so tapping the already-checked box
        // first unchecks it. This branch then re-checks it, which keeps exactly one mode selected
        // after any click.
        liveCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!liveCheck.isChecked()) {
                    EventReporter.reportSimpleEvent("setlock_click_live");
                    liveCheck.setChecked(true);
                }
                deathCheck.setChecked(false);
                cache.put("screen_switch", "open");
                PrefsUtils.putStringToDefaultPrefs(appContext, "screen_set_key", "screen_lock_live");
            }
        });
        deathLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!deathCheck.isChecked()) {
                    EventReporter.reportSimpleEvent("setlock_click_death");
                    deathCheck.setChecked(true);
                }
                liveCheck.setChecked(false);
                cache.put("screen_switch", "open");
                PrefsUtils.putStringToDefaultPrefs(appContext, "screen_set_key", "screen_lock_death");
            }
        });
        // Same toggle-before-onClick order as the live checkbox: a tap on the checked death box is
        // undone here.
        deathCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!deathCheck.isChecked()) {
                    EventReporter.reportSimpleEvent("setlock_click_death");
                    deathCheck.setChecked(true);
                }
                liveCheck.setChecked(false);
                cache.put("screen_switch", "open");
                PrefsUtils.putStringToDefaultPrefs(appContext, "screen_set_key", "screen_lock_death");
            }
        });
        noticeAppView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    EventReporter.reportSimpleEvent("setlock_open_notice_filter");
                    startActivityForResult(new Intent(appContext, NoticeAppActivity.class), 4);
            }
        });

        // Set before the listener is attached, so this initial state fires no callback; the switch
        // always starts on, whatever "screen_switch" holds.
        lockSwitch.setChecked(true);
        lockSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Off stores "close", hands result code 1 to the caller and closes the screen. On
                // stores "open" and re-checks the saved mode.
                if (!isChecked) {
                    EventReporter.reportSimpleEvent("setlock_close_lock");
                    cache.put("screen_switch", "close");
                    setResult(1);
                    finish();
                } else {
                    cache.put("screen_switch", "open");
                    refreshLockMode();
                }
            }
        });
    }

    /**
     * Only ever checks a box and never clears one, so the other box keeps whatever state it
     * already has.
     */
    private void refreshLockMode() {
        if (lockMode.equals("screen_lock_live")) {
            liveCheck.setChecked(true);
        } else if (lockMode.equals("screen_lock_death")) {
            deathCheck.setChecked(true);
        }
    }
}
