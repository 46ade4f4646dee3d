/*
 * Supplies the endpoint URL for saving a user's opinion of the app.
 */
package com.belteza.timelock.api;

public class OpinionApi extends BaseApi {
    public static String getSaveOpinionUrl() {
        return "http://api.service.example/rest/app/saveAppOpinion";
    }
}
