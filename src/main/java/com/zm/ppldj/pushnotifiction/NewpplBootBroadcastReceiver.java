/*
 * Runs the push service and forwards the push service's own notification taps back into it. Each
 * broadcast first hands its context to NewpplNoticeService. For boot, connectivity, unlock,
 * ringer-mode, phone-state and "User.action.StartService" broadcasts, the service is started only
 * when it is not found among the running services. The download, web-view and app-message actions
 * are gated by canDispatch, which matches a package-name hash put in the extras by the sender. The
 * download and message actions then call the service's static methods directly, and the web-view
 * action opens AEEWebViewActivity.
 */
package com.zm.ppldj.pushnotifiction;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.zm.aee.AEEWebViewActivity;

import java.util.List;

public class NewpplBootBroadcastReceiver extends BroadcastReceiver {
    public static final String MY_PKG_NAME = "pushMsg"; 
    static final String PHONE_START_ACTION = "android.intent.action.BOOT_COMPLETED";    
    static final String NETWORK_CHANGE_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";
    static final String USER_ACTION = "android.intent.action.USER_PRESENT";
    static final String SCREEN_ON_ACTION="android.intent.action.SCREEN_ON";
    static final String SCREEN_OFF_ACTION="android.intent.action.SCREEN_OFF";
    static final String PHONE_STATE_ACTION = "android.intent.action.PHONE_STATE";
    static final String MODE_CHANGED_ACTION = "android.media.RINGER_MODE_CHANGED";
    @Override
    public void onReceive(Context context, Intent intent) {
        String action  = intent.getAction();
                
        // Done before any branch so the service's static database and parsing helpers have a
        // context even when the service's onCreate has not run yet.
        NewpplNoticeService.setContent(context);
    	
		Log.i("aee", intent.getAction());
    	// Any action not named here or in the branches below, such as SCREEN_ON or SCREEN_OFF,
    	// gets only the setContent call and the log line.
    	if(action.equals(PHONE_START_ACTION) ||    //开机完成
    			action.equals(NETWORK_CHANGE_ACTION) ||  //网络发生变化
    			action.equals(USER_ACTION) || //手机解锁
        		action.equals(MODE_CHANGED_ACTION) || //模式改变
        		action.equals(PHONE_STATE_ACTION) ||
        		(action.equals("User.action.StartService"))
        		)
        {        	
        	// Calling startService on a running service would run onStartCommand again, which
        	// resets the request clock and lastUpdate and reloads the database, so it is skipped
        	// when the service is already running.
        	if(!PushServiceIsStart(context))
    		{
    			StartService(context);
    		}
        }
    	else if(intent.getAction().equals("User.action.StartDownload")){
    		// These extras are the ones initNotify puts on type 0 notifications, whose tap
    		// broadcasts back here.
    		if(canDispatch(context,intent)){
	    		String content_url = intent.getExtras().getString("url");
	    		String title = intent.getExtras().getString("title");
		    	NewpplNoticeService.startDownload(context,content_url, title);
		    	Log.i("aee", "startDownload");
    		}
    	}
    	else if(intent.getAction().equals("User.action.ShowWebView")){
    		if(canDispatch(context,intent)){
    			String strUrl = intent.getExtras().getString("url");
	        	Intent webActivity = new Intent(context, AEEWebViewActivity.class);
	        	// The flag is required because the activity is started from a receiver context
	        	// rather than from an activity.
	        	webActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        	Bundle startParam = new Bundle();
	    		startParam.putString("url", strUrl);
	    		webActivity.putExtras(startParam);	
	    		context.startActivity(webActivity);
    			
    		}
    	}
    	else if(intent.getAction().equals("User.action.AppSendMsgEx")){
    		Log.i("aee", "receive User.action.AppSendMsgEx");
    		if(canDispatch(context,intent)){
    			Log.i("aee", "AppSendMsg");
	    		// startService is asynchronous, so the message is added to the static list at
	    		// once; when onStartCommand later reloads the database, its row is skipped because
	    		// a message with that hash is already held.
	    		if(!PushServiceIsStart(context))
	    		{
	    			StartService(context);
	    		}
    			String strJson = intent.getExtras().getString("msgJson");
    			NewpplNoticeService.addAppMsgPush(context,strJson);
    		}	    	
    	}
    	else if(intent.getAction().equals("User.action.AppRegiUserid")){
    		Log.i("aee", "AppRegiUserid");
    		// Bundle.getInt yields 0 when the extra is absent, so a broadcast without "userid"
    		// clears any registered id.
    		int userid = intent.getExtras().getInt("userid");
    		NewpplNoticeService.registerUserID(userid);
    	}
    }    
    /**
     * Looks only at the first 30 running services the system returns; if the service is not among
     * them it is treated as not running.
     */
    private boolean PushServiceIsStart(Context context){
    	ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
    	boolean isRun=false;
    	List<ActivityManager.RunningServiceInfo> serviceList= activityManager.getRunningServices(30);
    	
    	   for(ActivityManager.RunningServiceInfo info : serviceList)
    	   {
	    	    if(info.service.getClassName().equals(NewpplNoticeService.class.getName()))
	    	    {
	    	     isRun= true;
	    	     break;
	    	    }
    	   }
		return isRun;                      
    }
    private void StartService(Context context){
    	Log.i("aee", "StartService");
		 Intent serviceIntent = new Intent(context, NewpplNoticeService.class);
		 context.startService(serviceIntent);
    }    
    /**
     * With a null context the hash of the empty string is returned, which is 0.
     */
    private int GetPacknameHashCode(Context ctx){
    	String strPackname = "";
    	if(ctx != null){
    		strPackname = ctx.getPackageName();
    	}
    	return strPackname.hashCode();
    }
    
    /**
     * Accepts the broadcast when its "packnamehashcode" extra equals this app's package-name hash,
     * as initNotify writes it, or is 0, which is also what getInt returns when the extra is
     * missing; a null intent or one with no extras is refused.
     */
    private boolean canDispatch(Context ctx,Intent intent){
    	//是否自己的消息
    	boolean dis = false;
    	if(intent == null) return dis;
    	if(intent.getExtras() == null) return dis;
    	int hashcode = intent.getExtras().getInt("packnamehashcode");
    	if((hashcode == 0) || (hashcode == GetPacknameHashCode(ctx))){
    		dis = true;
    	}
    	return dis;
    }
   
}
