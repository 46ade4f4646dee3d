/*
 * Holds fixed endpoint URLs for wish features. Publishing, querying, random picks, likes, replies
 * and positive-energy entries sit under the public path. Saving and updating a user's own wishes
 * sit under the user path. Each getter returns a constant string and the class keeps no state.
 */
package com.belteza.timelock.api;

public class WishApi extends BaseApi{
    public static String getPubWishTitleUrl() {
        return "http://api.service.example/rest/pub/getPubWishTitle";
    }

    public static String getRandomWishUrl() {
        return "http://api.service.example/rest/pub/queryRandomWish";
    }

    public static String getUpdateUserWishUrl() {
        return "http://api.service.example/rest/user/updateUserWish";
    }

    public static String getQueryWishUrl() {
        return "http://api.service.example/rest/pub/queryWish";
    }

    public static String getSaveUserWishUrl() {
        return "http://api.service.example/rest/user/saveUserWish";
    }

    public static String getPublishWishUrl() {
        return "http://api.service.example/rest/pub/publishWish";
    }

    public static String getSaveWishLikeUrl() {
        return "http://api.service.example/rest/pub/saveWishLike";
    }

    public static String getSaveWishReplyUrl() {
        return "http://api.service.example/rest/pub/saveWishReply";
    }

    public static String getQueryWishReplyUrl() {
        return "http://api.service.example/rest/pub/queryWishReply";
    }

    public static String getQueryWishLikeUrl() {
        return "http://api.service.example/rest/pub/queryWishLike";
    }

    /**
     * The returned route is spelled querySignleWishReply, unlike the getter name, so renaming the
     * method leaves the route as it is.
     */
    public static String getQuerySingleWishReplyUrl() {
        return "http://api.service.example/rest/pub/querySignleWishReply";
    }

    public static String getQueryPositiveEnergyUrl() {
        return "http://api.service.example/rest/pub/queryPositiveEnergy";
    }
}
