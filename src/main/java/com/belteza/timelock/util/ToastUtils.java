/*
 * Shows toasts with the application context, reusing one static Toast, so a new message replaces
 * the previous text and duration instead of queuing another.
 */
package com.belteza.timelock.util;

import android.widget.Toast;

import com.belteza.timelock.application.MainApplication;

public class ToastUtils {
    private static Toast toast;

    public static void showToastResId(int resId) {
        showToast(MainApplication.getInstance().getString(resId));
    }

    public static void showToast(CharSequence text) {
        showToastWithDuration(text, Toast.LENGTH_SHORT);
    }

    public static void showToastWithDuration(CharSequence text, int duration) {
        if (toast == null) {
            toast = Toast.makeText(MainApplication.getInstance(), text, duration);
        } else {
            toast.setText(text);
            toast.setDuration(duration);
        }
        toast.show();
    }
}
