package com.belteza.timelock.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's own server, which can't be had here: the REST API at
 * http://api.service.example/rest/... (users, topics, the public wish river, supports, replies,
 * the daily sentence, feedback, version reports) and the usage-event collector at
 * http://stats.service.example/dot. Both hosts share one port; the app's URLs stay as they are and
 * reach it through the JVM's http.proxyHost/http.proxyPort, so requests arrive as absolute-URI
 * proxy requests and are told apart by path.
 *
 * Everything is kept in memory and every reply is computed from what earlier calls stored. All
 * calls are POSTs of a JSON text body, except GET /dot?p=JSON. A reply is {"code":1,"data":...}
 * on success and {"code":0,"msg":...} (HTTP 200) when the request can't be served; an unknown
 * path gets HTTP 404. Daily sentences and suggested topic names come from sentences.json and
 * topics.json beside this class, per language ("timeZone" in the requests is a language code such
 * as "en" or "zh"; other languages fall back to English).
 *
 * Rules:
 * - Users are keyed by "account" (saveUser), which is the "uid" of the other calls. A user's sex,
 *   age and starSign are known from saveUser (starSign, brithday yyyy-MM-dd) and from the user's
 *   own publishWish (sex, age, starSign); sex 0 means unknown.
 * - queryWish lists published wishes newest first, PAGE_SIZE at a time; upDown 2 with filterDate
 *   gives those sent before filterDate. A topic (wishTitle or pname) limits it to that topic.
 *   The query's filterSex, filterMinAge, filterMaxAge and filterStarSign filter the AUTHORS and
 *   apply only when non-zero. The publisher's own filters are the wish's AUDIENCE: a wish is shown
 *   to a reader only if the reader passes them where the reader's sex/age/starSign is known (an
 *   unknown reader, or the author, always sees it). A star-sign filter is an int (0 = none) or a
 *   comma list of sign indexes such as "0,1,11" (empty = none).
 * - Each listed wish carries isLike (the asking uid supported it) and isComment (the asking uid
 *   may reply: it is someone other than the author; ChatActivity shows its input area then).
 * - saveWishLike: one support per uid and wish (a second one gets code 0); each raises likeNum.
 * - saveWishReply: needs replyContent, an existing wish and two different users.
 *   querySignleWishReply gives the wish and the replies on it between uid (or fromUid) and toUid,
 *   oldest first; there isComment is 1 when toUid is someone other than the asker.
 *   queryWishReply gives the replies sent to uid, newest first, only wishId's when given.
 */
public class StandInServer {

    private static final int PAGE_SIZE = 10;
    private static final int RANDOM_COUNT = 5;
    private static final Set<String> PATHS = new HashSet<>(Arrays.asList("/rest/user/saveUser",
            "/rest/app/getAppConfig", "/rest/app/saveAppOpinion", "/rest/pub/queryPositiveEnergy",
            "/rest/user/queryDefaultWishTitle", "/rest/user/saveUserWishTitle", "/rest/user/delWishTitle",
            "/rest/pub/getPubWishTitle", "/rest/user/saveUserWish", "/rest/user/updateUserWish",
            "/rest/pub/publishWish", "/rest/pub/queryWish", "/rest/pub/queryRandomWish",
            "/rest/pub/saveWishLike", "/rest/pub/queryWishLike", "/rest/pub/saveWishReply",
            "/rest/pub/querySignleWishReply", "/rest/pub/queryWishReply"));

    private final HttpServer http;
    private final ExecutorService executor;
    private final JSONObject sentences = resource("sentences.json");
    private final JSONObject defaultTopics = resource("topics.json");

    private final Map<String, List<JSONObject>> received = new HashMap<>();
    private final Map<String, JSONObject> users = new HashMap<>();
    private final Map<String, JSONObject> topics = new LinkedHashMap<>();
    private final Map<String, JSONObject> userWishes = new LinkedHashMap<>();
    private final List<JSONObject> wishes = new ArrayList<>();       // published, oldest first
    private final Map<String, JSONObject> wishById = new HashMap<>();
    private final List<JSONObject> supports = new ArrayList<>();     // oldest first
    private final List<JSONObject> replies = new ArrayList<>();      // oldest first
    private final List<JSONObject> feedback = new ArrayList<>();
    private final List<JSONObject> versions = new ArrayList<>();
    private final List<JSONObject> events = new ArrayList<>();
    private long lastTime;
    private int lastId;

    private StandInServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::exchange);
    }

    public static StandInServer start(int port) throws IOException {
        StandInServer server = new StandInServer(port);
        server.http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** The JSON bodies received on path, in order (for "/dot" the parsed p parameter). */
    public synchronized List<JSONObject> received(String path) {
        List<JSONObject> list = received.get(path);
        return list == null ? new ArrayList<JSONObject>() : new ArrayList<>(list);
    }

    public static void main(String[] args) throws Exception {
        StandInServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("stand-in server on port " + server.port());
        Thread.currentThread().join();
    }

    private void exchange(HttpExchange ex) throws IOException {
        int status = 200;
        JSONObject reply;
        try {
            // A proxy request carries the absolute URI; its path tells the endpoint.
            String path = ex.getRequestURI().getPath();
            if ("/dot".equals(path)) {
                reply = dot(ex.getRequestURI().getRawQuery());
            } else {
                reply = serve(path, readBody(ex.getRequestBody()));
            }
            if (reply == null) {
                status = 404;
                reply = fail("unknown path " + path);
            }
        } catch (Exception e) {
            reply = fail("server error: " + e);
        }
        byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(status, out.length);
        OutputStream os = ex.getResponseBody();
        os.write(out);
        os.close();
    }

    private synchronized JSONObject dot(String rawQuery) throws JSONException {
        String p = null;
        if (rawQuery != null && rawQuery.startsWith("p=")) {
            // p is the only parameter and its JSON may hold a raw '&', so it runs to the end.
            // Percent-decoding only: a '+' in the JSON stays a '+'.
            p = URLDecoder.decode(rawQuery.substring(2).replace("+", "%2B"), StandardCharsets.UTF_8);
        }
        JSONObject event = parse(p);
        if (event == null) {
            return fail("p is not a JSON object");
        }
        record("/dot", event);
        events.add(copy(event).put("receiveDate", now()));
        return ok(new JSONObject().put("count", events.size()));
    }

    private synchronized JSONObject serve(String path, String body) throws JSONException {
        JSONObject req = parse(body);
        if (req == null && "/rest/user/delWishTitle".equals(path) && !body.trim().isEmpty()) {
            // TopicApi's comment speaks of a bare id as the body, maybe quoted.
            req = new JSONObject().put("id", body.trim().replaceAll("^\"|\"$", ""));
        }
        if (!PATHS.contains(path)) {
            return null;
        }
        if (req == null) {
            return fail("body is not a JSON object");
        }
        record(path, req);
        switch (path) {
            case "/rest/user/saveUser":
                return saveUser(req);
            case "/rest/app/getAppConfig":
                return stamp(versions, req, "version");
            case "/rest/app/saveAppOpinion":
                return stamp(feedback, req, null);
            case "/rest/pub/queryPositiveEnergy":
                return sentence(req);
            case "/rest/user/queryDefaultWishTitle":
                return defaultTopics(req);
            case "/rest/user/saveUserWishTitle":
                return saveTopic(req);
            case "/rest/user/delWishTitle":
                return topics.remove(req.optString("id")) != null ? ok(new JSONObject().put("id", req.optString("id")))
                        : fail("no such topic");
            case "/rest/pub/getPubWishTitle":
                return pubTopics();
            case "/rest/user/saveUserWish":
                return saveUserWish(req);
            case "/rest/user/updateUserWish":
                return updateUserWish(req);
            case "/rest/pub/publishWish":
                return publish(req);
            case "/rest/pub/queryWish":
                return queryWish(req);
            case "/rest/pub/queryRandomWish":
                return randomWishes(req);
            case "/rest/pub/saveWishLike":
                return like(req);
            case "/rest/pub/queryWishLike":
                return likesOf(req);
            case "/rest/pub/saveWishReply":
                return reply(req);
            case "/rest/pub/querySignleWishReply":
                return thread(req);
            default:
                return repliesTo(req);
        }
    }

    // ---- users, app reports, feedback

    /** Creates or updates the user by account; the push token upload is a saveUser too. */
    private JSONObject saveUser(JSONObject req) throws JSONException {
        String account = req.optString("account");
        if (account.isEmpty()) {
            return fail("account missing");
        }
        JSONObject user = user(account);
        for (String key : keys(req)) {
            user.put(key, req.get(key));
        }
        return ok(user);
    }

    /** Stores a version report or feedback entry; a feedback entry needs some non-blank value. */
    private JSONObject stamp(List<JSONObject> list, JSONObject req, String required) throws JSONException {
        boolean hasValue = false;
        for (String key : keys(req)) {
            hasValue |= !req.optString(key).trim().isEmpty();
        }
        if (!hasValue || (required != null && req.optString(required).isEmpty())) {
            return fail(required == null ? "empty feedback" : required + " missing");
        }
        JSONObject entry = copy(req).put("id", nextId()).put("receiveDate", now());
        list.add(entry);
        return ok(entry);
    }

    // ---- daily sentence, default topics, user topics, private wishes

    private JSONObject sentence(JSONObject req) throws JSONException {
        LocalDate date;
        try {
            date = LocalDate.parse(req.optString("date"));
        } catch (RuntimeException e) {
            return fail("date must be yyyy-MM-dd");
        }
        JSONArray list = sentences.getJSONArray(language(sentences, req));
        JSONObject s = list.getJSONObject(date.getDayOfYear() % list.length());
        return ok(new JSONObject().put("date", req.optString("date"))
                .put("title", s.getString("title")).put("content", s.getString("content")));
    }

    private JSONObject defaultTopics(JSONObject req) throws JSONException {
        JSONArray names = defaultTopics.getJSONArray(language(defaultTopics, req));
        JSONArray data = new JSONArray();
        for (int i = 0; i < names.length(); i++) {
            data.put(new JSONObject().put("name", names.getString(i)));
        }
        return ok(data);
    }

    private JSONObject saveTopic(JSONObject req) throws JSONException {
        if (req.optString("id").isEmpty() || req.optString("title").trim().isEmpty()) {
            return fail("id and title needed");
        }
        JSONObject topic = copy(req);
        topic.put("createDate", now());
        topics.put(req.optString("id"), topic);
        return ok(topic);
    }

    /** Topic names of the published wishes with their counts, the most used first. */
    private JSONObject pubTopics() throws JSONException {
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (JSONObject w : wishes) {
            String title = w.optString("wishTitle");
            if (!title.isEmpty()) {
                counts.put(title, counts.getOrDefault(title, 0) + 1);
            }
        }
        List<Map.Entry<String, Integer>> sorted = new ArrayList<>(counts.entrySet());
        sorted.sort((a, b) -> b.getValue() - a.getValue());
        JSONArray data = new JSONArray();
        for (Map.Entry<String, Integer> e : sorted) {
            data.put(new JSONObject().put("name", e.getKey()).put("wishNum", e.getValue()));
        }
        return ok(data);
    }

    private JSONObject saveUserWish(JSONObject req) throws JSONException {
        if (req.optString("id").isEmpty() || req.optString("uid").isEmpty()) {
            return fail("id and uid needed");
        }
        if (req.optString("content").trim().isEmpty()) {
            return fail("content missing");
        }
        JSONObject wish = copy(req).put("isfinish", "0").put("createDate", now());
        userWishes.put(req.optString("id"), wish);
        return ok(wish);
    }

    private JSONObject updateUserWish(JSONObject req) throws JSONException {
        JSONObject wish = userWishes.get(req.optString("id"));
        if (wish == null) {
            return fail("no such wish");
        }
        if (req.has("isfinish")) {
            wish.put("isfinish", req.optString("isfinish"));
        }
        if (!req.optString("content").trim().isEmpty()) {
            wish.put("content", req.optString("content"));
        }
        wish.put("updateDate", now());
        return ok(wish);
    }

    // ---- the public wish river

    private JSONObject publish(JSONObject req) throws JSONException {
        String uid = req.optString("uid");
        if (uid.isEmpty()) {
            return fail("uid missing");
        }
        if (req.optString("content").trim().isEmpty()) {
            return fail("content missing");
        }
        try {
            signs(req.opt("filterStarSign"));
        } catch (NumberFormatException e) {
            return fail("filterStarSign must be sign indexes");
        }
        JSONObject wish = copy(req);
        wish.put("id", nextId());
        wish.put("pid", req.optString("userWishId"));
        wish.put("age", req.optString("age"));
        wish.put("sex", req.optInt("sex"));
        wish.put("starSign", req.optInt("starSign"));
        wish.put("likeNum", 0);
        wish.put("sendDate", now());
        wishes.add(wish);
        wishById.put(wish.getString("id"), wish);
        // What the author tells about themself here makes them a known reader.
        JSONObject author = user(uid);
        if (req.optInt("sex") != 0) {
            author.put("sex", req.optInt("sex"));
        }
        if (!req.optString("age").isEmpty()) {
            author.put("age", req.optString("age"));
        }
        if (req.has("starSign")) {
            author.put("starSign", req.optInt("starSign"));
        }
        return ok(view(wish, uid));
    }

    private JSONObject queryWish(JSONObject req) throws JSONException {
        String uid = req.optString("uid");
        String topic = req.optString("wishTitle", "");
        if (topic.isEmpty()) {
            topic = req.optString("pname", "");
        }
        long before = req.optInt("upDown") == 2 && req.optLong("filterDate") > 0 ? req.optLong("filterDate") : Long.MAX_VALUE;
        JSONArray data = new JSONArray();
        for (int i = wishes.size() - 1; i >= 0 && data.length() < PAGE_SIZE; i--) {
            JSONObject w = wishes.get(i);
            if (w.getLong("sendDate") < before && (topic.isEmpty() || topic.equals(w.optString("wishTitle")))
                    && authorPasses(w, req) && readerPasses(w, uid)) {
                data.put(view(w, uid));
            }
        }
        return ok(data);
    }

    private JSONObject randomWishes(JSONObject req) throws JSONException {
        String uid = req.optString("uid");
        List<JSONObject> shown = new ArrayList<>();
        for (JSONObject w : wishes) {
            if (readerPasses(w, uid)) {
                shown.add(w);
            }
        }
        Collections.shuffle(shown);
        JSONArray data = new JSONArray();
        for (int i = 0; i < shown.size() && i < RANDOM_COUNT; i++) {
            data.put(view(shown.get(i), uid));
        }
        return ok(data);
    }

    /** The query's own filters, on the wish's author; each applies only when non-zero. */
    private boolean authorPasses(JSONObject wish, JSONObject req) {
        int sex = req.optInt("filterSex");
        if (sex != 0 && wish.optInt("sex") != sex) {
            return false;
        }
        double age = number(wish.optString("age"));
        if (!Double.isNaN(age) && !ageInRange(age, req)) {
            return false;
        }
        Set<Integer> signs = signs(req.opt("filterStarSign"));
        return signs.isEmpty() || signs.contains(wish.optInt("starSign"));
    }

    /** The publisher's filters are the wish's audience: checked where the reader is known. */
    private boolean readerPasses(JSONObject wish, String uid) {
        JSONObject reader = users.get(uid);
        if (reader == null || uid.equals(wish.optString("uid"))) {
            return true;
        }
        int sex = wish.optInt("filterSex");
        if (sex != 0 && reader.optInt("sex") != 0 && reader.optInt("sex") != sex) {
            return false;
        }
        double age = readerAge(reader);
        if (!Double.isNaN(age) && !ageInRange(age, wish)) {
            return false;
        }
        Set<Integer> signs = signs(wish.opt("filterStarSign"));
        return signs.isEmpty() || !reader.has("starSign") || signs.contains(reader.optInt("starSign"));
    }

    private static boolean ageInRange(double age, JSONObject filter) {
        int min = filter.optInt("filterMinAge");
        int max = filter.optInt("filterMaxAge");
        return !(min > 0 && age < min) && !(max > 0 && age > max);
    }

    /** The age the user last published with, else whole years since saveUser's brithday. */
    private static double readerAge(JSONObject user) {
        double age = number(user.optString("age"));
        if (Double.isNaN(age)) {
            try {
                LocalDate birth = LocalDate.parse(user.optString("brithday"));
                age = java.time.Period.between(birth, LocalDate.now()).getYears();
            } catch (RuntimeException e) {
                // unknown
            }
        }
        return age;
    }

    /**
     * A star-sign filter: int 0 or "" = none, else an int or a comma list of indexes.
     */
    private static Set<Integer> signs(Object value) {
        Set<Integer> signs = new HashSet<>();
        if (value instanceof Number) {
            if (((Number) value).intValue() != 0) {
                signs.add(((Number) value).intValue());
            }
        } else if (value != null) {
            for (String s : value.toString().split(",")) {
                if (!s.trim().isEmpty()) {
                    signs.add(Integer.parseInt(s.trim()));
                }
            }
        }
        return signs;
    }

    /** A wish as the app reads it, with isLike and isComment for the asking uid. */
    private JSONObject view(JSONObject wish, String uid) throws JSONException {
        String id = wish.getString("id");
        return new JSONObject().put("id", id).put("uid", wish.optString("uid"))
                .put("pid", wish.optString("pid")).put("content", wish.optString("content"))
                .put("wishTitle", wish.optString("wishTitle")).put("age", wish.optString("age"))
                .put("sex", wish.optInt("sex")).put("starSign", wish.optInt("starSign"))
                .put("likeNum", wish.optInt("likeNum")).put("sendDate", wish.getLong("sendDate"))
                .put("isLike", supported(id, uid) ? 1 : 0)
                .put("isComment", !uid.isEmpty() && !uid.equals(wish.optString("uid")) ? 1 : 0);
    }

    // ---- supports

    private JSONObject like(JSONObject req) throws JSONException {
        String uid = req.optString("uid");
        JSONObject wish = wishById.get(req.optString("wishId"));
        if (uid.isEmpty() || wish == null) {
            return fail("uid and an existing wishId needed");
        }
        if (supported(wish.getString("id"), uid)) {
            return fail("already supported");
        }
        supports.add(new JSONObject().put("wishId", wish.getString("id")).put("uid", uid)
                .put("age", req.optString("age")).put("starSign", req.optInt("starSign"))
                .put("creatDate", now()));
        wish.put("likeNum", wish.optInt("likeNum") + 1);
        return ok(new JSONObject().put("wishId", wish.getString("id")).put("likeNum", wish.getInt("likeNum")));
    }

    private boolean supported(String wishId, String uid) {
        for (JSONObject s : supports) {
            if (s.optString("wishId").equals(wishId) && s.optString("uid").equals(uid)) {
                return true;
            }
        }
        return false;
    }

    /** The supports given to uid's wishes, newest first; age and starSign are the supporter's. */
    private JSONObject likesOf(JSONObject req) throws JSONException {
        String uid = req.optString("uid");
        if (uid.isEmpty()) {
            return fail("uid missing");
        }
        JSONArray data = new JSONArray();
        for (int i = supports.size() - 1; i >= 0; i--) {
            JSONObject s = supports.get(i);
            JSONObject wish = wishById.get(s.optString("wishId"));
            if (uid.equals(wish.optString("uid"))) {
                data.put(new JSONObject().put("wishId", wish.getString("id")).put("uid", s.optString("uid"))
                        .put("content", wish.optString("content")).put("wishTitle", wish.optString("wishTitle"))
                        .put("age", s.optString("age")).put("starSign", s.optInt("starSign"))
                        .put("creatDate", s.getLong("creatDate"))
                        .put("isLike", supported(wish.getString("id"), uid) ? 1 : 0)
                        .put("likeNum", wish.optInt("likeNum")));
            }
        }
        return ok(data);
    }

    // ---- replies

    private JSONObject reply(JSONObject req) throws JSONException {
        String from = req.optString("fromUid");
        String to = req.optString("toUid");
        JSONObject wish = wishById.get(req.optString("wishId"));
        if (req.optString("replyContent").trim().isEmpty()) {
            return fail("replyContent missing");
        }
        if (wish == null || from.isEmpty() || to.isEmpty() || from.equals(to)) {
            return fail("an existing wishId and two different users needed");
        }
        JSONObject r = new JSONObject().put("id", nextId()).put("wishId", wish.getString("id"))
                .put("fromUid", from).put("toUid", to)
                .put("fromUserAge", req.optString("fromUserAge")).put("fromUserSex", req.optInt("fromUserSex"))
                .put("fromUserStarSign", req.optInt("fromUserStarSign"))
                .put("replyContent", req.optString("replyContent")).put("replyDate", now());
        replies.add(r);
        return ok(r);
    }

    /** The wish and the replies on it between the asker and toUid, oldest first. */
    private JSONObject thread(JSONObject req) throws JSONException {
        String me = req.optString("uid");
        if (me.isEmpty()) {
            me = req.optString("fromUid");
        }
        String other = req.optString("toUid");
        JSONObject wish = wishById.get(req.optString("wishId"));
        if (wish == null) {
            return fail("no such wish");
        }
        JSONObject shown = view(wish, me);
        shown.put("isComment", !me.isEmpty() && !other.isEmpty() && !me.equals(other) ? 1 : 0);
        JSONArray replay = new JSONArray();
        for (JSONObject r : replies) {
            String from = r.optString("fromUid");
            String to = r.optString("toUid");
            if (r.optString("wishId").equals(wish.getString("id"))
                    && ((from.equals(me) && to.equals(other)) || (from.equals(other) && to.equals(me)))) {
                replay.put(copy(r));
            }
        }
        return ok(new JSONObject().put("wish", shown).put("replay", replay));
    }

    private JSONObject repliesTo(JSONObject req) throws JSONException {
        String uid = req.optString("uid");
        if (uid.isEmpty()) {
            return fail("uid missing");
        }
        String wishId = req.optString("wishId");
        JSONArray data = new JSONArray();
        for (int i = replies.size() - 1; i >= 0; i--) {
            JSONObject r = replies.get(i);
            if (uid.equals(r.optString("toUid")) && (wishId.isEmpty() || wishId.equals(r.optString("wishId")))) {
                data.put(copy(r));
            }
        }
        return ok(data);
    }

    // ---- helpers

    private JSONObject user(String account) {
        JSONObject user = users.get(account);
        if (user == null) {
            user = new JSONObject();
            users.put(account, user);
        }
        return user;
    }

    private void record(String path, JSONObject body) {
        List<JSONObject> list = received.get(path);
        if (list == null) {
            list = new ArrayList<>();
            received.put(path, list);
        }
        list.add(body);
    }

    /** Strictly increasing epoch ms, so "older than a sendDate" never skips a wish. */
    private long now() {
        lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
        return lastTime;
    }

    private String nextId() {
        return String.valueOf(++lastId);
    }

    private static String language(JSONObject data, JSONObject req) {
        String lang = req.optString("timeZone").toLowerCase().split("[-_]")[0];
        return data.has(lang) ? lang : "en";
    }

    private static double number(String s) {
        try {
            return Double.parseDouble(s);
        } catch (RuntimeException e) {
            return Double.NaN;
        }
    }

    private static List<String> keys(JSONObject o) {
        List<String> keys = new ArrayList<>();
        java.util.Iterator<String> it = o.keys();
        while (it.hasNext()) {
            keys.add(it.next());
        }
        return keys;
    }

    private static JSONObject copy(JSONObject o) throws JSONException {
        return new JSONObject(o.toString());
    }

    private static JSONObject parse(String text) {
        if (text == null) {
            return null;
        }
        try {
            Object v = new JSONTokener(text).nextValue();
            return v instanceof JSONObject ? (JSONObject) v : null;
        } catch (JSONException e) {
            return null;
        }
    }

    private static JSONObject ok(Object data) throws JSONException {
        return new JSONObject().put("code", 1).put("data", data);
    }

    private static JSONObject fail(String msg) {
        try {
            return new JSONObject().put("code", 0).put("msg", msg);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    private static JSONObject resource(String name) {
        try (InputStream in = StandInServer.class.getResourceAsStream(name)) {
            if (in == null) {
                throw new IOException("not on the class path");
            }
            return new JSONObject(readBody(in));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("can't read " + name, e);
        }
    }
}
