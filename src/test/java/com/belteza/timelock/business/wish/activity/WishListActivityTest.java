/*
 * Tests a topic's local wish list and the edit screen. WishListActivity is opened with a topic id
 * and shows the topic name, a wish count and one row per wish. A row opens EditWishActivity, and
 * its send button starts PublishWishActivity but is hidden for wishes added with true. Its finish
 * button posts isfinish to /rest/user/updateUserWish and marks the row, and delete removes the
 * row. The second test drives EditWishActivity through edit, which returns the result code the
 * activity set. Results are checked both in the list adapter and in the store through
 * TopicTestData.stored.
 */
package com.belteza.timelock.business.wish.activity;

import static com.belteza.timelock.database.TopicTestData.received;
import static com.belteza.timelock.database.TopicTestData.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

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

@RunWith(RobolectricTestRunner.class)
public class WishListActivityTest {

    @BeforeClass
    public static void startServer() {
        AppTestSupport.server();
    }

    @Test
    public void showsTopicWishesAndOpensFinishesDeletesThem() {
        TopicModel topic = TopicTestData.addTopic("Family", false, 0, 0);
        String open = TopicTestData.addWish(topic.id, "Call mum", false);
        TopicTestData.addWish(topic.id, "Bake bread", true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WishListActivity.class).putExtra("id", topic.id);
        WishListActivity activity = Robolectric.buildActivity(WishListActivity.class, intent).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(topic.name, text(activity, R.id.topic_name));
        // Both wishes are counted, including the one added with true, unlike the topic picker,
        // which leaves such wishes out.
        assertEquals("2 wishes", text(activity, R.id.wish_count));
        ListView list = activity.findViewById(R.id.wish_list);
        // The row views are made once and clicked later: row 0 is "Call mum" and row 1 is "Bake
        // bread", added with true.
        View first = list.getAdapter().getView(0, null, list);
        View published = list.getAdapter().getView(1, null, list);
        // The send button is hidden on the row of the wish added with true.
        assertEquals(View.GONE, published.findViewById(R.id.send).getVisibility());

        activity.findViewById(R.id.create_wish).performClick();
        // create_wish passes the topic name on to the next screen.
        assertEquals(topic.name, shadow.getNextStartedActivity().getStringExtra("topic"));
        // Tapping the row body opens the editor with the wish's current text.
        first.findViewById(R.id.main_content).performClick();
        Intent next = shadow.getNextStartedActivity();
        assertEquals(EditWishActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Call mum", next.getStringExtra("content"));
        // Send on an unpublished row starts PublishWishActivity with that wish's id.
        first.findViewById(R.id.send).performClick();
        next = shadow.getNextStartedActivity();
        assertEquals(PublishWishActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(open, next.getStringExtra("id"));

        first.findViewById(R.id.finish).performClick();
        // The finish post is asynchronous; its body marks the wish done with isfinish "1".
        AppTestSupport.waitFor(() -> received("/rest/user/updateUserWish", "id", open) != null);
        assertEquals("1", received("/rest/user/updateUserWish", "id", open).optString("isfinish"));
        // Row 0's model is flagged finished only once the update has been handled.
        AppTestSupport.waitFor(() -> ((WishRow) list.getAdapter().getItem(0)).finished);
        // Deleting the other row leaves one; the stored survivor is the finished wish, with
        // finishAge set to the user's current age as a string.
        published.findViewById(R.id.tv_delete).performClick();
        AppTestSupport.waitFor(() -> list.getAdapter().getCount() == 1);
        WishRow left = TopicTestData.stored(topic.id).items.get(0);
        assertTrue(left.finished);
        assertEquals("" + MainApplication.getInstance().userData.getAge(), left.finishAge);
    }

    /**
     * Puts newContent into the editor, taps save and returns the result code: RESULT_CANCELED when
     * nothing changed, RESULT_OK when the wish was saved or deleted.
     */
    private static int edit(String wishId, String content, String newContent) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditWishActivity.class)
                .putExtra("id", wishId).putExtra("content", content);
        EditWishActivity activity = Robolectric.buildActivity(EditWishActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.wish_content)).setText(newContent);
        TopicTestData.rightButton(activity).performClick();
        return shadowOf(activity).getResultCode();
    }

    @Test
    public void editSavesChangedTextAndEmptiedTextDeletesTheWish() {
        TopicModel topic = TopicTestData.addTopic("Garden", false, 0, 0);
        String kept = TopicTestData.addWish(topic.id, "Plant a tree", false);
        String dropped = TopicTestData.addWish(topic.id, "Grow beans", false);
        // A change of only trailing whitespace counts as no change, so the edit is cancelled.
        assertEquals(Activity.RESULT_CANCELED, edit(kept, "Plant a tree", "Plant a tree "));
        assertEquals(Activity.RESULT_OK, edit(kept, "Plant a tree", "Plant two trees"));
        // Whitespace-only text deletes the wish instead of saving it blank, leaving "Plant two
        // trees" as the only stored wish.
        assertEquals(Activity.RESULT_OK, edit(dropped, "Grow beans", "  "));
        TopicModel stored = TopicTestData.stored(topic.id);
        assertEquals(1, stored.items.size());
        assertEquals("Plant two trees", stored.items.get(0).content);
    }
}
