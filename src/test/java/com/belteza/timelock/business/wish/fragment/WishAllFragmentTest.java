/*
 * Runs the wish river screen end to end with Robolectric against the server started through
 * AppTestSupport. The test publishes twelve wishes under a fresh topic and loads the first page.
 * It then pages older wishes through the footer, pulls down to fetch a newer wish, supports that
 * wish and taps it to open a chat. Each step waits on the list contents or on the server's
 * received bodies, because the loads finish asynchronously.
 */
package com.belteza.timelock.business.wish.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.belteza.timelock.AppTestSupport;
import com.belteza.timelock.business.wish.River;
import com.belteza.timelock.business.wish.activity.ChatActivity;
import com.belteza.timelock.business.wish.activity.WishRiverFragment;
import com.belteza.timelock.business.wish.model.WishRow;
import com.belteza.timelock.view.xlist.XListView;
import com.belteza.wishtime.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


@RunWith(RobolectricTestRunner.class)
public class WishAllFragmentTest {

    @BeforeClass
    public static void startServer() {
        AppTestSupport.server();
    }

    private static boolean shows(XListView list, String content) {
        // Rows store content with two leading spaces (the parser test turns "c" into "  c"), so
        // the lookup adds them. Using equals keeps "<topic> 1" from matching "<topic> 11".
        return River.first(list, WishRow.class, w -> w.content.equals("  " + content)) != null;
    }

    @Test
    public void pagesOlderWishesRefreshesSupportsAndOpensTheChat() throws Exception {
        // The nanoTime suffix keeps these wishes apart from any published earlier, so only the
        // twelve below can match.
        final String topic = "Paged" + System.nanoTime();
        String author = River.other();
        // Publishes "<topic> 0" through "<topic> 11" as another user, so "11" is the newest.
        for (int i = 0; i < 12; i++) {
            River.publish(author, topic, topic + " " + i);
        }
        River.live();
        WishRiverFragment river = Robolectric.buildActivity(WishRiverFragment.class).setup().get();
        final XListView list = River.find(river.findViewById(R.id.third_vp), XListView.class);
        // The first page must show the newest wish but stop before wish 1, so that paging has
        // something left to fetch.
        AppTestSupport.waitFor(() -> shows(list, topic + " 11"));
        assertFalse(shows(list, topic + " 1"));

        // pull up: the "load more" footer asks for the wishes older than the last one shown
        ViewGroup footer = (ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        // The footer is the adapter's last item, and its first child takes the click that asks for
        // the older page.
        footer.getChildAt(0).performClick();
        AppTestSupport.waitFor(() -> shows(list, topic + " 1"));

        // pull down: a newer wish comes in on top
        River.publish(author, topic, topic + " new");
        // All three events share down time t, so the list reads them as one gesture: press at y
        // 10, drag 390 pixels down, then release.
        long t = SystemClock.uptimeMillis();
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, 400, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10, 400, 0));
        AppTestSupport.waitFor(() -> River.items(list, WishRow.class).get(0).content.equals("  " + topic + " new"));

        final WishRow wish = River.items(list, WishRow.class).get(0);
        River.row(list, wish).findViewById(R.id.support_ll).performClick();
        // The count reads "1" straight after the click, so the row updates locally. The wait below
        // then checks that the saveWishLike body carries this wish id and the current user's uid.
        assertEquals("1", River.text(River.row(list, wish), R.id.support_count));
        AppTestSupport.waitFor(() -> AppTestSupport.server().received("/rest/pub/saveWishLike").stream()
                .anyMatch(j -> j.optString("wishId").equals(wish.id) && j.optString("uid").equals(River.me())));

        River.row(list, wish).findViewById(R.id.sll_main).performClick();
        // Tapping the row body should start ChatActivity addressed to the author, with the tapped
        // WishRow serialized under "model".
        Intent chat = shadowOf(river).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(author, chat.getStringExtra("touid"));
        assertEquals(wish.id, ((WishRow) chat.getSerializableExtra("model")).id);
    }
}
