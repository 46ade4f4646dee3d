/*
 * Supplies fixed endpoint URLs under the user path for saving a wish title, querying the default
 * wish titles and deleting one.
 */
package com.belteza.timelock.api;

public class WishTitleApi extends BaseApi{
    public static String getSaveWishTitleUrl() {
        return "http://api.service.example/rest/user/saveUserWishTitle";
    }
    public static String getDefaultWishTitleUrl() {
        return "http://api.service.example/rest/user/queryDefaultWishTitle";
    }
    public static String getDeleteWishTitleUrl() {
        return "http://api.service.example/rest/user/delWishTitle";
    }
}
