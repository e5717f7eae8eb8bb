/*
 * Turns Bundle-described analytics requests into MobclickAgent calls, each also logged under the
 * tag "aee". SetContext must run first: until mCtx is set, every Bundle entry point returns
 * without sending. OnEvent picks one of three event forms from the Bundle's entries. OnEventBegin
 * and OnEventEnd mark the two ends of a timed event that share the same evid.
 */
package com.zm.aee;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AEEUmeng {

	/**
	 * Shared by all static entry points; set through SetContext and read on every call.
	 */
	public static Context mCtx = null;
	public static void SetContext(Context context){
		mCtx = context;
	}
	public static void OnEvent(Bundle data){
		String evid = data.getString("evid");
		String label = data.getString("label");
		String key = data.getString("key");
		String value = data.getString("value");
		
		if(evid == null || evid.length() == 0 || mCtx == null) return;
		// A non-empty label wins over key and value, which are then ignored.
		if(label != null && label.length() > 0){
			onUmEvent(mCtx, evid, label);
		}else if (key != null && key.length() > 0 && value != null && value.length() > 0){
			// A value wrapped in braces is read as a JSON object, and every member becomes a map
			// entry, so key is ignored: {"a":"1","b":"2"} sends {a=1, b=2}. A parse failure is
			// printed and nothing is sent.
			if(value.startsWith("{") && value.endsWith("}")){
				HashMap<String, String> hash = new HashMap<String, String>();
				try {
					JSONObject json = new JSONObject(value);
					if(json != null){
						JSONArray names = json.names();
						for(int i = 0; names != null && i < names.length(); ++i){
							String strKey = names.getString(i);
							String strValue = json.getString(strKey);
							hash.put(strKey, strValue);							
						}
						onUmEvent(mCtx, evid, hash);
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else{
				HashMap<String, String> hash = new HashMap<String, String>();
				hash.put(key, value);
				onUmEvent(mCtx, evid, hash);
			}
		}else{
			// With neither a label nor a full key/value pair, only the bare event id is sent.
			onUmEvent(mCtx, evid);
		}
		
	}
	
	public static void OnEventBegin(Bundle data){
		String evid = data.getString("evid");
		if(evid == null || evid.length() == 0 || mCtx == null) return;
		onUmEventBegin(mCtx, evid);
	}
	
	public static void OnEventEnd(Bundle data){
		String evid = data.getString("evid");
		if(evid == null || evid.length() == 0 || mCtx == null) return;
		onUmEventEnd(mCtx, evid);
	}
	
	public static void onUmEvent(Context context, String event_id){
		Log.i("aee", "AEEUmeng ::onUmEvent" + event_id);
		MobclickAgent.onEvent(context, event_id);
	}
	public static void onUmEvent(Context context, String event_id, HashMap<String, String> map){
		Log.i("aee", "AEEUmeng ::onUmEvent map" + event_id);
		MobclickAgent.onEvent(context, event_id, map);
	}
	public static void onUmEvent(Context context, String event_id, String label){
		Log.i("aee", "AEEUmeng ::onUmEvent label" + event_id + label);
		MobclickAgent.onEvent(context, event_id, label);
	}
	public static void onUmEventBegin(Context context, String event_id){
		Log.i("aee", "AEEUmeng ::onUmEventBegin " + event_id);
		MobclickAgent.onEventBegin(context, event_id);
	}
	public static void onUmEventEnd(Context context, String event_id){
		Log.i("aee", "AEEUmeng ::onUmEventEnd " + event_id);
		MobclickAgent.onEventEnd(context, event_id);
	}
}
