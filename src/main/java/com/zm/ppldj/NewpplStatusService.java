/*
 * Keeps a launcher notification up while the game is in the background. Each start command spawns
 * a thread that wakes every second, asks ActivityManager whether the app's process is in the
 * foreground, and hides or shows the notification. All such threads stop once onDestroy sets the
 * volatile isStop. showNotification and hideNotification are synchronized and share mNotification,
 * mNotificationID and the manager, so the poller and onDestroy never interleave them; a non-null
 * mNotification marks the notification as posted.
 */
package com.zm.ppldj;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.zm.aee.AEEJNIBridge;

import java.util.List;

public class NewpplStatusService extends Service {
	private static final String TAG = "aee";
	private ActivityManager activityManager;
	private String packageName;
	/**
	 * volatile, so the polling threads see the write from onDestroy.
	 */
	private volatile boolean isStop = false;
	// 通知 
    private Notification mNotification = null ;
    private int mNotificationID = -1 ;
    private PendingIntent m_pendingIT = null;
	@Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags,int startId) {
    	
    	// Both fields are set before the thread starts, so isAppOnForeground has them on its first
    	// tick.
    	activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
    	packageName = getPackageName();
    	// 每秒检查一次：在前台时隐藏通知，否则显示通知
    	new Thread() {
            public void run() {
            	try {
	        		// Polls once a second until onDestroy sets isStop.
	        		while (!isStop) {
	        			sleep(1000);
						if(isAppOnForeground()){
							hideNotification();
						} else {
							showNotification();
						}
	        		} 
            	} catch (Exception e) {
            		e.printStackTrace();
            	}
            };
        }.start();
    	
        return super.onStartCommand(intent, flags, startId);
    } 
	
  public boolean isAppOnForeground() {
    // Returns a list of application processes that are running on the
    // device
	List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
	// A null process list counts as background, so the notification is shown.
	if (appProcesses == null)
		return false;
	// Matches only the process named exactly like the package and ranked IMPORTANCE_FOREGROUND;
	// visible or service importance counts as background.
	for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
		// The name of the process that this object is associated with.
		if (appProcess.processName.equals(packageName)
				&& appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
			return true;
		}
	}
	return false;
  }

	@Override
	public void onDestroy() {
		// isStop is set before the notification is hidden, so no later polling tick shows it again.
		isStop = true;
		hideNotification();
		Log.i("aee", "service onDestory");
		super.onDestroy();
	}
	
	NotificationManager mNotificationMgr = null;
	
    public synchronized void showNotification() {
    	
    	Context ctx = AEEJNIBridge.getActivityCtx();
    	// Returns early while one is already posted, so repeated background ticks build it only
    	// once; it also waits until the bridge reports an activity context.
    	if(mNotification != null || isStop || ctx == null)
    		return;
    	mNotificationMgr = (NotificationManager) this.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
    	mNotification = new Notification();
    	// 通知栏显示图标 
    	mNotification.icon = R.drawable.ic_launcher ;
        
        // 发送通知的时间
        mNotification.when = System.currentTimeMillis();
        // 点击后清除
        mNotification.flags |= Notification. FLAG_AUTO_CANCEL ;
        // 常驻通知
        mNotification.flags |= Notification. FLAG_ONGOING_EVENT ;
        // 闪灯提示
        mNotification.flags |= Notification. FLAG_SHOW_LIGHTS ;
        // defaults asks only for lights, with no sound or vibration; the ongoing flag keeps the
        // notification from being swiped away, while auto-cancel removes it when tapped.
        mNotification. defaults = Notification. DEFAULT_LIGHTS ;
        // 灯光颜色为蓝色，亮灯时间ms
        mNotification.ledARGB = 0xff0000ff;
        mNotification.ledOnMS = 5000 ;

        // The id is the current time in milliseconds cast to int, so it usually differs each time
        // the notification is posted.
        mNotificationID = (int)System.currentTimeMillis();

        // The PendingIntent is built once and reused; tapping it brings the NewpplActivity
        // launcher task forward.
        if(m_pendingIT==null) {
	         Intent intent = new Intent("android.intent.action.MAIN");
	         intent.addCategory("android.intent.category.LAUNCHER");
	         intent.setClass(ctx, NewpplActivity.class);
	         intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED ) ;
	         m_pendingIT = PendingIntent.getActivity(ctx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

         String title = ctx.getApplicationContext().getString(R.string.app_name);

         if(mNotificationID!=-1) {
     		mNotificationMgr.cancel(mNotificationID);
     	 }
         mNotificationID = (int)System.currentTimeMillis();
         mNotification.setLatestEventInfo(ctx, title, "", m_pendingIT);
         mNotificationMgr.notify(mNotificationID, mNotification);
    }
    
    /**
     * Clears the fields even when nothing was posted, so the next background tick posts the
     * notification afresh.
     */
    private synchronized void hideNotification() {
		if(mNotification!=null) {
			if(mNotificationMgr!=null && mNotificationID != -1) {
				mNotificationMgr.cancel(mNotificationID);
			}
		}
		mNotificationID = -1;
		mNotification = null;
	}
}
