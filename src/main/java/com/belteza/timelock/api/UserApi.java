/*
 * Supplies fixed endpoint URLs for saving a user and fetching the app configuration.
 */
package com.belteza.timelock.api;

public class UserApi extends BaseApi {
    public static String getSaveUserUrl() {
        return "http://api.service.example/rest/user/saveUser";
    }

    public static String getAppConfigUrl() {
        return "http://api.service.example/rest/app/getAppConfig";
    }
}
