package com.belteza.timelock.business.topic.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.belteza.timelock.AppTestSupport;
import com.belteza.timelock.business.topic.model.TopicModel;
import com.belteza.timelock.database.TimelockDao;
import com.belteza.timelock.database.TopicTestData;
import com.belteza.timelock.view.NavigationBar;
import com.belteza.wishtime.R;

import java.util.List;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CreateTopicActivityTest {

    @BeforeClass
    public static void startServer() {
        AppTestSupport.server();
    }

    private static JSONObject savedOnServer(String title) {
        for (JSONObject body : AppTestSupport.server().received("/rest/user/saveUserWishTitle")) {
            if (title.equals(body.optString("title"))) {
                return body;
            }
        }
        return null;
    }

    private static List<TopicModel> storedTopics() {
        TimelockDao dao = TopicTestData.open();
        List<TopicModel> topics = dao.queryTopics(null);
        dao.close();
        return topics;
    }

    @Test
    public void typedNameIsStoredHereAndOnServer() {
        CreateTopicActivity activity = Robolectric.buildActivity(CreateTopicActivity.class).setup().get();
        NavigationBar bar = activity.findViewById(R.id.title_bar);
        assertEquals(View.GONE, bar.getRightBtn().getVisibility());
        String name = "Health " + System.nanoTime();
        ((EditText) activity.findViewById(R.id.create_topic_input)).append(name);
        assertEquals(View.VISIBLE, bar.getRightBtn().getVisibility());

        bar.getRightBtn().performClick();
        assertTrue(activity.isFinishing());
        assertEquals(name, storedTopics().get(0).name);
        AppTestSupport.waitFor(() -> savedOnServer(name) != null);
        JSONObject body = savedOnServer(name);
        assertEquals(0, body.optInt("isSysWish"));
        assertEquals(storedTopics().get(0).id, body.optString("id"));
    }

    @Test
    public void suggestionFromServerIsStoredAsSystemTopic() {
        CreateTopicActivity activity = Robolectric.buildActivity(CreateTopicActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.topicList);
        AppTestSupport.waitFor(() -> list.getAdapter().getCount() > 0);
        String name = ((TopicModel) list.getAdapter().getItem(0)).name;
        shadowClick(list);
        assertEquals(name, storedTopics().get(0).name);
        AppTestSupport.waitFor(() -> savedOnServer(name) != null);
        assertEquals(1, savedOnServer(name).optInt("isSysWish"));
    }

    private static void shadowClick(ListView list) {
        list.performItemClick(null, 0, 0);
    }

    @Test
    public void emojiIsDroppedFromTheName() {
        CreateTopicActivity activity = Robolectric.buildActivity(CreateTopicActivity.class).setup().get();
        EditText input = activity.findViewById(R.id.create_topic_input);
        input.append("\uD83D\uDE00");
        assertEquals("", input.getText().toString());
        input.append("Art\uD83C\uDFA8");
        assertEquals("Art", input.getText().toString());
    }
}
