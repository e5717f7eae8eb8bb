/*
 * Builds the device and channel part shared by every order request. Any failure while reading
 * phone info is only logged, and the partly filled object is still returned, never null.
 */
package com.zm.charge;

import android.content.Context;

import com.zm.push.util.PhoneUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderData {
	// 获取公共部分
	public static JSONObject getOrderBase(Context ctx) {
		JSONObject jsonObj = new JSONObject();
		try {
			PhoneUtils phoneInfo = PhoneUtils.getInfo(ctx);
			// 协议版本
			jsonObj.put("prover", 10);
			jsonObj.put("imsi", phoneInfo.getImsi()); // 卡imsi
			jsonObj.put("iccid", phoneInfo.getIccid()); // sim卡iccid
			jsonObj.put("imei", phoneInfo.getImei()); // 手机imei
			jsonObj.put("apkver", phoneInfo.getApkVersion()); // 打包版本
			jsonObj.put("apkid", phoneInfo.getInteger("dispappletid")); // 渠道包id
			jsonObj.put("partner", phoneInfo.getChannel()); // 渠道
		} catch (Exception e) {
			try {
				throw new JSONException("json input error");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}

		return jsonObj;
	}

}
