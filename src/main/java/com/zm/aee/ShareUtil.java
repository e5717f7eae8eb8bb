/*
 * Builds and launches text-sharing choosers, or sends a share straight to a timeline through
 * AEEJNIBridge. softShare fills a ShareContext, optionally overriding fields from JSON embedded in
 * the content, then calls either sendToTimeline or sendSharedInvitation. sendSharedInvitation asks
 * createSendIntent for one ACTION_SEND intent per allowed app and shows the result. Timeline
 * support needs both a package found by checkWeixin and a true from
 * AEEJNIBridge.checkSupportTimeline.
 */
package com.zm.aee;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareUtil {
	/**
	 * Queries every activity accepting plain-text ACTION_SEND and keeps those that pass the
	 * filters, giving each its own intent bound to its package. The first kept intent becomes the
	 * chooser's main target and the rest go into EXTRA_INITIAL_INTENTS. Returns null when nothing
	 * resolves or nothing passes.
	 */
	private static Intent createSendIntent(Context aContext, ShareContext aShareContext) {
		Intent intent = new Intent(Intent.ACTION_SEND);		
		intent.setType("text/plain");		
		PackageManager pm = aContext.getPackageManager();
	    List<ResolveInfo> resInfo = pm.queryIntentActivities( intent, 0);
	    if(!resInfo.isEmpty()){
	    	List<Intent> targetedShareIntents = new ArrayList<Intent>();
	    	for(ResolveInfo info : resInfo){
	    		Intent targeted = new Intent(Intent.ACTION_SEND);
	    		targeted.setType("text/plain");
	    		targeted.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    		ActivityInfo activityInfo = info.activityInfo;
	    		Log.i("aee", " " + activityInfo.packageName +"  "+activityInfo.name);
	    		// The blocklist is checked first, so these packages are dropped even if
	    		// channelsFilter would accept them; every test is a case-sensitive substring
	    		// match.
	    		if(activityInfo.packageName.contains("bluetooth") || activityInfo.name.contains("bluetooth")
	    				|| activityInfo.packageName.contains("Gmail") || activityInfo.packageName.contains("android.gm")
	    				|| activityInfo.packageName.contains("UCMobile") || activityInfo.packageName.contains("com.tencent.mm") 
	    				|| activityInfo.name.contains("Gmail")) continue;
	    		
	    		// the app's own timeline activity is offered only when timeline sharing is supported
	    		if(activityInfo.name.contains("WXTimelineActivity") && activityInfo.packageName.contains(aContext.getPackageName())){
	    			if(!checkTimeline(aContext)) continue;
	    		}else if(!channelsFilter(activityInfo.packageName)) continue;
	    		
	    		// Any other package must match channelsFilter. Title, subject and text go on every
	    		// kept intent, while the wx extras are added only when non-empty.
	    		targeted.putExtra(Intent.EXTRA_TITLE,aShareContext.composeTitle);
	    		targeted.putExtra(Intent.EXTRA_SUBJECT,aShareContext.composeTitleForGmail);
	    		targeted.putExtra(Intent.EXTRA_TEXT,aShareContext.composeMessage);
	    		if( aShareContext.wxMessage != null && aShareContext.wxMessage.length() > 0){
	    			targeted.putExtra("wxMessage",aShareContext.wxMessage);
	    		}
	    		targeted.putExtra("refer", "com.zm");
	    		
				if (!TextUtils.isEmpty(aShareContext.wxType)) {
					targeted.putExtra("wxtype", aShareContext.wxType);
				}
	    		if( aShareContext.wxUrl != null && aShareContext.wxUrl.length() > 0){
	    			targeted.putExtra("wxurl",aShareContext.wxUrl);
	    		}
	    		targeted.setPackage(activityInfo.packageName);
	    		targetedShareIntents.add(targeted);
	    	}
	    	if(targetedShareIntents.size() > 0){
	    		// remove(0) takes the main target out of the list, so it is not offered a second
	    		// time among the initial intents.
	    		Intent intent2 = Intent.createChooser(targetedShareIntents.remove(0),"分享到");
	    		intent2.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));
	    		return intent2;
	    	}
	    }
	    return null;
	}
	
	public static void sendSharedInvitation(final Context context, final ShareContext shareContext) {
		Intent sendIntent = createSendIntent(context, shareContext );
	    if (sendIntent != null){
	    	try{	           
		        // The intent from createSendIntent is already a chooser; it is wrapped in a second
		        // chooser titled invitationTitle. An ActivityNotFoundException is only printed.
		        Intent chooser = Intent.createChooser(sendIntent, shareContext.invitationTitle);
		        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
		        context.startActivity(chooser);
	        }
	        catch (ActivityNotFoundException e){
	        	e.printStackTrace();
	        }
	      }
	}
	/**
	 * Starts with title and content in every text field, wxType "2" and empty wx fields; onlyWX
	 * stays 0 unless the content's JSON sets onlywx.
	 */
	public static void softShare(Context ctx,final String title,final String content){
		ShareContext shareContext = new ShareContext();
		shareContext.composeMessage = content ; 
		shareContext.composeTitle =  title; 
		shareContext.composeTitleForGmail = title; 
		shareContext.invitationTitle = title;
		shareContext.wxMessage = "";
		shareContext.wxType = String.valueOf(2);
		shareContext.wxUrl = "";
		
		int onlyWX = 0;
		if(content.contains("[") && content.contains("]")){
			JSONObject obj;
			try {
				// The first and last characters are replaced by braces, whatever they are: content
				// ["commContent":"hi","onlywx":1] becomes {"commContent":"hi","onlywx":1}, which
				// sets composeMessage to hi and onlyWX to 1. On a JSONException, fields read
				// before the failure keep their new values.
				String strContent = "{"+content.substring(1,content.length()-1)+"}";
				obj = new JSONObject(strContent);
				if(obj != null){
					if(obj.has("commContent")){
						shareContext.composeMessage = obj.getString("commContent");
					}
					if(obj.has("wxContent")){
						shareContext.wxMessage = obj.getString("wxContent");
					}
					if(obj.has("wxType")){
						shareContext.wxType = obj.getString("wxType");
					}
					if(obj.has("wxUrl")){
						shareContext.wxUrl = obj.getString("wxUrl");
					}
					if(obj.has("onlywx")){
						onlyWX = obj.getInt("onlywx");
					}
				}
			} catch (JSONException e) {
				Log.i("aee","softShare JSONException src: " + content);
				e.printStackTrace();
			}
			Log.i("aee", "commContent src: " + shareContext.composeMessage);
			Log.i("aee", "wxMessage src: " + shareContext.wxMessage);
		}
		
		// Only onlywx equal to 1, together with timeline support, skips the chooser.
		// Integer.parseInt throws NumberFormatException out of softShare when wxType isn't a
		// decimal integer.
		if(onlyWX == 1 && checkTimeline(ctx)){
			//direct share to timeline
			sendToTimeline(ctx,title,Integer.parseInt(shareContext.wxType),shareContext.wxMessage,shareContext.wxUrl);
		}else{
			sendSharedInvitation(ctx, shareContext );
		}	
	}
	public static void shareToTimeLine(Context ctx, String text){
		Intent intent = new Intent();
		// Sends the file mainframe.jpg at the external storage root, with a fixed title and text,
		// to one named activity. startActivity throws ActivityNotFoundException if that activity
		// isn't installed.
		ComponentName comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI");
		if(comp != null){
			intent.setComponent(comp);
			intent.setAction(Intent.ACTION_SEND);
			intent.setType("image/*");
			// 得到存储卡的路径（根目录）  
			File dir = Environment.getExternalStorageDirectory();
			// 拼接文件  
			File file = new File(dir,"mainframe.jpg");
			intent.putExtra("android.intent.extra.TITLE", "MGame");
			intent.putExtra("android.intent.extra.TEXT", "HI MGame");
			intent.putExtra("android.intent.extra.STREAM", Uri.fromFile(file));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
			ctx.startActivity(intent);
		}
	}
	
	/**
	 * Scans every installed package and returns true on the first name that contains the fixed
	 * package string, so longer names containing it also count.
	 */
	public static boolean checkWeixin(Context ctx){
		boolean ret = false;
		PackageManager pm = ctx.getPackageManager();
		List<PackageInfo> packages = pm.getInstalledPackages(0);
		for(int i = 0; i < packages.size(); ++i){
			PackageInfo pi = packages.get(i);
			if(pi.packageName.contains("com.tencent.mm")){
				ret = true;
				break;
			}
		}
		return ret;
	}
	
	private static boolean checkTimeline(Context ctx){
		boolean ret = false;
		if(checkWeixin(ctx) && AEEJNIBridge.checkSupportTimeline())ret = true;
		return ret;
	}
	
	/**
	 * A case-sensitive substring test: "x.mail.app" passes, and any name holding none of the four
	 * words fails.
	 */
	private static boolean channelsFilter(String packname){
		if( packname.contains("mms")
				|| packname.contains("mail")
				|| packname.contains("blog")
				|| packname.contains("weibo")){
			return true;
		}
		return false;
	}
	private static boolean isLandScape(Context ctx){
		boolean ret = false;
		if (ctx != null) {  
			Configuration cf = ctx.getResources().getConfiguration(); //获取设置的配置信息  
            int ori = cf.orientation ; //获取屏幕方向  
            if (ori == Configuration.ORIENTATION_LANDSCAPE) {//横屏  
                ret = true ;  
            }
		}
		return ret;
	}
	private static void sendToTimeline(Context ctx,String title,int type,String content,String url){

		// A null or empty title falls back to the app_name string from AEEJNIBridge.
		if(TextUtils.isEmpty(title)) title = AEEJNIBridge.getResourceString("app_name");
		try {
			// type, desc and contentvalue are always put, and remark only when type is 1. Any
			// exception, including one from the bridge call, is printed and swallowed.
			JSONObject obj = new JSONObject();
			obj.put("type", type);			//消息类型
			obj.put("desc", content);	//页面消息内容描述
			obj.put("contentvalue", url);
			if(type == 1){
				obj.put("remark", title);
			}
			String strContent = obj.toString();
			if(strContent != null && !TextUtils.isEmpty(strContent))AEEJNIBridge.showShareToTimeline(title, strContent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
