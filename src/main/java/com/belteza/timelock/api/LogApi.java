/*
 * Supplies the event logging endpoint that EventReporter sends its GET requests to.
 */
package com.belteza.timelock.api;

public class LogApi extends BaseApi {
    public static String getLogUrl() {
        return "http://stats.service.example/dot";
    }
}
