/*
 * Posts a request body to the positive-energy query URL and converts a successful JSON reply into
 * a NoticeData, returning null otherwise.
 */
package com.belteza.timelock.business.screenlock.notice;

import com.belteza.timelock.base.BaseRequest;
import com.belteza.timelock.business.screenlock.model.NoticeData;
import com.belteza.timelock.net.HttpUtil;
import com.belteza.timelock.api.WishApi;

import org.json.JSONObject;

public class NoticeLoader extends BaseRequest {

    public NoticeData loadNotice(String reqBody) {

        try {
            String resBody = HttpUtil.request(WishApi.getQueryPositiveEnergyUrl(), reqBody);
            if (isValidResponse(resBody)) {
                JSONObject resObj = new JSONObject(resBody);
                int resultCode = resObj.optInt("code");
                // Only code 1 counts as success; a missing code reads as 0. Any other code, a
                // reply rejected by isValidResponse, or any exception gives null. A missing "data"
                // object is one such exception, since reading a field from it then throws.
                if (resultCode == 1) {
                    NoticeData data = new NoticeData();
                    JSONObject resData = resObj.optJSONObject("data");
                    data.date = resData.optString("date");
                    data.title = resData.optString("title");
                    data.content = resData.optString("content");
                    return data;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
