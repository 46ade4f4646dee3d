/*
 * Opens the wish river screen after another user has published one wish and one live message is
 * pending, then checks its three-page pager. The pager opens on the middle page, which holds the
 * wish list, and the all_wish and message_box tabs scroll it to the first and third pages. The
 * right bar button starts TopicSendActivity.
 */
package com.belteza.timelock.business.wish.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.belteza.timelock.AppTestSupport;
import com.belteza.timelock.business.topic.activity.TopicSendActivity;
import com.belteza.timelock.business.wish.River;
import com.belteza.timelock.business.wish.fragment.NoScrollViewPager;
import com.belteza.timelock.business.wish.model.WishRow;
import com.belteza.timelock.view.NavigationBar;
import com.belteza.timelock.view.xlist.XListView;
import com.belteza.wishtime.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WishRiverFragmentTest {

    @BeforeClass
    public static void startServer() {
        AppTestSupport.server();
    }

    @Test
    public void opensOnTheWishesPageWithThePublishedWishAndTabsTurnThePages() throws Exception {
        String content = "river wish " + System.nanoTime();
        River.publish(River.other(), "River", content);
        // A message queued on the LiveActivity instance is what makes new_msg visible when the
        // river opens.
        River.live().liveMessages.add("1");

        WishRiverFragment river = Robolectric.buildActivity(WishRiverFragment.class).setup().get();
        assertEquals(View.VISIBLE, river.findViewById(R.id.new_msg).getVisibility());
        final NoScrollViewPager pager = (NoScrollViewPager) river.findViewById(R.id.third_vp);
        // Scroll offsets are multiples of the pager width, which is known only after layout.
        AppTestSupport.waitFor(() -> pager.getWidth() > 0);
        // scrollX equal to one width means page index 1 is showing.
        assertEquals(pager.getWidth(), pager.getScrollX());
        final XListView wishes = River.find(pager, XListView.class);
        // The list shows wish content with two leading spaces.
        AppTestSupport.waitFor(() -> River.first(wishes, WishRow.class, w -> w.content.equals("  " + content)) != null);

        TextView topics = (TextView) river.findViewById(R.id.all_wish);
        topics.performClick();
        assertEquals(0, pager.getScrollX());
        // The selected tab takes the pager_selected color.
        assertEquals(river.getResources().getColor(R.color.pager_selected), topics.getCurrentTextColor());
        river.findViewById(R.id.message_box).performClick();
        // Page index 2 sits at twice the width.
        assertEquals(2 * pager.getWidth(), pager.getScrollX());

        ((NavigationBar) river.findViewById(R.id.title_bar)).getRightBtn().performClick();
        assertEquals(TopicSendActivity.class.getName(),
                shadowOf(river).getNextStartedActivity().getComponent().getClassName());
    }
}
