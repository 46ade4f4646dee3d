/*
 * Robolectric tests of topic creation. A typed name, with emoji removed by the input field, or a
 * server suggestion tapped from the list is stored as the topic read by onlyStoredTopic. The topic
 * is also posted to the save path with isSysWish 0 for typed names and 1 for suggestions. Server
 * bodies are matched through TopicTestData.received on the topic's id.
 */
package com.belteza.timelock.business.topic.activity;

import static com.belteza.timelock.database.TopicTestData.received;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.belteza.timelock.AppTestSupport;
import com.belteza.timelock.business.topic.model.TopicModel;
import com.belteza.timelock.database.TimelockDao;
import com.belteza.timelock.database.TopicTestData;
import com.belteza.wishtime.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CreateTopicActivityTest {
    private static final String SAVE = "/rest/user/saveUserWishTitle";

    @BeforeClass
    public static void startServer() {
        AppTestSupport.server();
    }

    /**
     * Returns the first topic from queryTopics(null). The tests expect the topic they just saved
     * to be at that position.
     */
    private static TopicModel onlyStoredTopic() {
        TimelockDao dao = TopicTestData.open();
        TopicModel topic = dao.queryTopics(null).get(0);
        dao.close();
        return topic;
    }

    @Test
    public void typedNameWithoutEmojiIsStoredHereAndOnServer() {
        CreateTopicActivity activity = Robolectric.buildActivity(CreateTopicActivity.class).setup().get();
        View confirm = TopicTestData.rightButton(activity);
        // The confirm button stays hidden while the input is empty.
        assertEquals(View.GONE, confirm.getVisibility());
        EditText input = activity.findViewById(R.id.create_topic_input);
        // An emoji alone, given as a surrogate pair, is dropped, so the field stays empty.
        input.append("\uD83D\uDE00");
        assertEquals("", input.getText().toString());
        String name = "Health " + System.nanoTime();
        // Only the trailing emoji is removed, so the name survives and the confirm button appears.
        input.append(name + "\uD83C\uDFA8");
        assertEquals(name, input.getText().toString());
        assertEquals(View.VISIBLE, confirm.getVisibility());

        confirm.performClick();
        assertTrue(activity.isFinishing());
        TopicModel topic = onlyStoredTopic();
        assertEquals(name, topic.name);
        // The save request is sent later, so the test waits until a body carrying this topic's id
        // is recorded.
        AppTestSupport.waitFor(() -> received(SAVE, "id", topic.id) != null);
        assertEquals(name, received(SAVE, "id", topic.id).optString("title"));
        assertEquals(0, received(SAVE, "id", topic.id).optInt("isSysWish"));
    }

    @Test
    public void suggestionFromServerIsStoredAsSystemTopic() {
        CreateTopicActivity activity = Robolectric.buildActivity(CreateTopicActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.topicList);
        // Suggestions load from the server, so the test waits until the list has at least one
        // entry.
        AppTestSupport.waitFor(() -> list.getAdapter().getCount() > 0);
        String name = ((TopicModel) list.getAdapter().getItem(0)).name;
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        TopicModel topic = onlyStoredTopic();
        assertEquals(name, topic.name);
        AppTestSupport.waitFor(() -> received(SAVE, "id", topic.id) != null);
        assertEquals(1, received(SAVE, "id", topic.id).optInt("isSysWish"));
    }
}
