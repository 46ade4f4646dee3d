/*
 * Shows a fixed layout whose only behaviour is the back button closing the screen; the text itself
 * comes from the layout resource.
 */
package com.belteza.timelock.business.settings.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.belteza.wishtime.R;

/**
 * The privacy text: what the app keeps and sends.
 */
public class PrivacyActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);
        findViewById(R.id.privacy_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
