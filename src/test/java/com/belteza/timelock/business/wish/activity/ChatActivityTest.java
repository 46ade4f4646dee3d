/*
 * Tests ChatActivity, the screen for replying to another user's wish, against the server returned
 * by AppTestSupport.server(). A wish is published by another uid through River, and the chat is
 * opened with the extras it reads: "model", "touid", "fromuid" and "id". Replies are typed into
 * the EditText and sent with send_replay. The server's received(REPLIES) list records what was
 * posted, and it is shared by every test of the run. Each test therefore reads its size first and
 * compares counts relative to that. waitFor covers each answer that arrives after a network round
 * trip.
 */
package com.belteza.timelock.business.wish.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.belteza.timelock.AppTestSupport;
import com.belteza.timelock.business.wish.River;
import com.belteza.timelock.business.wish.model.WishItem;
import com.belteza.timelock.business.wish.model.WishRow;
import com.belteza.wishtime.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    /**
     * Path of the reply endpoint; received(REPLIES) yields the JSON bodies posted there, in
     * arrival order.
     */
    private static final String REPLIES = "/rest/pub/saveWishReply";

    @BeforeClass
    public static void startServer() {
        AppTestSupport.server();
    }

    /**
     * replyId goes into the "id" extra, which the first test expects to be broadcast under
     * "replayid" as soon as the chat opens.
     */
    private static ChatActivity open(WishRow wish, String replyId) {
        Intent intent = new Intent(River.app(), ChatActivity.class).putExtra("model", wish)
                .putExtra("touid", wish.uid).putExtra("fromuid", River.me()).putExtra("id", replyId);
        return Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
    }

    /** The reply input (rows of the thread reuse its id replay_content, so it is found by type). */
    private static EditText input(ChatActivity chat) {
        return River.find(chat.getWindow().getDecorView(), EditText.class);
    }

    private static void send(ChatActivity chat, String text) {
        input(chat).setText(text);
        chat.findViewById(R.id.send_replay).performClick();
    }

    @Test
    public void aSentReplyComesBackInTheThreadAndTheSameTextIsRefused() throws Exception {
        final String topic = "Chat" + System.nanoTime();
        River.publish(River.other(), topic, topic + " wish");
        WishRow wish = River.wishIn(topic);
        final ChatActivity chat = open(wish, "reply-" + topic);
        // Checked before any waiting, so the broadcast must already have been sent during setup.
        assertTrue(River.broadcast("com.timecycle.screen.remove.replay", "replayid", "reply-" + topic));
        // wish_content is filled once the wish loads, in the form "#" + topic + "#  " + content;
        // for topic Chat5 that is "#Chat5#  Chat5 wish".
        AppTestSupport.waitFor(() -> River.text(chat.getWindow().getDecorView(), R.id.wish_content)
                .equals("#" + topic + "#  " + topic + " wish"));
        assertEquals(View.VISIBLE, chat.findViewById(R.id.chat_content).getVisibility());
        // a second tap on support neither counts nor sends again
        chat.findViewById(R.id.support).performClick();
        chat.findViewById(R.id.support).performClick();
        // Two clicks but a count of "1": the second click must neither add to the count nor post
        // again.
        assertEquals("1", River.text(chat.getWindow().getDecorView(), R.id.support_count));

        // Baseline count of replies the shared server has received from every test so far.
        int sent = AppTestSupport.server().received(REPLIES).size();
        // Whitespace-only text must never reach the server, so the count is unchanged.
        send(chat, "   ");
        assertEquals(sent, AppTestSupport.server().received(REPLIES).size());
        send(chat, "hi " + topic);
        final ListView thread = (ListView) chat.findViewById(R.id.replay_list);
        // The thread fills only after the server accepts the reply, and its single item must be
        // the text just sent.
        AppTestSupport.waitFor(() -> thread.getAdapter().getCount() == 1
                && ((WishItem) thread.getAdapter().getItem(0)).content.equals("hi " + topic));
        assertEquals("", input(chat).getText().toString());
        // The body at index sent is the one from this send, and its toUid must be the wish author
        // passed as "touid".
        assertEquals(wish.uid, AppTestSupport.server().received(REPLIES).get(sent).optString("toUid"));

        send(chat, "hi " + topic);
        // The same text a second time is refused on the device with the content_repeat toast, so
        // the server count stays at sent + 1.
        assertEquals(chat.getString(R.string.content_repeat), ShadowToast.getTextOfLatestToast());
        assertEquals(sent + 1, AppTestSupport.server().received(REPLIES).size());
    }

    @Test
    public void aRefusedReplyShowsSendErrorAndMayBeSentAgain() throws Exception {
        // A wish with a fresh id the server has never stored, so posting a reply to it is expected
        // to fail.
        WishRow gone = new WishRow();
        gone.id = "gone-" + System.nanoTime();
        gone.uid = River.other();
        // A null reply id opens the chat with no existing reply to point at.
        final ChatActivity chat = open(gone, null);
        final int sent = AppTestSupport.server().received(REPLIES).size();

        send(chat, "anyone there?");
        AppTestSupport.waitFor(() -> chat.getString(R.string.send_error).equals(ShadowToast.getTextOfLatestToast()));
        send(chat, "anyone there?");
        // Both posts arrive (sent + 2) although the text is the same: after a failed send the
        // repeat check must not block that text.
        AppTestSupport.waitFor(() -> AppTestSupport.server().received(REPLIES).size() == sent + 2);
    }
}
