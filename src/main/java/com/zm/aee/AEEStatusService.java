/*
 * Runs in the background and, once a second, checks whether the app's own process is in the
 * foreground, posting a status-bar notification while it is not and removing it when it returns.
 * Each start command spawns a polling thread that loops until onDestroy sets isStop.
 * showNotification and hideNotification are synchronized and share the notification fields. The
 * activity context, pending intent and icon come from three public hooks that return null or 0
 * here and can be overridden in a subclass.
 */
package com.zm.aee;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.IBinder;
import android.util.Log;

import java.util.List;

public class AEEStatusService extends Service{
	private ActivityManager activityManager;
	private String packageName;
	private static final String TAG = "aee";
	private volatile boolean isStop=false;
	private Notification mNotification=null;
	private int mNotificationID = -1;	
	private PendingIntent m_pendingIT = null;
	NotificationManager mNotificationMgr = null;
	Intent startIntent=null;
	private Context mActivityCtx=null;
	@Override
	public IBinder onBind(Intent intent) {
		// Returns null, so the service can only be started, not bound.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		startIntent=intent;
	    activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
	    packageName = getPackageName();
	    // A new thread starts on every start command; an exception, including an interrupt during
	    // sleep, ends that thread's loop for good.
	    new Thread() {
			@Override
			public void run() {
				try {
					while (!isStop) {
						Thread.sleep(1000);
						if (isAppOnForeground()) {
							hideNotification();	
						} else {
							showNotification();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
		return super.onStartCommand(intent, flags, startId);
	}

	public boolean isAppOnForeground() {
	        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
	                .getRunningAppProcesses();
	        if (appProcesses == null) {
	            return false;
	        }
	        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
	            // Only the process named exactly like the package, at IMPORTANCE_FOREGROUND,
	            // counts; visible or service importance counts as background.
	            if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
	                return true;
	            }
	        }
	        return false;
	}	
	@Override
	public void onDestroy() {
		// isStop is set before the notification is hidden, so no later polling tick shows it again.
		isStop=true;
		hideNotification();	
		Log.i(TAG, "service onDestory");
		super.onDestroy();
	}
	
	/**
	 * This does nothing while a notification is already held, so the one-second poll does not
	 * repost it; synchronized, as each start command's polling thread calls it.
	 */
	public synchronized void showNotification() {
		if(mNotification==null&&!isStop)
		{
			if(mNotificationID!=-1)
			{
				mNotificationMgr.cancel(mNotificationID);
			}
			
			mNotificationID = -1;
			mActivityCtx = getMainActivityCtx();
			mNotificationMgr = (NotificationManager)getSystemService( NOTIFICATION_SERVICE );
			mNotification = new Notification();
			mNotification.icon = getAppIconID();
			mNotification.when = System.currentTimeMillis();
			mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
			mNotification.flags |= Notification.FLAG_ONGOING_EVENT;
			mNotification.flags |= Notification.FLAG_SHOW_LIGHTS;
			mNotification.defaults = Notification.DEFAULT_LIGHTS;
			mNotification.ledARGB = Color.BLUE;
			mNotification.ledOnMS = 5000;
			mNotificationID = (int)System.currentTimeMillis();
			m_pendingIT = getPendingIntent();
			if(m_pendingIT!=null)
			{
				// When a pending intent is available, mActivityCtx must be an AEEActivity, since
				// it is cast to one for the title; the content text is left empty.
				String title = ((AEEActivity)mActivityCtx).getAppName();
				mNotification.setLatestEventInfo(mActivityCtx, title, "", m_pendingIT);
			}
			mNotificationID = (int)System.currentTimeMillis();
			mNotificationMgr.notify( mNotificationID, mNotification );
		}
	}
	
	private synchronized void hideNotification() {
		if(mNotification != null && mNotificationMgr!=null && mNotificationID !=-1) {
			mNotificationMgr.cancel( mNotificationID );
		}
		// Clearing the id and mNotification lets the next background tick post a fresh
		// notification.
		mNotificationID = -1;
		mNotification = null;
	}
	
	// 获取MainActivity对象
	public Context getMainActivityCtx()
	{
		Log.i(TAG,"Parent getMainActivityCtx");
		return null;
	}
	
	public PendingIntent getPendingIntent() {
		Log.i(TAG,"Parent getPengdingIntent");
		return null;
	}
	
	public int getAppIconID() {
		Log.i(TAG,"Parent getAppIconID");
		return 0;
	}
}
