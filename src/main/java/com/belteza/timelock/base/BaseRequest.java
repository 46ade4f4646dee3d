package com.belteza.timelock.base;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the app's server requests.
 */
public class BaseRequest {

    public BaseRequest() {
    }

    /**
     * A reply is usable when it is a JSON object with code 1.
     */
    public boolean isValidResponse(String response) {
        if (response == null || response.isEmpty()) {
            return false;
        }
        try {
            return new JSONObject(response).optInt("code") == 1;
        } catch (JSONException e) {
            return false;
        }
    }
}
