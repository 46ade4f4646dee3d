/*
 * Declares a fragment-hosting activity that acts as its own view click listener.
 */
package com.belteza.timelock.activity;

import android.support.v4.app.FragmentActivity;
import android.view.View;

public class TabMainActivity extends FragmentActivity implements View.OnClickListener {

    @Override
    public void onClick(View v) {

    }
}
