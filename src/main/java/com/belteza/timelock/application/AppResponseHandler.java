/*
 * Sends JSON payloads to UserApi URLs with HttpUtil.post and turns server replies into a success
 * flag.
 */
package com.belteza.timelock.application;

import android.content.Context;

import com.belteza.timelock.application.core.TimelockApplication;
import com.belteza.timelock.net.HttpUtil;
import com.belteza.timelock.api.UserApi;
import com.belteza.timelock.base.BaseRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class AppResponseHandler extends BaseRequest {

    private Context context;

    /**
     * Kept private so that every instance is built with a Context.
     */
    private AppResponseHandler() {}

    public AppResponseHandler(Context context) {
        this.context = context;
    }

    /**
     * Posts json to the app config URL and ignores the reply. Always returns null.
     */
    public TimelockApplication uploadVersion(String json) {

        HttpUtil.post(UserApi.getAppConfigUrl(), json);

        return null;
    }

    public boolean saveUser(String json) {
        String resultStr = HttpUtil.post(UserApi.getSaveUserUrl(), json);
        return hasSuccessCode(resultStr);
    }

    /**
     * True only when the reply parses as a JSON object whose code is 1. For example, {"code":1}
     * gives true, while {"code":0}, a missing code (optInt gives 0), null, empty or unparsable
     * text all give false.
     */
    public boolean hasSuccessCode(String resultStr) {
        boolean success = false;
        if (resultStr != null && !resultStr.isEmpty()) {
            try {
                JSONObject resultJo = new JSONObject(resultStr);
                if(resultJo.optInt("code") == 1) {
                    success = true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return success;
    }

}
