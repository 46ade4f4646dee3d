/*
 * Wraps the topic endpoints: each call posts a JSON or plain string body through HttpUtil to a URL
 * from WishTitleApi and reads replies shaped as an object with "code" and "data". fetchTopics
 * returns the suggested topic names, or null; saveTopic uploads one topic and ignores the outcome;
 * removeTopic posts the raw id. The context supplies the language and device id, and the
 * no-argument constructor is private so callers must pass one.
 */
package com.belteza.timelock.business.topic.api;

import android.content.Context;

import com.belteza.timelock.business.topic.model.TopicModel;
import com.belteza.timelock.net.HttpUtil;
import com.belteza.timelock.api.WishTitleApi;
import com.belteza.timelock.base.BaseRequest;
import com.belteza.timelock.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopicApi extends BaseRequest {

	Context context;
	private TopicApi() {
	}
	
	public TopicApi(Context context) {
		this.context = context;
	}

	/**
	 * True only when "code" is 1; a missing code reads as 0 through optInt, and null, empty or
	 * non-JSON input gives false.
	 */
	private boolean isSuccess(String result) {
		boolean ret = false;

		if (result != null && !result.isEmpty()) {
			try {
				JSONObject jObject = new JSONObject(result);
				int code = jObject.optInt("code");
				if (code == 1) {
					ret = true;
				}
			} catch (JSONException e) {
				ret = false;
				e.printStackTrace();
			}

		}

		return ret;
	}
	
	/**
	 * Reads only each entry's "name", leaving other fields at their defaults. Returns null rather
	 * than an empty list for null or empty input, a code other than 1, or a missing or empty
	 * "data" array.
	 */
	private List<TopicModel> parseTopics(String result) {
		List<TopicModel> topicList = null; 
		if (result != null && !result.isEmpty()) {
			try {
				JSONObject jObject = new JSONObject(result);
				int code = jObject.optInt("code");
				if (code == 1) {
					JSONArray topicArray = jObject.optJSONArray("data");
					if (topicArray != null && topicArray.length() > 0) {
						topicList = new ArrayList<TopicModel>();
						for (int i = 0; i < topicArray.length(); i++) {
							TopicModel topic = new TopicModel();
							topic.name = topicArray.optJSONObject(i).optString("name");
							topicList.add(topic);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
				
		}
		return topicList;
	}
	
	// Only checks that the response parses; the result is always false.
	private boolean checkResponse(String result) {
		boolean ret = false;

		if (result != null && !result.isEmpty()) {
			try {
				JSONObject jObject = new JSONObject(result);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		return ret;
	}
	
	/**
	 * Sends the language from AppUtils.getLanguage under the "timeZone" key and returns
	 * parseTopics' result, null on failure.
	 */
	public List<TopicModel> fetchTopics() {
		List<TopicModel> topicList = null;
		try {
			JSONObject params = new JSONObject();
			params.put("timeZone", AppUtils.getLanguage(context));
			String result = HttpUtil.post(WishTitleApi.getDefaultWishTitleUrl(),
					params.toString());
			topicList = parseTopics(result);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return topicList;
	}
	
	public void saveTopic(TopicModel topic) {
		try {
			JSONObject params = new JSONObject();
			params.put("id", topic.id);
			params.put("title", topic.name);
			// sysWish is sent as 1 or 0.
			params.put("isSysWish", topic.sysWish ? 1 : 0);
			params.put("uid", AppUtils.getPhoneLocalId(context));
			params.put("timeZone", AppUtils.getLanguage(context));
			String result = HttpUtil.post(WishTitleApi.getSaveWishTitleUrl(),
					params.toString());
			// The success result is computed and discarded, so callers cannot tell whether the
			// save worked.
			isSuccess(result);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * The body is the topic id itself, not a JSON object; the returned flag comes from
	 * checkResponse.
	 */
	public boolean removeTopic(String topicId) {
		boolean ret = false;
			String result = HttpUtil.post(WishTitleApi.getDeleteWishTitleUrl(),
					topicId);
			ret = checkResponse(result);

		
		return ret;
	}


	
}
