/*
 * Checks that queryNotifyTopics returns only topics whose reminder is on and whose notifyDays
 * equals the given rate. It gives null when nothing matches.
 */
package com.belteza.timelock.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.belteza.timelock.AppTestSupport;
import com.belteza.timelock.business.topic.model.TopicModel;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TimelockDaoTest {

    @BeforeClass
    public static void startServer() {
        AppTestSupport.server();
    }

    @Test
    public void notifyQueryKeepsTopicsWithReminderOnAtThatRate() {
        // The arguments are name, notify, expireDay and notifyDays. Weekly and Off are identical
        // until Off's reminder is turned off below.
        TopicModel weekly = TopicTestData.addTopic("Weekly", true, 2, 7);
        TopicModel turnedOff = TopicTestData.addTopic("Off", true, 2, 7);
        TopicTestData.addTopic("Daily", true, 1, 1);
        TimelockDao dao = TopicTestData.open();
        dao.updateTopicNotify(turnedOff.id, false, "", "");
        List<TopicModel> due = dao.queryNotifyTopics("7");
        // A rate with no matching topic gives null, not an empty list.
        assertNull(dao.queryNotifyTopics("30"));
        dao.close();
        assertEquals(1, due.size());
        // Stored names carry a counter suffix, so the check compares against the returned model's
        // name.
        assertEquals(weekly.name, due.get(0).name);
        assertEquals(2, due.get(0).expireDay);
    }
}
