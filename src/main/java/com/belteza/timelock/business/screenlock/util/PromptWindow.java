/*
 * Shows a full-screen overlay inflated from a layout, at most one at a time, with the view,
 * WindowManager and visibility flag held in static fields. The overlay is removed when a touch
 * lands inside the window_fl view, or after four seconds. It uses TYPE_TOAST from API 19 and
 * TYPE_SYSTEM_ALERT below that.
 */
package com.belteza.timelock.business.screenlock.util;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.belteza.wishtime.R;

public class PromptWindow {
    private static View promptView = null;
    private static WindowManager windowManager = null;
    private static Context appContext = null;
    /**
     * Guards show and dismiss so that each prompt's view is added once and removed once.
     */
    public static Boolean shown = false;


    public static void dismiss() {
        if(shown && promptView != null) {
            windowManager.removeView(promptView);
            shown = false;
        }
    }

    public static void show(Context context) {
        if(!shown) {
            shown = true;
            // The application context, not the caller's, is kept in the static field and used to
            // get the WindowManager.
            appContext = context.getApplicationContext();
            windowManager = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
            promptView = createPromptView(context);

            final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            if (Build.VERSION.SDK_INT >= 19) {
                params.type = WindowManager.LayoutParams.TYPE_TOAST;
            } else {
                params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            }
            params.flags = WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
            params.format = PixelFormat.TRANSLUCENT;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;

            windowManager.addView(promptView, params);
        }
    }

    private static View createPromptView(Context context) {

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with a null parent, so the window's layout params, not the layout root's own
        // attributes, decide its size.
        View promptView = inflater.inflate(R.layout.window_prompt, null);

        final View windowFl = promptView.findViewById(R.id.window_fl);

        // listen to the onTouch event and dismiss the prompt
        promptView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Touch coordinates are relative to promptView and are checked against window_fl's
                // on-screen visible rectangle.
                int x = (int) event.getX();
                int y = (int) event.getY();

                Rect bounds = new Rect();
                windowFl.getGlobalVisibleRect(bounds);
                if (bounds.contains(x, y)) {
                    dismiss();
                }
                // Returning false leaves the event unconsumed.
                return false;
            }
        });

        // dismiss automatically after 4 secs, unless a later prompt has taken its place
        promptView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (PromptWindow.promptView == promptView) {
                    dismiss();
                }
            }
        }, 4 * 1000);

        return promptView;
    }
}
