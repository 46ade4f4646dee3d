/*
 * Robolectric checks of the feedback screen: tapping send with no text shows the feedback_empty
 * toast and keeps the activity open, while sending real text closes it, shows the feedback_success
 * toast and delivers a JSON body to the shared test server. The helper received scans what the
 * server recorded on the opinion path to find the body this test sent, and the test compares its
 * uid and packageName fields against the current user profile and the app's package.
 */
package com.belteza.timelock.business.settings.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.belteza.timelock.AppTestSupport;
import com.belteza.timelock.base.UserProfile;
import com.belteza.wishtime.R;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedBackActivityTest {

    /**
     * Server path whose recorded request bodies are searched for the feedback sent here.
     */
    private static final String PATH = "/rest/app/saveAppOpinion";

    @BeforeClass
    public static void startServer() {
        // Touches the shared test server once, before any activity in this class is built.
        AppTestSupport.server();
    }

    /**
     * Returns the first recorded body whose content field equals the given text, or null when none
     * matches.
     */
    private static JSONObject received(String content) {
        for (JSONObject body : AppTestSupport.server().received(PATH))
            if (content.equals(body.optString("content")))
                return body;
        return null;
    }

    @Test
    public void emptyTextIsRefusedAndFeedbackReachesTheServer() {
        final FeedBackActivity activity = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        View send = activity.findViewById(R.id.feedback_send);

        // The content field is still empty at this point, so this first click must be refused.
        send.performClick();
        assertEquals(activity.getString(R.string.feedback_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // The nanoTime suffix makes the text differ on each run, so received picks out this
        // request's body and no other.
        final String text = "More wishes, please " + System.nanoTime();
        ((EditText) activity.findViewById(R.id.feedback_content)).setText(text);
        send.performClick();
        // The send completes later, so the test polls until the activity finishes before it reads
        // the toast and the recorded request.
        AppTestSupport.waitFor(() -> activity.isFinishing());
        assertEquals(activity.getString(R.string.feedback_success), ShadowToast.getTextOfLatestToast());
        JSONObject body = received(text);
        assertEquals(UserProfile.getInstance().uid, body.optString("uid"));
        assertEquals(activity.getPackageName(), body.optString("packageName"));
    }
}
