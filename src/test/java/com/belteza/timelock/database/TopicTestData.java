/*
 * Writes topics and wishes through a fresh TimelockDao for each call and closes it afterwards. It
 * also reads back what the server received and the text shown in views.
 */
package com.belteza.timelock.database;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.belteza.timelock.AppTestSupport;
import com.belteza.timelock.business.topic.model.TopicModel;
import com.belteza.timelock.business.wish.model.WishRow;
import com.belteza.timelock.view.NavigationBar;
import com.belteza.wishtime.R;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/** Topics and wishes stored through TimelockDao with unique ids and names, and view look-ups. */
public final class TopicTestData {
    /**
     * A shared counter, raised by every addTopic and addWish call and never reset. It is combined
     * with nanoTime in ids.
     */
    private static int count;

    private TopicTestData() {
    }

    /**
     * getDatabase is called before returning, and the caller must close the DAO.
     */
    public static TimelockDao open() {
        TimelockDao dao = new TimelockDao(RuntimeEnvironment.getApplication());
        dao.getDatabase();
        return dao;
    }

    /** Stores a topic; the name gets a unique suffix. */
    public static TopicModel addTopic(String name, boolean notify, int expireDay, int notifyDays) {
        TopicModel t = new TopicModel();
        t.id = "topic-" + (++count) + "-" + System.nanoTime();
        // The counter value just taken becomes the suffix, so the third stored item named "Weekly"
        // is stored as "Weekly 3".
        t.name = name + " " + count;
        t.notify = notify;
        t.expireDay = expireDay;
        t.notifyDays = notifyDays;
        TimelockDao dao = open();
        dao.insertTopic(t);
        dao.close();
        return t;
    }

    public static String addWish(String topicId, String content, boolean published) {
        WishRow w = new WishRow();
        w.id = "wish-" + (++count) + "-" + System.nanoTime();
        w.pid = topicId;
        w.content = content;
        // Every test wish gets the same age, "30".
        w.wishAge = "30";
        w.published = published;
        TimelockDao dao = open();
        dao.insertWish(w);
        dao.close();
        return w.id;
    }

    public static TopicModel stored(String topicId) {
        TimelockDao dao = open();
        // Takes the first row for the id, so the topic must already be stored.
        TopicModel topic = dao.queryTopics(topicId).get(0);
        dao.close();
        return topic;
    }

    /** A body the stand-in server got on path whose key holds value, or null. */
    public static JSONObject received(String path, String key, String value) {
        // Walks the bodies in the order received and returns the first match. value must not be
        // null, because equals is called on it.
        for (JSONObject body : AppTestSupport.server().received(path)) {
            if (value.equals(body.optString(key))) {
                return body;
            }
        }
        return null;
    }

    public static String text(View root, int id) {
        // Throws ClassCastException if the view with this id is not a TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity activity, int id) {
        // Searches the whole window, including the title bar.
        return text(activity.getWindow().getDecorView(), id);
    }

    public static View rightButton(Activity activity) {
        return ((NavigationBar) activity.findViewById(R.id.title_bar)).getRightBtn();
    }
}
