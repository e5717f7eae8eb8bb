/*
 * Sends plain text to the WX app through its SDK, as a request aimed at the timeline scene. The
 * constructor creates the API object from the given context; shareText wraps the text in a text
 * object and media message, then sends it with a time-based transaction tag. Nothing is sent for
 * empty content or when the app reports an API level below the fixed threshold.
 */
package com.zm.aee;

import android.content.Context;
import android.util.Log;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;

public class AEESharetoWX {
	private Context mCtx = null;
	private IWXAPI mWXApi = null;
	
	public AEESharetoWX(Context activityCtx) 
	{
		mCtx = activityCtx;
		mWXApi = WXAPIFactory.createWXAPI(mCtx, "YOUR_WX_APP_ID");
	}
	
	private String buildTransaction(final String type) {  
		   // Appends the current time in milliseconds to the type, so "text" at 12345 ms gives
		   // "text12345"; a null type gives the bare number.
		   return (type == null) ? String.valueOf(System.currentTimeMillis()) : (type + System.currentTimeMillis());  
    }  
	
	public void shareText(String title,String content) {
		Log.i("aee", "shareText  : begin");
	    if(content == null || content.length() == 0 || mWXApi == null)
	       return;
        WXTextObject textObj = new WXTextObject();
	    textObj.text = content;
	    
	    WXMediaMessage msg = new WXMediaMessage();
	    msg.mediaObject = textObj;
	    msg.description = content;
 
	    SendMessageToWX.Req req = new SendMessageToWX.Req();
	    req.transaction = buildTransaction("text");
	    req.message = msg;
	    if(mWXApi.getWXAppSupportAPI() >= 0x21020001)
	    {
	    	req.scene = SendMessageToWX.Req.WXSceneTimeline;
	    }else
	    {
	    	return;
	    }
	    boolean ret = mWXApi.sendReq(req);
	    Log.i("aee", "shareText  : " + ret);
	}
	
	public void shareImage(String title,String path,String desc) {
		
	}
	
	public void shareVideo(String title,String path,String desc) {
		
	}
	
	
	public void shareUrl(String title,String url) {
		
	}
}
