/*
 * Checks WishService's JSON reply parsers and its cached wish list. The parsers are private, so
 * parse reaches them by reflection. Each reply is written with single quotes, which parse swaps
 * for double quotes before the call. The second test feeds real queries through the shared server
 * and checks when loadWishes replaces the cached list object and when it keeps it.
 */
package com.belteza.timelock.business.wish.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.belteza.timelock.AppTestSupport;
import com.belteza.timelock.business.wish.River;
import com.belteza.timelock.business.wish.model.WishItem;
import com.belteza.timelock.business.wish.model.WishPost;
import com.belteza.timelock.business.wish.model.WishRow;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WishServiceTest {

    /**
     * JUnit creates a new test instance for each test method, so each test starts with its own
     * service and an empty cache.
     */
    private final WishService service = new WishService(River.app());

    @BeforeClass
    public static void startServer() {
        AppTestSupport.server();
    }

    @SuppressWarnings("unchecked")
    private <T> T parse(String parser, String reply) throws Exception {
        Method m = WishService.class.getDeclaredMethod(parser, String.class);
        m.setAccessible(true);
        return (T) m.invoke(service, reply.replace('\'', '"'));
    }

    @Test
    public void parsersTellEmptyRefusedAndBrokenRepliesApartAndSortNewestFirst() throws Exception {
        // An empty reply, and a success code with an empty data array, both give null. Code 0
        // gives a list that is empty and unchecked, and code 1 without data gives a checked list.
        assertNull(parse("parseWishList", ""));
        assertNull(parse("parseWishList", "{'code':1,'data':[]}"));
        WishService.WishList refused = parse("parseWishList", "{'code':0}");
        assertTrue(refused.wishes.isEmpty() && !refused.isChecked());
        assertTrue(((WishService.WishList) parse("parseWishList", "{'code':1}")).isChecked());

        // With sendDate 9 and 4, wish "a" comes first (newest first), and sendTime takes the
        // oldest value, 4. isLike 1 sets supported, and isComment 0 leaves canChat false.
        WishService.WishList list = parse("parseWishList", "{'code':1,'data':[{'id':'a','content':'c','wishTitle':'t',"
                + "'sex':2,'likeNum':3,'isLike':1,'isComment':0,'age':'30','sendDate':9},{'id':'b','sendDate':4}]}");
        WishRow row = list.wishes.get(0);
        assertEquals(4, list.sendTime);
        assertEquals("  c|t|2|3|30", row.content + "|" + row.topic + "|" + row.gender + "|" + row.supportCount + "|" + row.wishAge);
        assertTrue(row.supported && !row.canChat);

        List<WishItem> replies = parse("parseReplies", "{'code':1,'data':[{'id':'1','replyDate':1,'fromUid':'f',"
                + "'toUid':'t','wishId':'w','fromUserAge':'20','fromUserStarSign':11},{'id':'2','replyDate':9}]}");
        // The replies arrive with replyDate 1 then 9, and id "2" (date 9) is moved to the front.
        assertEquals("2", replies.get(0).id);
        WishItem old = replies.get(1);
        assertEquals("f|t|w|20|11", old.fromUid + "|" + old.toUid + "|" + old.wishId + "|" + old.fromUserAge + "|" + old.fromUserStarSign);
        assertNull(parse("parseReplies", "{'code':1,'data':[]}"));
        assertNull(parse("parseReplies", "{'code':0}"));

        List<WishPost> posts = parse("parseWishPosts", "{'code':1,'data':[{'wishId':'w','uid':'u','age':'31',"
                + "'starSign':4,'likeNum':2,'creatDate':1},{'creatDate':7}]}");
        // Posts with creatDate 1 and 7 come back newest first, so 7 leads.
        assertEquals(7, posts.get(0).timestamp);
        WishPost post = posts.get(1);
        assertEquals("w|31|4|2", post.wishId + "|" + post.age + "|" + post.starSign + "|" + post.supportCount);
        assertNull(parse("parseWishPosts", "{'code':1,'data':[]}"));

        WishService.WishDetail detail = parse("parseWishDetail", "{'code':1,'data':{'wish':{'id':'w','isComment':1},'replay':[]}}");
        // isComment 1 turns canChat on, and an empty "replay" array leaves replies null.
        assertTrue(detail.wish.canChat && detail.replies == null);
        assertNull(parse("parseWishDetail", "{'code':0}"));
    }

    @Test
    public void theWishCacheIsReplacedOnRefreshAndKeptWhenAPageIsEmpty() throws Exception {
        String topic = "Cache" + System.nanoTime();
        River.publish(River.other(), topic, "only");
        JSONObject query = new JSONObject().put("pname", topic).put("uid", River.me()).put("upDown", 1);
        assertFalse(service.hasWishList());
        WishService.WishList first = service.loadWishes(query.toString(), true);
        assertEquals(1, first.wishes.size());

        // Asks for the page older than the oldest send time. That page is empty, so loadWishes
        // hands back the same cached object with its single wish.
        query.put("upDown", 2).put("filterDate", first.sendTime);
        assertSame(first, service.loadWishes(query.toString(), false));
        assertEquals(1, first.wishes.size());
        query.put("upDown", 1).remove("filterDate");
        // A fresh load (true) builds a new list object rather than reusing the cached one.
        WishService.WishList again = service.loadWishes(query.toString(), true);
        assertNotSame(first, again);
        assertTrue(service.hasWishList() && again.wishes.size() == 1);
    }
}
