/*
 * Robolectric test of the topic list. It stores one topic with one wish, builds TopicListActivity
 * and reads the first row's texts. It then clicks each row control and checks the intent started,
 * with its extras. Deleting the row must remove the topic from the database, post delWishTitle
 * with its id, and hide the now-empty list. Last, it checks the empty hint, the title button and
 * the river link.
 */
package com.belteza.timelock.business.topic.activity;

import static com.belteza.timelock.database.TopicTestData.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.belteza.timelock.AppTestSupport;
import com.belteza.timelock.business.topic.model.TopicModel;
import com.belteza.timelock.business.wish.activity.WishListActivity;
import com.belteza.timelock.business.wish.activity.WishRiverFragment;
import com.belteza.timelock.database.TimelockDao;
import com.belteza.timelock.database.TopicTestData;
import com.belteza.wishtime.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class TopicListActivityTest {

    @BeforeClass
    public static void startServer() {
        AppTestSupport.server();
    }

    @Test
    public void listsTopicsOpensThemAndDeletesHereAndOnServer() {
        // Stored with reminders on, 3 years and rate 7, which are the values the row texts and the
        // ChangeAlarmActivity extras are checked against.
        TopicModel topic = TopicTestData.addTopic("Travel", true, 3, 7);
        TopicTestData.addWish(topic.id, "See the sea", false);
        TopicListActivity activity = Robolectric.buildActivity(TopicListActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        ListView list = activity.findViewById(R.id.topicList);
        // The row view is built straight from the adapter, so its clicks act on the first topic.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(topic.name, text(row, R.id.topic_name));
        // One stored wish gives the count text "1 wishes".
        assertEquals("1 wishes", text(row, R.id.wish_count));
        assertEquals("Reminds you for 3 years", text(row, R.id.notify_days));

        row.findViewById(R.id.item_layout).performClick();
        Intent next = shadow.getNextStartedActivity();
        assertEquals(WishListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(topic.id, next.getStringExtra("id"));
        // The reminder area opens ChangeAlarmActivity with the topic id and its rate of 7.
        row.findViewById(R.id.notify_erea).performClick();
        next = shadow.getNextStartedActivity();
        assertEquals(ChangeAlarmActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(topic.id, next.getStringExtra("topicid"));
        assertEquals(7, next.getIntExtra("rate", 0));

        row.findViewById(R.id.tv_delete).performClick();
        TimelockDao dao = TopicTestData.open();
        // After the delete, looking the topic up by its id returns null.
        assertNull(dao.queryTopics(topic.id));
        dao.close();
        // The delete request reaches the server later, so the test waits for a body with the
        // topic's id.
        AppTestSupport.waitFor(() -> TopicTestData.received("/rest/user/delWishTitle", "id", topic.id) != null);
        // With no topics left, the list is hidden.
        assertEquals(View.GONE, list.getVisibility());

        // the empty hint, the title button and the river link
        activity.findViewById(R.id.hint).performClick();
        assertEquals(CreateTopicActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        TopicTestData.rightButton(activity).performClick();
        assertEquals(CreateTopicActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.goto_river).performClick();
        // The river link starts the component named WishRiverFragment.
        assertEquals(WishRiverFragment.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }
}
