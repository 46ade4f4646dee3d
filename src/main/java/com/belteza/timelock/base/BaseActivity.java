/*
 * Base screen that drops the window title bar and returns looked-up views cast to the caller's
 * expected type.
 */
package com.belteza.timelock.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

public class BaseActivity extends Activity {

    protected <E extends View> E findView(int resId) {
        return (E) findViewById(resId);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before any content is set, so it runs first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
    }


}
