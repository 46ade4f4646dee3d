/*
 * Offers a choice after the birthday step: skip, or turn on the live lock screen. Either button
 * reports its own event, opens LiveActivity and finishes this screen so Back does not return here.
 * Only the lock button saves settings first, writing the lock style to default preferences and the
 * switch state to ACache before LiveActivity starts.
 */
package com.belteza.timelock.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.belteza.timelock.business.screenlock.activity.LiveActivity;
import com.belteza.timelock.business.screenlock.util.ACache;
import com.belteza.timelock.util.EventReporter;
import com.belteza.timelock.util.PrefsUtils;
import com.belteza.wishtime.R;

public class AuthActivity extends AppCompatActivity {
    private Context context;
    private TextView closeButton;
    private TextView startLockButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth);
        this.context = this;
        closeButton = (TextView) findViewById(R.id.auth_close);
        startLockButton = (TextView) findViewById(R.id.auth_start_lock);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventReporter.reportSimpleEvent("auth_click_skip");
                startActivity(new Intent(AuthActivity.this, LiveActivity.class));
                AuthActivity.this.finish();
            }
        });

        startLockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventReporter.reportSimpleEvent("auth_open_lock");
                // Both writes happen before startActivity, so they are already in place when
                // LiveActivity is created.
                PrefsUtils.putStringToDefaultPrefs(context, "screen_set_key", "screen_lock_live");
                ACache aCache = ACache.getInstance(context);
                aCache.put("screen_switch", "open");
                startActivity(new Intent(AuthActivity.this, LiveActivity.class));
                AuthActivity.this.finish();
            }
        });
    }
}
