/*
 * Tests CreateWishActivity, which receives a topic id and name as extras and shows a character
 * count while the user types. On save it stores the wish locally, posts it to
 * /rest/user/saveUserWish and starts PublishWishActivity for a result. When that result comes back
 * OK it starts WishRiverFragment and finishes. Local state is read back through
 * TopicTestData.stored, and server state through TopicTestData.received inside waitFor, because
 * the post completes asynchronously.
 */
package com.belteza.timelock.business.wish.activity;

import static com.belteza.timelock.database.TopicTestData.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.belteza.timelock.AppTestSupport;
import com.belteza.timelock.application.MainApplication;
import com.belteza.timelock.business.topic.model.TopicModel;
import com.belteza.timelock.business.wish.model.WishRow;
import com.belteza.timelock.database.TopicTestData;
import com.belteza.wishtime.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CreateWishActivityTest {

    @BeforeClass
    public static void startServer() {
        AppTestSupport.server();
    }

    private static CreateWishActivity open(TopicModel topic) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateWishActivity.class)
                .putExtra("id", topic.id).putExtra("topic", topic.name);
        return Robolectric.buildActivity(CreateWishActivity.class, intent).setup().get();
    }

    @Test
    public void wishWithoutEmojiIsSavedHereAndOnServerThenOffersPublishing() {
        TopicModel topic = TopicTestData.addTopic("Books", false, 0, 0);
        CreateWishActivity activity = open(topic);
        ShadowActivity shadow = shadowOf(activity);
        // The counter reads "0 characters" before any input.
        assertEquals("0 characters", text(activity, R.id.max_length));
        EditText input = activity.findViewById(R.id.wish_content);
        input.append("\uD83D\uDE00");
        input.append("Read 12 books\uD83D\uDE00");
        // The surrogate pairs add nothing to the count: only the 13 characters of "Read 12 books"
        // are counted.
        assertEquals("13 characters", text(activity, R.id.max_length));

        // rightButton is the bar's save action.
        TopicTestData.rightButton(activity).performClick();
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // The stored text is "Read 12 books", with both surrogate pairs stripped.
        WishRow wish = TopicTestData.stored(topic.id).items.get(0);
        assertEquals("Read 12 books", wish.content);
        // wishAge is the user's current age, stored as its string form.
        assertEquals("" + MainApplication.getInstance().userData.getAge(), wish.wishAge);
        // The server post is asynchronous, so the test waits for the body whose "id" is the stored
        // wish's; its "pid" must carry the topic id.
        AppTestSupport.waitFor(() -> TopicTestData.received("/rest/user/saveUserWish", "id", wish.id) != null);
        assertEquals(topic.id, TopicTestData.received("/rest/user/saveUserWish", "id", wish.id).optString("pid"));

        // Publishing is started for a result, so it is read with getNextStartedActivityForResult
        // and not with getNextStartedActivity.
        Intent publish = shadow.getNextStartedActivityForResult().intent;
        assertEquals(PublishWishActivity.class.getName(), publish.getComponent().getClassName());
        assertEquals(topic.name, publish.getStringExtra("topic"));
        assertEquals(wish.id, publish.getStringExtra("id"));
        // published: on to the wish river
        shadow.receiveResult(publish, Activity.RESULT_OK, null);
        // Returning RESULT_OK for the publish request is what makes the activity start the river
        // and then finish.
        assertEquals(WishRiverFragment.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void blankWishIsRefused() {
        TopicModel topic = TopicTestData.addTopic("Films", false, 0, 0);
        CreateWishActivity activity = open(topic);
        ((EditText) activity.findViewById(R.id.wish_content)).append("  ");
        TopicTestData.rightButton(activity).performClick();
        // A whitespace-only wish is refused with this toast, and nothing is stored for the topic.
        assertEquals("Type your wish first", ShadowToast.getTextOfLatestToast());
        assertEquals(0, TopicTestData.stored(topic.id).items.size());
    }
}
