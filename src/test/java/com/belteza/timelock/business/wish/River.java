package com.belteza.timelock.business.wish;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.belteza.timelock.api.ApiClient;
import com.belteza.timelock.application.MainApplication;
import com.belteza.timelock.business.screenlock.activity.LiveActivity;
import com.belteza.timelock.business.wish.model.WishRow;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/** For the river tests: seeds the stand-in server through the app's own calls, and reads lists. */
public final class River {

    private River() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static String me() {
        return MainApplication.getInstance().getUserData().uid;
    }

    public static String other() {
        return "river-user-" + System.nanoTime();
    }

    /** Publishes a wish as uid, through the call PublishWishActivity makes. */
    public static void publish(String uid, String topic, String content) throws JSONException {
        JSONObject wish = new JSONObject().put("uid", uid).put("content", content).put("sex", 2)
                .put("age", "30.5").put("starSign", 3).put("wishTitle", topic);
        assertTrue(ApiClient.getInstance(app()).sendWish(wish.toString()));
    }

    /** The newest wish of a topic, as WishListInTopicActivity asks for it. */
    public static WishRow wishIn(String topic) throws JSONException {
        JSONObject query = new JSONObject().put("wishTitle", topic).put("uid", me());
        return ApiClient.getInstance(app()).fetchWishList(query.toString()).wishes.get(0);
    }

    public static void support(String uid, WishRow wish) throws JSONException {
        JSONObject like = new JSONObject().put("uid", uid).put("wishId", wish.id).put("wishUid", wish.uid);
        assertTrue(ApiClient.getInstance(app()).sendSupport(like.toString()));
    }

    /** A reply from a Sagittarius (star sign 11). */
    public static void reply(String from, String to, WishRow wish, String text) throws JSONException {
        JSONObject reply = new JSONObject().put("fromUid", from).put("toUid", to).put("wishId", wish.id)
                .put("fromUserAge", 40).put("fromUserStarSign", 11).put("replyContent", text);
        assertTrue(ApiClient.getInstance(app()).sendComment(reply.toString()));
    }

    /**
     * The live screen the river asks about messages (LiveActivity.getInstance()). Only constructed
     * and set as the instance: its onCreate starts endless dot animations, after which the looper
     * never idles under Robolectric.
     */
    public static LiveActivity live() throws Exception {
        LiveActivity live = Robolectric.buildActivity(LiveActivity.class).get();
        Field instance = LiveActivity.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, live);
        return live;
    }

    /** Whether the app sent a broadcast with this action (and this extra value, when given). */
    public static boolean broadcast(String action, String key, String value) {
        for (Intent sent : shadowOf(app()).getBroadcastIntents()) {
            if (action.equals(sent.getAction()) && (key == null || value.equals(sent.getStringExtra(key)))) {
                return true;
            }
        }
        return false;
    }

    /** The items of that type (headers and footers left out). */
    public static <T> List<T> items(ListView list, Class<T> type) {
        List<T> items = new ArrayList<T>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (type.isInstance(item)) {
                items.add(type.cast(item));
            }
        }
        return items;
    }

    /** The first item of that type matching, or null. */
    public static <T> T first(ListView list, Class<T> type, Predicate<T> match) {
        return items(list, type).stream().filter(match).findFirst().orElse(null);
    }

    /** The row view the list's adapter makes for an item. */
    public static View row(ListView list, Object item) {
        return list.getAdapter().getView(position(list, item), null, list);
    }

    public static int position(ListView list, Object item) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == item) {
                return i;
            }
        }
        return -1;
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
