/*
 * Follows another user's support and reply on the current user's wish through the river's message
 * page. The data is seeded through River, and the reply's server id is looked up through
 * WishService. LiveActivity's liveMessages and replayIds are then filled so the page marks the new
 * items. The reply row starts a chat with the reply id, the sender and the wish. The support item
 * opens GetSupportActivity, whose row opens MyWishChatActivity showing that same reply thread. The
 * second test checks GetSupportActivity's bar button width at xhdpi and HintView's switch from
 * NO_DATA to LOADING.
 */
package com.belteza.timelock.business.wish.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.belteza.timelock.AppTestSupport;
import com.belteza.timelock.business.screenlock.activity.LiveActivity;
import com.belteza.timelock.business.wish.River;
import com.belteza.timelock.business.wish.activity.GetSupportActivity;
import com.belteza.timelock.business.wish.activity.MyWishChatActivity;
import com.belteza.timelock.business.wish.activity.WishRiverFragment;
import com.belteza.timelock.business.wish.model.WishDetail;
import com.belteza.timelock.business.wish.model.WishItem;
import com.belteza.timelock.business.wish.model.WishRow;
import com.belteza.timelock.business.wish.service.WishService;
import com.belteza.timelock.view.HintView;
import com.belteza.timelock.view.NavigationBar;
import com.belteza.wishtime.R;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class ReplyListFragmentTest {

    @BeforeClass
    public static void startServer() {
        AppTestSupport.server();
    }

    @Test
    public void anotherUsersReplyAndSupportReachTheAuthorsMessagePages() throws Exception {
        String topic = "Mine" + System.nanoTime(), text = "hello " + topic;
        String other = River.other();
        River.publish(River.me(), topic, topic + " wish");
        final WishRow mine = River.wishIn(topic);
        River.support(other, mine);
        River.reply(other, River.me(), mine, text);
        // The server assigns the reply id, so it is found among the user's replies by its unique
        // text.
        String replyId = new WishService(River.app()).fetchReplies(new JSONObject().put("uid", River.me()).toString())
                .stream().filter(r -> r.content.equals(text)).findFirst().get().id;
        LiveActivity live = River.live();
        live.liveMessages.add("1");
        // Listing the id in replayIds is what makes this reply's row show new_msg_dot.
        live.replayIds.add(replyId);

        WishRiverFragment river = Robolectric.buildActivity(WishRiverFragment.class).setup().get();
        river.findViewById(R.id.message_box).performClick();
        // support_dot is visible because a support arrived for one of the user's wishes.
        assertEquals(View.VISIBLE, river.findViewById(R.id.support_dot).getVisibility());
        final ListView replies = (ListView) river.findViewById(R.id.chat_list);
        AppTestSupport.waitFor(() -> River.first(replies, WishItem.class, r -> r.content.equals(text)) != null);
        WishItem reply = River.first(replies, WishItem.class, r -> r.content.equals(text));
        View row = River.row(replies, reply);
        assertEquals(View.VISIBLE, row.findViewById(R.id.new_msg_dot).getVisibility());

        replies.performItemClick(row, River.position(replies, reply), 0);
        // The chat is started from the application context, so its intent is read from the
        // application's shadow and not from the activity's.
        Intent chat = shadowOf(River.app()).getNextStartedActivity();
        assertEquals(replyId, chat.getStringExtra("id"));
        // fromuid is the replier, the user the author answers.
        assertEquals(other, chat.getStringExtra("fromuid"));
        assertEquals(mine.id, ((WishRow) chat.getSerializableExtra("model")).id);

        river.findViewById(R.id.support_item).performClick();
        Intent got = shadowOf(River.app()).getNextStartedActivity();
        GetSupportActivity supports = Robolectric.buildActivity(GetSupportActivity.class, got).setup().get();
        final ListView supportList = (ListView) supports.findViewById(R.id.support_list);
        AppTestSupport.waitFor(() -> River.first(supportList, WishDetail.class, s -> s.wishId.equals(mine.id)) != null);
        // Opening the supports page sends the clear-support broadcast; no extra is checked.
        assertTrue(River.broadcast("com.timecycle.screen.clear.support", null, null));
        WishDetail support = River.first(supportList, WishDetail.class, s -> s.wishId.equals(mine.id));
        River.row(supportList, support).findViewById(R.id.sll_main).performClick();

        Intent open = shadowOf(supports).getNextStartedActivity();
        MyWishChatActivity myWish = Robolectric.buildActivity(MyWishChatActivity.class, open).setup().get();
        final ListView thread = (ListView) myWish.findViewById(R.id.replay_list);
        // The thread holds exactly the one reply seeded above.
        AppTestSupport.waitFor(() -> thread.getAdapter().getCount() == 1
                && ((WishItem) thread.getAdapter().getItem(0)).content.equals(text));
    }

    /** On the supports page the bar's buttons take the density once; loading cancels a pending empty hint. */
    @Test
    @Config(qualifiers = "xhdpi")
    public void barButtonsTakeTheDensityOnceAndLoadingCancelsAPendingEmptyHint() {
        GetSupportActivity supports = Robolectric.buildActivity(GetSupportActivity.class).setup().get();
        // At xhdpi the density is 2, so 32 px means the width was scaled once; a second scaling
        // would have doubled it to 64.
        assertEquals(32, ((NavigationBar) supports.findViewById(R.id.title_bar)).getLeftBtn().getMeasuredWidth());
        HintView hint = new HintView(supports);
        hint.setState(HintView.HintState.NO_DATA);
        // LOADING set right after NO_DATA must cancel the pending empty hint; 200 ms of idling
        // gives that hint time to appear if it was not cancelled.
        hint.setState(HintView.HintState.LOADING);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(supports.getString(R.string.loadding), River.text(hint, R.id.errorMessage));
    }
}
