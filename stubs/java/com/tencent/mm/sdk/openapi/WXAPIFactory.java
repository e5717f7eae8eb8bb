/*
 * Stand-in for the WeChat open SDK's WXAPIFactory, with only the member this code calls
 * (AEESharetoWX). The IWXAPI it makes talks to the WeChat app, package com.tencent.mm: its
 * version code is the supported API level, and a request goes to it as an ACTION_SEND intent
 * carrying the text (Intent.EXTRA_TEXT) and the scene (EXTRA_SCENE).
 */
package com.tencent.mm.sdk.openapi;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public class WXAPIFactory {
	public static final String WX_PACKAGE = "com.tencent.mm";
	public static final String EXTRA_SCENE = "com.tencent.mm.extra.SCENE";

	public static IWXAPI createWXAPI(final Context ctx, final String appId) {
		Log.i("aee", "WXAPIFactory createWXAPI appId:" + appId);
		return new IWXAPI() {
			@Override
			public int getWXAppSupportAPI() {
				try {
					PackageInfo info = ctx.getPackageManager().getPackageInfo(WX_PACKAGE, 0);
					return (int) info.getLongVersionCode();
				} catch (PackageManager.NameNotFoundException e) {
					return 0;
				}
			}

			@Override
			public boolean sendReq(SendMessageToWX.Req req) {
				// Only a text message is sent here; the WeChat SDK also sends image, web page and
				// other media objects.
				if (getWXAppSupportAPI() == 0 || req.message == null
						|| !(req.message.mediaObject instanceof WXTextObject)) {
					Log.i("aee", "WXAPI sendReq: nothing sent");
					return false;
				}
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setPackage(WX_PACKAGE);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_TEXT, ((WXTextObject) req.message.mediaObject).text);
				intent.putExtra(EXTRA_SCENE, req.scene);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				try {
					ctx.startActivity(intent);
				} catch (ActivityNotFoundException e) {
					Log.i("aee", "WXAPI sendReq: " + e);
					return false;
				}
				Log.i("aee", "WXAPI sendReq " + req.transaction + " scene:" + req.scene);
				return true;
			}
		};
	}
}
