/*
 * Converts dp to pixels and reads the screen width in pixels, both from the display metrics.
 */
package com.belteza.timelock.util;

import android.content.Context;

public class ScreenUtil {

    public static int dpToPx(Context context, int dp) {
        // Adding 0.5 before the cast rounds: 3 dp at density 1.5 is 4.5, which gives 5 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
