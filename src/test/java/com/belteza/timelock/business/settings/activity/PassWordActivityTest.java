/*
 * Robolectric tests of the lock-pattern screen. They drive LockPatternView with synthetic touch
 * events and read the pattern that PassWordActivity stores under the lock_password preference.
 * Each test clears that preference first, so the activity starts with no pattern. Drawing a
 * pattern stores its hash and finishes with result 2. When a pattern is already stored, a
 * different drawing only shows an error tip, and drawing the stored one clears it and finishes
 * with result 3.
 */
package com.belteza.timelock.business.settings.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.widget.TextView;

import com.belteza.timelock.AppTestSupport;
import com.belteza.timelock.util.HashUtils;
import com.belteza.timelock.util.PrefsUtils;
import com.belteza.timelock.view.LockPatternView;
import com.belteza.wishtime.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PassWordActivityTest {

    @BeforeClass
    public static void startServer() {
        AppTestSupport.server();
    }

    /** Draws the dots (1-9, row by row) on the activity's pattern view as a finger would. */
    private static void draw(PassWordActivity activity, int... dots) {
        // The view's width is used for both axes, so the grid is assumed square.
        LockPatternView view = (LockPatternView) activity.findViewById(R.id.lock_password);
        int w = view.getWidth();
        // The view is drawn once onto an offscreen bitmap at its laid-out width before any touch
        // events are sent.
        view.draw(new Canvas(Bitmap.createBitmap(w, w, Bitmap.Config.ARGB_8888)));
        for (int i = 0; i < dots.length; i++) {
            // Dot d sits in column (d-1)%3 and row (d-1)/3, at 1/4, 2/4 or 3/4 of the width. For
            // example, dot 5 maps to (w/2, w/2) and dot 9 to (3w/4, 3w/4).
            float x = w * ((dots[i] - 1) % 3 + 1) / 4f;
            float y = w * ((dots[i] - 1) / 3 + 1) / 4f;
            // The first dot starts the stroke with ACTION_DOWN, and each later dot continues it
            // with ACTION_MOVE.
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // Lifting the finger ends the stroke, and the activity then acts on the pattern collected
        // so far.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    @Test
    public void patternIsSetThenRemovedByDrawingItAgain() {
        Context app = RuntimeEnvironment.getApplication();
        // An empty stored pattern puts the activity into set mode.
        PrefsUtils.putStringToDefaultPrefs(app, "lock_password", "");

        PassWordActivity first = Robolectric.buildActivity(PassWordActivity.class).setup().get();
        draw(first, 1, 2, 3, 5);
        // The stored value is the hash of the dot numbers in drawing order, here "1235".
        assertEquals(HashUtils.hashToBase36("1235"), PrefsUtils.getString(app, "lock_password"));
        assertEquals(2, shadowOf(first).getResultCode());
        assertTrue(first.isFinishing());

        PassWordActivity second = Robolectric.buildActivity(PassWordActivity.class).setup().get();
        // A pattern that differs from the stored one leaves the activity open and shows the
        // input-again tip.
        draw(second, 1, 4, 7, 8);
        assertEquals(second.getString(R.string.error_password_input_again),
                ((TextView) second.findViewById(R.id.lock_tips)).getText().toString());
        assertFalse(second.isFinishing());
        draw(second, 1, 2, 3, 5);
        assertEquals("", PrefsUtils.getString(app, "lock_password"));
        assertEquals(3, shadowOf(second).getResultCode());
        assertTrue(second.isFinishing());
    }

    /** A stroke from corner to corner across the chosen centre takes the centre once. */
    @Test
    public void aStrokeAcrossTheChosenCentreTakesItOnce() {
        Context app = RuntimeEnvironment.getApplication();
        PrefsUtils.putStringToDefaultPrefs(app, "lock_password", "");
        draw(Robolectric.buildActivity(PassWordActivity.class).setup().get(), 5, 1, 9, 6);
        // Had the 1-to-9 move added dot 5 a second time, the digit string would not be "5196", and
        // the hashes would differ.
        assertEquals(HashUtils.hashToBase36("5196"), PrefsUtils.getString(app, "lock_password"));
    }
}
