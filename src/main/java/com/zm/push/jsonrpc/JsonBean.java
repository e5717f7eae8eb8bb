/*
 * Parses text as either a JSON object or a JSON array and answers lookups from whichever it got.
 */
package com.zm.push.jsonrpc;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JsonBean {
	private JSONObject mObject = null;
	private JSONArray mArray = null;

	public JsonBean(String json) {
		try {
			// Invalid text, or a top-level string or number, leaves both fields null. In that case
			// isEmpty is true, isList is false and get returns null.
			Object value = new JSONTokener(json).nextValue();
			if (value instanceof JSONObject) {
				mObject = (JSONObject) value;
			} else if (value instanceof JSONArray) {
				mArray = (JSONArray) value;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public Object get(String key) {
		// An array has no keys, so get returns null when the text was a list.
		if (mObject == null) return null;
		return mObject.opt(key);
	}

	public boolean isEmpty() {
		if (mObject != null) return mObject.length() == 0;
		if (mArray != null) return mArray.length() == 0;
		return true;
	}

	public boolean isList() {
		return mArray != null;
	}

	public JSONArray getArray() {
		return mArray;
	}
}
