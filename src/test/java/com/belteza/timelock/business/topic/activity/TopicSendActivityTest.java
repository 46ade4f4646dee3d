/*
 * Drives the topic-picking flow end to end under Robolectric. It seeds three topics and their
 * wishes in the local store through TopicTestData, opens TopicSendActivity and clicks a topic row.
 * The intent that click starts is fed into PushWishListActivity, and clicking that screen's one
 * wish must start PublishWishActivity with the wish id and topic name. The counts expect wishes
 * added with true as the last argument to be left out, and a topic with only such wishes to be
 * left out as well.
 */
package com.belteza.timelock.business.topic.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.belteza.timelock.AppTestSupport;
import com.belteza.timelock.business.topic.model.TopicModel;
import com.belteza.timelock.business.wish.activity.PublishWishActivity;
import com.belteza.timelock.business.wish.activity.PushWishListActivity;
import com.belteza.timelock.database.TopicTestData;
import com.belteza.wishtime.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TopicSendActivityTest {

    @BeforeClass
    public static void startServer() {
        AppTestSupport.server();
    }

    @Test
    public void picksTopicThenOneOfItsUnpublishedWishes() {
        TopicModel first = TopicTestData.addTopic("Work", false, 0, 0);
        TopicTestData.addWish(first.id, "Ask for a raise", false);
        TopicModel second = TopicTestData.addTopic("Home", false, 0, 0);
        String paint = TopicTestData.addWish(second.id, "Paint the door", false);
        TopicTestData.addWish(second.id, "Fix the roof", true);
        TopicModel allSent = TopicTestData.addTopic("Sent", false, 0, 0);
        TopicTestData.addWish(allSent.id, "Sent already", true);

        TopicSendActivity topics = Robolectric.buildActivity(TopicSendActivity.class).setup().get();
        ListView topicList = topics.findViewById(R.id.topicList);
        // Two rows, "Work" and "Home"; "Sent" is expected to be missing because its only wish was
        // added with true.
        assertEquals(2, topicList.getAdapter().getCount());
        // Position 1 is expected to be "Home", so rows keep insertion order; the count covers only
        // "Paint the door", not the wish added with true.
        View row = topicList.getAdapter().getView(1, null, topicList);
        assertEquals("1 wishes", TopicTestData.text(row, R.id.wish_count));
        row.findViewById(R.id.item_layout).performClick();
        // The click starts an activity, which Robolectric records instead of launching, so the
        // intent is read here and reused to build the next screen.
        Intent pick = shadowOf(topics).getNextStartedActivity();
        assertEquals(second.id, pick.getStringExtra("id"));

        // Built from the captured intent, so PushWishListActivity receives the "id" extra exactly
        // as the topic list sent it.
        PushWishListActivity wishes = Robolectric.buildActivity(PushWishListActivity.class, pick).setup().get();
        ListView wishList = wishes.findViewById(R.id.wish_list);
        assertEquals(1, wishList.getAdapter().getCount());
        wishList.getAdapter().getView(0, null, wishList).findViewById(R.id.main_content).performClick();
        Intent publish = shadowOf(wishes).getNextStartedActivity();
        assertEquals(PublishWishActivity.class.getName(), publish.getComponent().getClassName());
        // The id that addWish returned must reach the publish intent, together with the topic name
        // taken from the TopicModel.
        assertEquals(paint, publish.getStringExtra("id"));
        assertEquals(second.name, publish.getStringExtra("topic"));
    }
}
