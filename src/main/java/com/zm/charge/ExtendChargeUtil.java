/*
 * Static helpers for the charge code: reading string resources by name, pulling single fields out
 * of the "expand" JSON carried in charge Bundles, building the pipe-separated MM extra data, and
 * posting toasts to the main thread.
 */
package com.zm.charge;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import org.json.JSONObject;
import org.json.JSONTokener;

public class ExtendChargeUtil {
	private static String mToastTip = null;
	private static Context mCtx = null;
	
	public static String GetResourceString(Context ctx, String name) {
		String result="";
		if(ctx == null)
			return result;
		Resources rc = ctx.getResources();
		// getIdentifier returns 0 for an unknown name, so a missing resource yields "".
		int rcID =rc.getIdentifier(name, "string", ctx.getPackageName());
		if(rcID > 0)
			result = rc.getString(rcID);
		
		return result;
	}
    

	/**
	 * The Bundle must not be null. Fields are joined with a trailing "|". For example, appid 5,
	 * userid 7, channel "c", goldid "g" and feeid 769 give "5|7|c|g|1|3|".
	 */
	public static String MakeMMChargeExtradata(String channel, Bundle data) {
		String extra = "";
		int userid = data.getInt("userid");
		int appid = data.getInt("appid");
		int feeid = data.getInt("feeid");
		int chargeid = feeid >> 8;
		int chargetype = feeid & 255;
		String goldid = getJsonValueString(data.getString("expand"), "goldid");

		extra += appid + "|";
		extra += userid + "|";
		extra += channel + "|";
		extra += goldid + "|";
		extra += chargetype + "|";
		extra += chargeid + "|";

		return extra;
	}

	public static String getGoldID(Bundle data) {
		String goldid = "";
		if (data != null)
			goldid = getJsonValueString(data.getString("expand"), "goldid");

		return goldid;
	}

	public static String getChargeRefer(Bundle data) {
		String refer = "";
		if (data != null)
			refer = getJsonValueString(data.getString("expand"), "refer");

		return refer;
	}

	public static String getJsonValueString(String srcJSON, String name) {
		String value = "";
		// The contains check is a plain substring test and only skips parsing. A missing key, a
		// non-object root or malformed text is logged and yields "".
		if (srcJSON != null && srcJSON.contains(name)) {
			try {
				JSONTokener jsonParse = new JSONTokener(srcJSON);
				JSONObject json = (JSONObject) jsonParse.nextValue();
				value = json.getString(name);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return value;
	}

	public static JSONObject getJsonValueObject(String srcJSON, String name) {
		JSONObject value = null;
		if (srcJSON != null && srcJSON.contains(name)) {
			try {
				JSONTokener jsonParse = new JSONTokener(srcJSON);
				JSONObject json = (JSONObject) jsonParse.nextValue();
				// optJSONObject returns null when the value is absent or is not an object.
				value = json.optJSONObject(name);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return value;
	}

	public static int getJsonValueInt(String srcJSON, String name) {
		int value = 0;
		if (srcJSON != null && srcJSON.contains(name)) {
			try {
				JSONTokener jsonParse = new JSONTokener(srcJSON);
				JSONObject json = (JSONObject) jsonParse.nextValue();
				value = json.getInt(name);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return value;
	}
	
	public static void showToast(Context ctx, String tip){
		if(ctx!=null){
			// The runnable reads these static fields when it runs, so it shows whatever tip was
			// set most recently at that moment.
			mToastTip = tip;
			mCtx = ctx;
			Handler toastHandler = new Handler(ctx.getMainLooper());
			Runnable toastRunnable = new Runnable() {
				@Override
				public void run() {
					Toast.makeText(mCtx, mToastTip, Toast.LENGTH_LONG).show();
				}
			};

			toastHandler.post(toastRunnable);
		}
	}
	
	public static String getAppName(Context ctx) {
		return GetResourceString(ctx, "app_name");
	}
}
