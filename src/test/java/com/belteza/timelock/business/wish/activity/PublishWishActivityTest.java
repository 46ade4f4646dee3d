/*
 * Tests PublishWishActivity's form. While the user's gender is unset, it first asks for a gender
 * and hides the publish button. Once a gender is chosen, it shows the audience filters: a gender,
 * the col_ star sign checkboxes and an age range on a double seek bar. Publishing posts the
 * choices to /rest/pub/publishWish, sets RESULT_OK and finishes. Afterwards the local store holds
 * no unpublished wish for the topic.
 */
package com.belteza.timelock.business.wish.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;

import com.belteza.timelock.AppTestSupport;
import com.belteza.timelock.application.MainApplication;
import com.belteza.timelock.business.topic.model.TopicModel;
import com.belteza.timelock.database.TimelockDao;
import com.belteza.timelock.database.TopicTestData;
import com.belteza.wishtime.R;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PublishWishActivityTest {

    @BeforeClass
    public static void startServer() {
        AppTestSupport.server();
    }

    @Test
    public void asksGenderThenPublishesWithFiltersAndMarksWishPublished() {
        // Gender 0 is the state in which the form asks for a gender before anything else.
        MainApplication.getInstance().userData.gender = 0;
        TopicModel topic = TopicTestData.addTopic("Sea", false, 0, 0);
        String wishId = TopicTestData.addWish(topic.id, "Learn to swim", false);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PublishWishActivity.class)
                .putExtra("id", wishId).putExtra("topic", topic.name).putExtra("content", "Learn to swim");
        PublishWishActivity activity = Robolectric.buildActivity(PublishWishActivity.class, intent).setup().get();
        View publish = TopicTestData.rightButton(activity);
        // gender_unknow is shown and the publish button stays hidden until a gender is picked.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.gender_unknow).getVisibility());
        assertEquals(View.GONE, publish.getVisibility());
        // Choosing female here is what the posted body reports as sex 2.
        activity.findViewById(R.id.my_gender_female).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.gender_know).getVisibility());
        assertEquals(View.VISIBLE, publish.getVisibility());

        activity.findViewById(R.id.male_check).performClick();
        // male_check sets the audience filter, shown as "Male" and sent as filterSex 1.
        assertEquals("Male", TopicTestData.text(activity, R.id.send_gender_result));
        ((CheckBox) activity.findViewById(R.id.col_1)).setChecked(false);
        // the lower age thumb dragged to the start of the bar
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View ages = activity.findViewById(R.id.double_seek_bar);
        // Only down and up at x 0, with no move in between, so the thumb position comes from the
        // press alone; the body then carries filterMinAge 0.
        ages.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 10, 0));
        ages.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 10, 0));

        publish.performClick();
        // The activity finishes only after the server answers, so the test waits for it.
        AppTestSupport.waitFor(() -> activity.isFinishing());
        JSONObject body = TopicTestData.received("/rest/pub/publishWish", "userWishId", wishId);
        assertEquals(2, body.optInt("sex"));
        assertEquals(1, body.optInt("filterSex"));
        // With col_1 unchecked, eleven star signs remain, sent as the comma-joined values 1 to 11.
        assertEquals("1,2,3,4,5,6,7,8,9,10,11", body.optString("filterStarSign"));
        assertEquals(0, body.optInt("filterMinAge"));
        assertEquals(48, body.optInt("filterMaxAge"));
        assertEquals(topic.name, body.optString("wishTitle"));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        TimelockDao dao = TopicTestData.open();
        // Null, not an empty list, once the topic's only unpublished wish has been published.
        assertNull(dao.queryUnpublishedWishes(topic.id));
        dao.close();
    }
}
