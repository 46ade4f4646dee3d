/*
 * Client for the wish endpoints. Each call sends a parameter string to a WishApi URL through
 * HttpUtil.request and parses the JSON reply into model objects. Replies carry a code field, where
 * 1 means success, and a data field, which is read with opt getters. The last reply list, the last
 * topic list and a paged wish list built up by loadWishes are kept in fields. The has/get methods
 * only read those fields, so they show whatever the earlier fetch calls stored. JSON errors are
 * logged and turned into null or partly filled results instead of being rethrown.
 */
package com.belteza.timelock.business.wish.service;

import android.content.Context;

import com.belteza.timelock.base.ToggleState;
import com.belteza.timelock.business.wish.model.TopicInfo;
import com.belteza.timelock.business.wish.model.WishItem;
import com.belteza.timelock.business.wish.model.WishPost;
import com.belteza.timelock.business.wish.model.WishRow;
import com.belteza.timelock.net.HttpUtil;
import com.belteza.timelock.api.WishApi;
import com.belteza.timelock.base.BaseRequest;
import com.belteza.timelock.util.AppUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WishService extends BaseRequest {
    /**
     * Used only to get the language value that fetchTopics sends.
     */
    Context context;

    WishList detailCache = null;
    /**
     * Set by every fetchReplies call, including to null, and read by getReplies and hasReplies.
     */
    List<WishItem> replies = null;

    /**
     * Pages of wishes gathered by loadWishes. It is read by getWishList and hasWishList.
     */
    WishList wishListCache = null;
    /**
     * Holds the last parsed fetchTopics result, which is null if that parse failed.
     */
    List<TopicInfo> topics = null;

    public WishService(Context context) {
        this.context = context;
    }

    /**
     * The server response is discarded, and this always returns an empty string, as updateUserWish
     * does too.
     */
    public String saveUserWish(String params) {
        HttpUtil.request(WishApi.getSaveUserWishUrl(), params);
        return "";
    }

    public String updateUserWish(String params) {
        HttpUtil.request(WishApi.getUpdateUserWishUrl(), params);
        return "";
    }

    public List<WishPost> fetchWishPosts(String params) {
        String response = HttpUtil.request(WishApi.getQueryWishLikeUrl(), params);
        return parseWishPosts(response);
    }

    /**
     * An inner (non-static) class, so instances need an enclosing WishService. sendTime holds the
     * sendDate of the last row of the page it came from.
     */
    public class WishList extends ToggleState {
        public List<WishRow> wishes = new ArrayList<>();
        public long sendTime = 0;
    }

    /**
     * replies stays null when the reply array is empty.
     */
    public class WishDetail {
        public WishRow wish = null;
        public List<WishItem> replies = null;
    }

    public List<WishItem> getReplies() {
        return replies;
    }

    /**
     * Uses the same endpoint as loadWishes but leaves wishListCache untouched.
     */
    public WishList fetchWishes(String params) {
        String response = HttpUtil.request(WishApi.getQueryWishUrl(), params);
        return parseWishList(response);
    }

    // refresh replaces the cached list, otherwise the new page is appended to it
    public WishList loadWishes(String params, boolean refresh) {
        String response = HttpUtil.request(WishApi.getQueryWishUrl(), params);
        WishList wishList = parseWishList(response);
        // parseWishList gives null for an empty response or an empty data array. The cache is then
        // returned unchanged, and it may still be null.
        if (wishList == null) {
            return wishListCache;
        }
        // A reply whose code is not 1 parses to an empty, non-null list. On refresh it therefore
        // empties the cache, and otherwise it only overwrites sendTime with 0.
        if (refresh) {
            // Refresh builds a new object, so callers holding the previous list keep its old
            // contents.
            wishListCache = new WishList();
            wishListCache.sendTime = wishList.sendTime;
            wishListCache.wishes.clear();
            wishListCache.wishes.addAll(wishList.wishes);
        } else if (wishListCache != null) {
            wishListCache.sendTime = wishList.sendTime;
            wishListCache.wishes.addAll(wishList.wishes);
        } else {
            // The first non-refresh load adopts the parsed object itself as the cache.
            wishListCache = wishList;
        }
        return wishListCache;
    }

    public WishList fetchRandomWishes(String params) {
        String response = HttpUtil.request(WishApi.getRandomWishUrl(), params);
        return parseWishList(response);
    }

    public WishDetail fetchWishDetail(String params) {
        String response = HttpUtil.request(WishApi.getQuerySingleWishReplyUrl(), params);
        return parseWishDetail(response);
    }

    public boolean submitWish(String params) {
        String response = HttpUtil.request(WishApi.getPublishWishUrl(), params);
        // Success here requires code == 1 through isSuccess, while sendLike and sendReply use the
        // inherited isValidResponse check.
        return isSuccess(response);
    }

    public List<WishItem> fetchReplies(String params) {
        String response = HttpUtil.request(WishApi.getQueryWishReplyUrl(), params);
        replies = parseReplies(response);
        return replies;
    }

    public boolean sendLike(String params) {
        String response = HttpUtil.request(WishApi.getSaveWishLikeUrl(), params);
        return isValidResponse(response);
    }

    public boolean sendReply(String params) {
        String response = HttpUtil.request(WishApi.getSaveWishReplyUrl(), params);
        return isValidResponse(response);
    }

    public List<TopicInfo> fetchTopics() {
        try {
            JSONObject param = new JSONObject();
            // The request body is a JSON object whose timeZone key carries the value from
            // AppUtils.getLanguage.
            param.put("timeZone", AppUtils.getLanguage(context));
            String response = HttpUtil.request(WishApi.getPubWishTitleUrl(), param.toString());
            topics = parseTopics(response);
            return topics;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public boolean hasTopics() {
        return topics != null && !topics.isEmpty();
    }

    public List<TopicInfo> getTopics() {
        return topics;
    }

    public boolean hasWishList() {
        return wishListCache != null && !wishListCache.wishes.isEmpty();
    }

    public boolean hasReplies() {
        return replies != null && !replies.isEmpty();
    }

    public WishList getWishList() {
        return wishListCache;
    }

    /**
     * Null, empty or non-JSON input gives false. A missing code makes optInt return 0, which also
     * gives false.
     */
    public boolean isSuccess(String response) {
        if (response == null || response.isEmpty()) {
            return false;
        }
        try {
            JSONObject responseObj = new JSONObject(response);
            final int code = responseObj.optInt("code");
            return code == 1;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    private List<TopicInfo> parseTopics(String response) {
        if (!isValidResponse(response)) {
            return null;
        }
        try {
            JSONObject responseObj = new JSONObject(response);
            JSONArray data = responseObj.optJSONArray("data");
            List<TopicInfo> topics = new ArrayList<>();
            for (int i = 0; i < data.length(); i++) {
                TopicInfo topic = new TopicInfo();
                // Each element is cast to JSONObject, and wishNum is kept as a string.
                topic.name = ((JSONObject) data.get(i)).optString("name");
                topic.wishCount = ((JSONObject) data.get(i)).optString("wishNum");
                topics.add(topic);
            }
            return topics;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    private WishList parseWishList(String response) {
        if (response == null || response.isEmpty()) {
            return null;
        }
        WishList wishList = null;
        try {
            wishList = new WishList();
            JSONObject responseObj = new JSONObject(response);
            final int code = responseObj.optInt("code");
            // A code other than 1 returns an empty, non-null list, while an empty data array
            // returns null. loadWishes treats these two cases differently.
            if (code != 1) {
                return wishList;
            }
            JSONArray wishArray = responseObj.optJSONArray("data");
            if (wishArray.length() > 0) {
                for (int i = 0; i < wishArray.length(); i++) {
                    JSONObject row = wishArray.optJSONObject(i);
                    WishRow wishRow = new WishRow();
                    wishRow.pid = row.optString("pid");
                    // Model fields are filled from JSON keys with different names; for example,
                    // isLike sets supported. Keep the pairings as they are when editing.
                    wishRow.supported = row.optInt("isLike") == 1;
                    wishRow.id = row.optString("id");
                    wishRow.uid = row.optString("uid");
                    // Content is prefixed with two spaces, as in parseWishDetail and
                    // parseWishPosts.
                    wishRow.content = "  " + row.optString("content");
                    wishRow.supportCount = row.optInt("likeNum");
                    wishRow.wishAge = row.optString("age");
                    wishRow.gender = row.optInt("sex");
                    wishRow.topic = row.optString("wishTitle");
                    wishRow.canChat = row.optInt("isComment") == 1;
                    wishList.wishes.add(wishRow);
                    // Only the last row's sendDate is kept, so sendTime reflects the final element
                    // of the page.
                    if (i == wishArray.length() - 1) {
                        wishList.sendTime = row.optLong("sendDate");
                    }
                }
            } else {
                return null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // On an error the rows parsed so far are returned, and the list is marked with
            // setChecked(true).
            wishList.setChecked(true);
        } catch (Exception e) {
            e.printStackTrace();
            wishList.setChecked(true);
        }
        return wishList;
    }

    private WishDetail parseWishDetail(String response) {
        if (response == null || response.isEmpty()) {
            return null;
        }
        WishDetail detail = null;
        try {
            JSONObject responseObj = new JSONObject(response);
            final int code = responseObj.optInt("code");
            // A code other than 1 returns null, unlike parseWishList's empty list.
            if (code != 1) {
                return null;
            }
            detail = new WishDetail();

            JSONObject data = new JSONObject();
            JSONObject wishJson = responseObj.optJSONObject("data").optJSONObject("wish");
            WishRow wish = new WishRow();
            wish.pid = wishJson.optString("pid");
            wish.supported = wishJson.optInt("isLike") == 1;
            wish.id = wishJson.optString("id");
            wish.uid = wishJson.optString("uid");
            wish.content = "  " + wishJson.optString("content");
            wish.supportCount = wishJson.optInt("likeNum");
            wish.wishAge = wishJson.optString("age");
            wish.gender = wishJson.optInt("sex");
            wish.topic = wishJson.optString("wishTitle");
            wish.canChat = wishJson.optInt("isComment") == 1;
            detail.wish = wish;

            // Replies parsed here fill fewer fields than parseReplies does: toUid, fromUid and id
            // are left unset.
            JSONArray repliesArr = responseObj.optJSONObject("data").optJSONArray("replay");
            if (repliesArr.length() > 0) {
                List<WishItem> items = new ArrayList<>();
                for (int i = 0; i < repliesArr.length(); i++) {
                    WishItem item = new WishItem();
                    JSONObject replyJson = repliesArr.optJSONObject(i);
                    item.fromUserAge = replyJson.optString("fromUserAge");
                    item.fromUserSex = replyJson.optInt("fromUserSex");
                    item.content = replyJson.optString("replyContent");
                    item.fromUserStarSign = replyJson.optInt("fromUserStarSign");
                    item.wishId = replyJson.optString("wishId");
                    item.createTime = replyJson.optLong("replyDate");
                    items.add(item);
                }
                detail.replies = items;
            }
            return detail;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // After an exception this is null if the error came before detail was created. Otherwise
        // it may hold the wish with replies still null.
        return detail;
    }

    /**
     * 解析回复
     */
    private List<WishItem> parseReplies(String response) {
        // An empty data array returns null, not an empty list.
        if (!isValidResponse(response)) {
            return null;
        }
        try {
            JSONObject responseObj = new JSONObject(response);
            JSONArray dataArray = responseObj.optJSONArray("data");
            if (dataArray.length() > 0) {
                List<WishItem> items = new ArrayList<>();
                for (int i = 0; i < dataArray.length(); i++) {
                    WishItem item = new WishItem();
                    JSONObject row = dataArray.optJSONObject(i);
                    item.fromUserAge = row.optString("fromUserAge");
                    item.fromUserSex = row.optInt("fromUserSex");
                    item.content = row.optString("replyContent");
                    item.fromUserStarSign = row.optInt("fromUserStarSign");
                    item.wishId = row.optString("wishId");
                    item.createTime = row.optLong("replyDate");
                    item.toUid = row.optString("toUid");
                    item.fromUid = row.optString("fromUid");
                    item.id = row.optString("id");
                    items.add(item);
                }
                // Sorted by WishItem's own compareTo, so the order follows that class, not the
                // server.
                Collections.sort(items);
                return items;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    private List<WishPost> parseWishPosts(String response) {
        if (isValidResponse(response)) {
            JSONObject jsonObj;
            try {
                jsonObj = new JSONObject(response);
                JSONArray dataArr = jsonObj.optJSONArray("data");
                if (dataArr.length() > 0) {
                    JSONObject postJson;
                    List<WishPost> posts = new ArrayList<>();
                    for (int i = 0; i < dataArr.length(); i++) {
                        WishPost post = new WishPost();
                        postJson = dataArr.optJSONObject(i);
                        // The age key fills both age and wishAge.
                        post.age = postJson.optString("age");
                        post.timestamp = postJson.optLong("creatDate");
                        post.starSign = postJson.optInt("starSign");
                        post.content = "  " + postJson.optString("content");
                        post.wishId = postJson.optString("wishId");
                        post.topic = postJson.optString("wishTitle");
                        post.supported = postJson.optInt("isLike") == 1;
                        post.supportCount = postJson.optInt("likeNum");
                        post.uid = postJson.optString("uid");
                        post.wishAge = postJson.optString("age");
                        posts.add(post);
                    }
                    // Sorted by WishPost's natural order. An invalid reply or an empty array
                    // returns null.
                    Collections.sort(posts);
                    return posts;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
