package com.belteza.timelock.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.belteza.timelock.business.topic.model.TopicModel;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TimelockDaoTest {

    @Test
    public void notifyQueryKeepsTopicsWithReminderOnAtThatRate() {
        TopicModel weekly = TopicTestData.addTopic("Weekly", true, 2, 7);
        TopicModel turnedOff = TopicTestData.addTopic("Off", true, 2, 7);
        TopicTestData.addTopic("Daily", true, 1, 1);
        TimelockDao dao = TopicTestData.open();
        dao.updateTopicNotify(turnedOff.id, false, "", "");
        List<TopicModel> due = dao.queryNotifyTopics("7");
        assertNull(dao.queryNotifyTopics("30"));
        dao.close();
        assertEquals(1, due.size());
        assertEquals(weekly.name, due.get(0).name);
        assertEquals(2, due.get(0).expireDay);
    }

    @Test
    public void publishQueryKeepsOnlyUnpublishedWishes() {
        TopicModel mixed = TopicTestData.addTopic("Mixed", false, 0, 0);
        TopicModel done = TopicTestData.addTopic("Done", false, 0, 0);
        TopicModel empty = TopicTestData.addTopic("Empty", false, 0, 0);
        String open = TopicTestData.addWish(mixed.id, "open", false);
        TopicTestData.addWish(mixed.id, "sent", true);
        TopicTestData.addWish(done.id, "sent too", true);
        TimelockDao dao = TopicTestData.open();
        List<TopicModel> toPublish = dao.queryAllTopics();
        List<TopicModel> all = dao.queryTopics(null);
        dao.close();
        assertEquals(1, toPublish.size());
        assertEquals(mixed.id, toPublish.get(0).id);
        assertEquals(1, toPublish.get(0).items.size());
        assertEquals(open, toPublish.get(0).items.get(0).id);
        // the full list has every topic, each with all its wishes
        assertEquals(3, all.size());
        assertEquals(2, all.get(0).items.size());
        assertEquals(0, all.get(2).items.size());
        assertEquals(empty.id, all.get(2).id);
    }
}
