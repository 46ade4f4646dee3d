/*
 * Sends the Firebase messaging token to the app's user endpoint whenever the token is refreshed; a
 * null token is skipped, and the upload runs on its own thread.
 */
package com.belteza.timelock.service;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.belteza.timelock.net.HttpUtil;
import com.belteza.timelock.api.UserApi;
import com.belteza.timelock.util.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {


    @Override
    public void onTokenRefresh() {
        try {
            // Any exception while reading the token is printed and that refresh is dropped, with
            // no retry here.
            String token = FirebaseInstanceId.getInstance().getToken();
            Log.e("FirebaseInstanceID", "Refreshed token");

            if (token != null) {
                uploadToken(token);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Posts a JSON body holding the device's local id as "account", the package name and the
     * token. Only JSON errors are caught, and the server's reply is just logged.
     */
    private void uploadToken(final String token) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("account", AppUtils.getPhoneLocalId(MyFirebaseInstanceIDService.this));
                    jsonObject.put("packageName", getApplication().getPackageName());
                    jsonObject.put("token", token);

                    String result = HttpUtil.post(UserApi.getSaveUserUrl(), jsonObject.toString());
                    Log.e("MyFirebaseInstanceID", "->" + result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
