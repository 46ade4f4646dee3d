/*
 * Reads the stored hash once in onCreate and picks the prompt from it. Each pattern completed on
 * LockPatternView is hashed and checked against that snapshot. A wrong pattern only changes the
 * prompt and leaves the screen open for another try.
 */
package com.belteza.timelock.business.settings.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.belteza.timelock.util.HashUtils;
import com.belteza.timelock.util.PrefsUtils;
import com.belteza.timelock.view.LockPatternView;
import com.belteza.wishtime.R;

/**
 * Sets or removes the lock pattern that ScreenLockActivity compares ("lock_password", the
 * HashUtils.hashToBase36 of the dots). With none stored the drawn pattern is stored, result 2;
 * with one stored, drawing it again removes it, result 3.
 */
public class PassWordActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password);
        findViewById(R.id.lock_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        final TextView tips = (TextView) findViewById(R.id.lock_tips);
        // Read once; the listener compares against this value, so a change written elsewhere is
        // seen only when the screen is opened again.
        final String password = PrefsUtils.getString(this, "lock_password");
        tips.setText(TextUtils.isEmpty(password) ? R.string.password_set_tips : R.string.input_password);

        ((LockPatternView) findViewById(R.id.lock_password)).setOnLockListener(new LockPatternView.OnLockListener() {
            @Override
            public void onPatternComplete(String pattern) {
                // Only the hash is stored or compared, never the drawn pattern itself.
                String hash = HashUtils.hashToBase36(pattern);
                if (TextUtils.isEmpty(password)) {
                    // The hash goes into the default prefs, where ScreenLockActivity reads it.
                    PrefsUtils.putStringToDefaultPrefs(PassWordActivity.this, "lock_password", hash);
                    setResult(2);
                    finish();
                } else if (hash.equals(password)) {
                    // Removing writes an empty string instead of deleting the key; the isEmpty
                    // checks treat it the same as no pattern.
                    PrefsUtils.putStringToDefaultPrefs(PassWordActivity.this, "lock_password", "");
                    setResult(3);
                    finish();
                } else {
                    // The activity stays open for another attempt.
                    tips.setText(R.string.error_password_input_again);
                }
            }
        });
    }
}
