/*
 * Checks the river's topic page and the per-topic wish list. Two wishes published by one user
 * under a fresh topic name must appear as one TopicInfo row with a count of "2". Clicking that row
 * starts WishListInTopicActivity with the topic name as "pname", and that screen lists both wishes
 * newest first. Supporting the newest wish updates its count at once and posts to
 * /rest/pub/saveWishLike. Names built from System.nanoTime keep this data apart from other tests
 * on the shared server.
 */
package com.belteza.timelock.business.wish.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.belteza.timelock.AppTestSupport;
import com.belteza.timelock.business.wish.River;
import com.belteza.timelock.business.wish.activity.WishListInTopicActivity;
import com.belteza.timelock.business.wish.activity.WishRiverFragment;
import com.belteza.timelock.business.wish.model.TopicInfo;
import com.belteza.timelock.business.wish.model.WishRow;
import com.belteza.wishtime.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AllTopicFragmentTest {

    @BeforeClass
    public static void startServer() {
        AppTestSupport.server();
    }

    @Test
    public void listsTopicsWithCountsAndATopicListsItsWishesToSupport() throws Exception {
        final String topic = "Topic" + System.nanoTime();
        String author = River.other();
        River.publish(author, topic, topic + " first");
        River.publish(author, topic, topic + " second");
        // Sets the LiveActivity instance that the river reads, without running its onCreate.
        River.live();

        WishRiverFragment river = Robolectric.buildActivity(WishRiverFragment.class).setup().get();
        // Switch to the topics page before reading wish_list.
        river.findViewById(R.id.all_wish).performClick();
        final ListView topics = (ListView) river.findViewById(R.id.wish_list);
        // The topic list fills after a fetch and may hold topics from other tests, so the row is
        // found by name.
        AppTestSupport.waitFor(() -> River.first(topics, TopicInfo.class, t -> t.name.equals(topic)) != null);
        TopicInfo info = River.first(topics, TopicInfo.class, t -> t.name.equals(topic));
        View row = River.row(topics, info);
        assertEquals(river.getString(R.string.wish_in_topic_num, "2"), River.text(row, R.id.wishNum));

        // performItemClick passes the item's position, so the list's item click listener gets the
        // same arguments a real tap would give it.
        topics.performItemClick(row, River.position(topics, info), 0);
        Intent open = shadowOf(river).getNextStartedActivity();
        assertEquals(topic, open.getStringExtra("pname"));
        WishListInTopicActivity inTopic = Robolectric.buildActivity(WishListInTopicActivity.class, open).setup().get();
        final ListView wishes = (ListView) inTopic.findViewById(R.id.wish_list);
        AppTestSupport.waitFor(() -> wishes.getAdapter().getCount() == 2);
        final WishRow newest = (WishRow) wishes.getAdapter().getItem(0);
        // Newest first: "second" is at position 0, with the two-space prefix the list adds.
        assertEquals("  " + topic + " second", newest.content);

        River.row(wishes, newest).findViewById(R.id.support_ll).performClick();
        // A freshly made row already shows "1", before the post has reached the server.
        assertEquals("1", River.text(River.row(wishes, newest), R.id.support_count));
        // The like body must carry both the wish id and the author's uid.
        AppTestSupport.waitFor(() -> AppTestSupport.server().received("/rest/pub/saveWishLike").stream()
                .anyMatch(j -> j.optString("wishId").equals(newest.id) && j.optString("wishUid").equals(author)));
    }
}
