/*
 * Posts a parameter string to the save-opinion URL from OpinionApi and reduces the server's reply
 * to a true or false result.
 */
package com.belteza.timelock.business.settings.request;

import android.content.Context;

import com.belteza.timelock.base.BaseRequest;
import com.belteza.timelock.net.HttpUtil;
import com.belteza.timelock.api.OpinionApi;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Http请求类
 */
public class ServerRequest extends BaseRequest {

    Context context;

    private ServerRequest() {
    }

    public ServerRequest(Context context) {
        this.context = context;
    }

    /**
     * 判断状态是否OK
     */
    private boolean isCodeOk(String response) {
        // Only a JSON reply whose code field equals 1 counts as OK. optInt yields 0 for a missing
        // or non-numeric code, and a reply that is not JSON is printed and treated as a failure.
        boolean result = false;
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(response);
            int code = jsonObject.optInt("code");
            if (code == 1) {
                result = true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    public boolean request(String params) {
        // Sends params to the save-opinion endpoint. Returns true only when a reply came and
        // passes isCodeOk.
        String response = HttpUtil.post(OpinionApi.getSaveOpinionUrl(), params);
        return response != null && isCodeOk(response);
    }

}
