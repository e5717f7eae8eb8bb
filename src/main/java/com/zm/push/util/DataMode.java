/*
 * Talks to the push server. getBaseJsonObject gathers device and app identifiers through
 * PhoneUtils. getRequest wraps a method name and its params in one JSON object, posts it and
 * returns the reply body. The call blocks on the network on the caller's thread, and every
 * failure, including a non-200 status, yields an empty string.
 */
package com.zm.push.util;

import android.content.Context;
import android.util.Log;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class DataMode {
	private static final String mPushUrl = "http://push.example:7070/pushmsg/PushReq";

	public static JSONObject getBaseJsonObject(Context context) throws JSONException {
		JSONObject jsonObj = new JSONObject();
		PhoneUtils phoneInfo = PhoneUtils.getInfo(context);
		// org.json drops a key whose value is null, so an unreadable IMSI, ICCID or IMEI leaves
		// that key out instead of sending null.
		jsonObj.put("imsi", phoneInfo.getImsi());
		jsonObj.put("iccid", phoneInfo.getIccid());
		jsonObj.put("imei", phoneInfo.getImei());
		jsonObj.put("apkver", phoneInfo.getApkVersion());
		// This is -1 when the app has no integer resource named dispappletid.
		jsonObj.put("apkid", phoneInfo.getInteger("dispappletid"));
		jsonObj.put("partner", phoneInfo.getChannel());
		return jsonObj;
	}

	public static String getRequest(Context context, String method, JSONObject params) {
		String result = "";
		try {
			JSONObject json = new JSONObject();
			json.put("method", method);
			json.put("params", params);
			Log.i("aee", "push request post :" + json.toString());

			// A new client is made for each call; it does not use the shared pool from
			// HttpClientFactory.
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost post = new HttpPost(mPushUrl);
			post.setEntity(new StringEntity(json.toString(), "UTF-8"));
			HttpResponse httpResponse = httpClient.execute(post);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				result = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
				Log.i("aee", "push request rece:" + result);
			}
		} catch (Exception e) {
			result = "";
			e.printStackTrace();
		}
		return result;
	}
}
