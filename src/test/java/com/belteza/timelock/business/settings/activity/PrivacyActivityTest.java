/*
 * Robolectric test that the privacy screen displays the full privacy_text string, which must
 * mention birthday, device and "only on this phone". It also checks that the back control finishes
 * the activity. The helper shows searches the whole window tree for a visible TextView holding
 * exactly that text.
 */
package com.belteza.timelock.business.settings.activity;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belteza.timelock.AppTestSupport;
import com.belteza.wishtime.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PrivacyActivityTest {

    @BeforeClass
    public static void startServer() {
        AppTestSupport.server();
    }

    /**
     * Depth-first search of the view tree. A TextView with the exact text answers with its own
     * isShown(). A false answer there does not stop the loop in its parent from trying the
     * remaining children.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text))
            return view.isShown();
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (shows(((ViewGroup) view).getChildAt(i), text))
                    return true;
        return false;
    }

    @Test
    public void showsThePrivacyTextAndGoesBack() {
        PrivacyActivity activity = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        String text = activity.getString(R.string.privacy_text);
        // Guards the resource text itself before checking that it is on screen.
        assertTrue(text.contains("birthday") && text.contains("device") && text.contains("only on this phone"));
        assertTrue(shows(activity.getWindow().getDecorView(), text));
        activity.findViewById(R.id.privacy_back).performClick();
        assertTrue(activity.isFinishing());
    }
}
