/*
 * Sends analytics events as a single GET request. A JSON object with the event type, user uid,
 * package name, a dot flag and the device uid is serialized into the p query parameter of LogApi's
 * URL. The request runs on a BaseAsyncTask background thread, and its response is not used here.
 */
package com.belteza.timelock.util;

import com.belteza.timelock.application.MainApplication;
import com.belteza.timelock.base.UserProfile;
import com.belteza.timelock.task.BaseAsyncTask;
import com.belteza.timelock.net.HttpUtil;
import com.belteza.timelock.api.LogApi;

import org.json.JSONException;
import org.json.JSONObject;

public class EventReporter {
    public static void reportEvent(String type) {
        JSONObject param = new JSONObject();
        try {
            param.put("type", type);
            param.put("uid", UserProfile.getInstance().uid);
            param.put("pkg", MainApplication.getInstance().getPackageName());
            param.put("dot", true);
            // The imei field carries getDeviceUid's value, not getImei's.
            param.put("imei", DeviceIdUtils.getDeviceUid(MainApplication.getInstance()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new BaseAsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... params) {
                return HttpUtil.get(LogApi.getLogUrl() + "?p=" + params[0]);
            }
        }.execute(new String[]{param.toString()});
    }

    public static void reportEventWithExtra(String type, JSONObject extra) {
        JSONObject param = new JSONObject();
        try {
            param.put("type", type);
            param.put("uid", UserProfile.getInstance().uid);
            param.put("pkg", MainApplication.getInstance().getPackageName());
            param.put("dot", true);
            // A null extra leaves the key out, since org.json's put removes a name given null.
            param.put("extra", extra);
            param.put("imei", DeviceIdUtils.getDeviceUid(MainApplication.getInstance()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new BaseAsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... params) {
                return HttpUtil.get(LogApi.getLogUrl() + "?p=" + params[0]);
            }
        }.execute(new String[]{param.toString()});
    }

    public static void reportSimpleEvent(String type) {
        reportEvent(type);
    }
}
