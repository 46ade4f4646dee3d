package com.belteza.timelock.database;

import com.belteza.timelock.business.topic.model.TopicModel;
import com.belteza.timelock.business.wish.model.WishRow;

import org.robolectric.RuntimeEnvironment;

/** Topics and wishes stored straight through TimelockDao, with unique ids and names. */
public final class TopicTestData {
    private static int count;

    private TopicTestData() {
    }

    public static TimelockDao open() {
        TimelockDao dao = new TimelockDao(RuntimeEnvironment.getApplication());
        dao.getDatabase();
        return dao;
    }

    /** Stores a topic; the name gets a unique suffix. Returns the topic as stored. */
    public static TopicModel addTopic(String name, boolean notify, int expireDay, int notifyDays) {
        TopicModel t = new TopicModel();
        t.id = "topic-" + (++count) + "-" + System.nanoTime();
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
        w.wishAge = "30";
        w.published = published;
        TimelockDao dao = open();
        dao.insertWish(w);
        dao.close();
        return w.id;
    }
}
