package com.belteza.timelock.business.wish.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.belteza.timelock.AppTestSupport;
import com.belteza.timelock.business.topic.model.TopicModel;
import com.belteza.timelock.database.TopicTestData;
import com.belteza.wishtime.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EditWishActivityTest {

    @BeforeClass
    public static void startServer() {
        AppTestSupport.server();
    }

    private static int edit(String wishId, String content, String newContent) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditWishActivity.class)
                .putExtra("id", wishId).putExtra("content", content);
        EditWishActivity activity = Robolectric.buildActivity(EditWishActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.wish_content)).setText(newContent);
        TopicTestData.rightButton(activity).performClick();
        return shadowOf(activity).getResultCode();
    }

    @Test
    public void changedTextIsSavedAndEmptiedTextDeletesTheWish() {
        TopicModel topic = TopicTestData.addTopic("Garden", false, 0, 0);
        String kept = TopicTestData.addWish(topic.id, "Plant a tree", false);
        String dropped = TopicTestData.addWish(topic.id, "Grow beans", false);
        assertEquals(Activity.RESULT_CANCELED, edit(kept, "Plant a tree", "Plant a tree "));
        assertEquals(Activity.RESULT_OK, edit(kept, "Plant a tree", "Plant two trees"));
        assertEquals(Activity.RESULT_OK, edit(dropped, "Grow beans", "  "));
        TopicModel stored = TopicTestData.stored(topic.id);
        assertEquals(1, stored.items.size());
        assertEquals("Plant two trees", stored.items.get(0).content);
    }
}
