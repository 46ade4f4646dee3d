/*
 * Gives callers one object for the app's server and share calls. Each method takes a JSON request
 * string and forwards it either to a new helper built on the stored context (AppResponseHandler,
 * TopicApi, NoticeLoader, ShareMenu) or to the instance's WishService. The static accessor keeps
 * one instance per application context. with() makes extra instances that borrow that instance's
 * WishService, so fetched wish lists, replies and topics stay shared. Several members (getClient,
 * getUserService, register, sendSupport, supportWish, getWishReplies) only forward to another
 * member.
 */
package com.belteza.timelock.api;

import android.app.Activity;
import android.content.Context;

import com.belteza.timelock.application.AppResponseHandler;
import com.belteza.timelock.application.MainApplication;
import com.belteza.timelock.business.screenlock.model.NoticeData;
import com.belteza.timelock.business.screenlock.notice.NoticeLoader;
import com.belteza.timelock.business.topic.api.TopicApi;
import com.belteza.timelock.business.wish.model.TopicInfo;
import com.belteza.timelock.business.wish.model.WishDetail;
import com.belteza.timelock.business.wish.model.WishItem;
import com.belteza.timelock.business.wish.model.WishPost;
import com.belteza.timelock.business.wish.service.WishService;
import com.belteza.timelock.share.ShareMenu;
import com.belteza.timelock.share.sdk.ShareTarget;

import java.util.ArrayList;
import java.util.List;

/**
 * One entry to the app's server calls, over the request classes. The wish calls share one
 * WishService, whose caches the wish screens read.
 */
public class ApiClient {

    /**
     * Replaced whenever getInstance is given a context whose application context differs from the
     * stored one.
     */
    private static ApiClient instance;

    private final Context context;
    private final WishService wishService;

    private ApiClient(Context context, WishService wishService) {
        this.context = context;
        this.wishService = wishService;
    }

    /**
     * Synchronized so two threads cannot each build an instance. A different application context
     * gets a new ApiClient with a new WishService, so whatever the old WishService held is no
     * longer reached through ApiClient.
     */
    public static synchronized ApiClient getInstance(Context context) {
        // Normalizing to the application context makes every activity or service get the same
        // instance and keeps the reference comparison below stable.
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.context != appContext) {
            instance = new ApiClient(appContext, new WishService(appContext));
        }
        return instance;
    }

    /**
     * Uses MainApplication's instance as the context and relies on the synchronized overload for
     * thread safety.
     */
    public static ApiClient getInstance() {
        return getInstance(MainApplication.getInstance());
    }

    public static ApiClient getClient(Context context) {
        return getInstance(context);
    }

    public static ApiClient getUserService(Context context) {
        return getInstance(context);
    }

    /** Keeps the given context, from which the share screen is started. */
    public static ApiClient with(Context context) {
        // The result is not the singleton. It keeps the caller's context as given, not its
        // application context, so share() can start the menu from it. It reuses the singleton's
        // WishService so caches stay shared. Calling this may first create or replace the
        // singleton.
        return new ApiClient(context, getInstance(context).wishService);
    }

    public static TopicApi getTopicApi(Context context) {
        return new TopicApi(context);
    }

    public void share(Activity activity, ShareTarget target) {
        // The menu is built on the stored context; for a client made by with(activity) that is the
        // activity itself.
        new ShareMenu(context).showMenu(activity, target);
    }

    public void uploadVersion(String json) {
        new AppResponseHandler(context).uploadVersion(json);
    }

    public boolean saveUser(String json) {
        return new AppResponseHandler(context).saveUser(json);
    }

    public boolean register(String json) {
        // Registration sends the same request, through the same handler, as saveUser.
        return saveUser(json);
    }

    public NoticeData fetchDailySentence(String json) {
        return new NoticeLoader().loadNotice(json);
    }

    public boolean deleteTopic(String json) {
        return new TopicApi(context).removeTopic(json);
    }

    public WishService.WishList getWishes(String json) {
        return wishService.fetchRandomWishes(json);
    }

    public void uploadWish(String json) {
        wishService.saveUserWish(json);
    }

    public void updateWishStatus(String json) {
        wishService.updateUserWish(json);
    }

    public boolean sendWish(String json) {
        return wishService.submitWish(json);
    }

    public WishService.WishDetail fetchWishDetail(String json) {
        return wishService.fetchWishDetail(json);
    }

    public boolean sendComment(String json) {
        return wishService.sendReply(json);
    }

    public boolean sendLike(String json) {
        return wishService.sendLike(json);
    }

    /**
     * sendSupport and supportWish both send the request as a like.
     */
    public boolean sendSupport(String json) {
        return sendLike(json);
    }

    public boolean supportWish(String json) {
        return sendLike(json);
    }

    public List<WishDetail> getSupports(String json) {
        List<WishPost> posts = wishService.fetchWishPosts(json);
        // A null from WishService stays null. Otherwise the posts are copied into a new list typed
        // as their WishDetail supertype, so later changes to this list do not touch WishService's
        // list.
        return posts == null ? null : new ArrayList<WishDetail>(posts);
    }

    public List<WishItem> fetchReplies(String json) {
        return wishService.fetchReplies(json);
    }

    public List<WishItem> getWishReplies(String json) {
        return fetchReplies(json);
    }

    public boolean hasCachedReplies() {
        return wishService.hasReplies();
    }

    public List<WishItem> getCachedReplies() {
        return wishService.getReplies();
    }

    public WishService.WishList fetchWishList(String json) {
        return wishService.fetchWishes(json);
    }

    /**
     * refresh is passed straight to WishService.loadWishes; the one-argument overload calls
     * fetchWishes instead.
     */
    public WishService.WishList fetchWishList(String json, boolean refresh) {
        return wishService.loadWishes(json, refresh);
    }

    public boolean hasCachedWishes() {
        return wishService.hasWishList();
    }

    public WishService.WishList getCachedWishes() {
        return wishService.getWishList();
    }

    public List<TopicInfo> fetchAllTopics() {
        return wishService.fetchTopics();
    }

    public boolean hasTopicCache() {
        return wishService.hasTopics();
    }

    public List<TopicInfo> getTopicCache() {
        return wishService.getTopics();
    }
}
