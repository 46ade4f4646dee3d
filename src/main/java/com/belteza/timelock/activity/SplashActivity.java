/*
 * Shows a splash screen for two seconds and then routes the user: to SetBirthdayActivity when no
 * birthday has been saved yet, otherwise straight to LiveActivity. Before the wait, it hides the
 * title bar, reports an ad conversion and reads the app's signing signatures.
 */
package com.belteza.timelock.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Window;

import com.belteza.timelock.base.BaseActivity;
import com.belteza.timelock.business.screenlock.activity.LiveActivity;
import com.belteza.timelock.util.PrefsUtils;
import com.belteza.wishtime.R;
import com.google.ads.conversiontracking.AdWordsConversionReporter;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 开屏界面
 */
public class SplashActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView, because Android rejects window feature requests once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        AdWordsConversionReporter.reportWithConversionId(getApplicationContext(), "YOUR_CONVERSION_ID",
                "YOUR_CONVERSION_LABEL", "0.00", false);
        try {
            PackageInfo info = getPackageManager().getPackageInfo(
                    getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                String keyHash = Base64.encodeToString(md.digest(), Base64.DEFAULT);
            }
        } catch (PackageManager.NameNotFoundException e) {

        } catch (NoSuchAlgorithmException e) {

        }
        DisplayMetrics dm = getResources().getDisplayMetrics();
        Handler handler = new Handler();
        // Posted on a Handler created on the main thread, so the routing below runs on the UI
        // thread 2000 ms after onCreate.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // TextUtils.isEmpty treats both null and an empty string as no stored birthday, so
                // either case sends the user to the birthday screen.
                if (TextUtils.isEmpty(PrefsUtils.getStringOrDefault(SplashActivity.this, "birthday_key", ""))) {
                    startActivity(new Intent(SplashActivity.this, SetBirthdayActivity.class));
                } else {
                    startActivity(new Intent(SplashActivity.this, LiveActivity.class));
                }
                // Finishing removes the splash from the back stack, so Back from the next screen
                // does not return here.
                finish();
            }
        }, 2000);
    }
}
