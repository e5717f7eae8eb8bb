/*
 * Hosts the native engine's screen: onCreate hands this activity and an absolute layout to
 * AEEJNIBridge, fills the layout with the AEEView, and builds a main-thread Handler. Messages
 * posted to that handler, reachable through getMessageHandler, switch fullscreen and orientation
 * or pass a user id on. Lifecycle callbacks keep mIsPause current and forward pause, resume and
 * destroy to the bridge and the analytics agent. A connectivity receiver, registered in onCreate
 * and unregistered in onDestroy, reports loss of both wifi and mobile data to native code, and a
 * turn to landscape is reported as message 16.
 */
package com.zm.aee;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Layout;
import android.util.Log;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;

import com.umeng.analytics.MobclickAgent;

public class AEEActivity extends Activity
{
	/**
	 * Message code whose arg1 is handed to startBaiduPushWork; it lies far from the 0 to 3 screen
	 * codes, so the two never collide.
	 */
	public static final int HANDLER_MSG_SET_USERID = 8000;
	/**
	 * Built in onCreate, so it is null until then.
	 */
	private Handler  mHandler = null;
	/**
	 * The same instance must be passed to registerReceiver in onCreate and unregisterReceiver in
	 * onDestroy.
	 */
	private ConnectionChangeReceiver mNetworkStateReceiver = new ConnectionChangeReceiver();
	private AEEActivity mCtx = null;
	/**
	 * Set to 1 in onPause and back to 0 in onResume and onRestart, so it reads 0 whenever the
	 * activity is in the foreground.
	 */
	public int mIsPause = 0;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);	
  
		AEEJNIBridge.setAppContext(this);
		mCtx = this;

		// Control the volume according to the app.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);	

		// Create an absolute layout
		final AbsoluteLayout absLayout = new AbsoluteLayout(this);
		AEEJNIBridge.saveLayout(absLayout);
		setContentView(absLayout);	 
		AEEView.screenView = null;
		final AEEView screenView = AEEView.getInstance(this);
		// The view fills the whole layout, anchored at 0,0.
		absLayout.addView(screenView,new AbsoluteLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, 0, 0));
	
		// Window flags and requested orientation must be changed on the UI thread, so messages
		// sent from any thread are handled on the main looper that this handler binds to here.
		mHandler=new Handler(){//在主线程中建立Handler  
			@Override
			public void handleMessage(Message msg)
			{
				// Codes: 1 enters fullscreen, 0 leaves it, 2 asks for landscape, 3 for portrait,
				// and HANDLER_MSG_SET_USERID passes arg1 on; any other code is only logged.
				Log.i("aee", "handleMessage" + msg.what);

				// switch full screen mode
				if(msg.what == 1)
				{ 
					setFullScreen();
				}
				else if(msg.what == 0)
				{ 
					quitFullScreen();
				}
				else if(msg.what == 2)
				{
					setLandscape();
				}	  
				else if(msg.what == 3)
				{
					setPortrait();
				}
				else if(msg.what == HANDLER_MSG_SET_USERID)
				{
					startBaiduPushWork(msg.arg1);
				}
			}
		};
		Log.i("aee", "OnCreate"); 


		// Registered at runtime, so the receiver only works while this activity lives; onDestroy
		// must unregister it or the activity leaks.
		IntentFilter filter = new IntentFilter(); 
		filter.addAction("android.net.conn.CONNECTIVITY_CHANGE"); 
		registerReceiver(mNetworkStateReceiver, filter); 
	}

	@Override 
	protected void onStart()
	{ 		
		Log.i("aee", "OnStart");
		super.onStart();
	} 
	@Override 
	protected void onRestart()
	{ 
		Log.i("aee", "onRestart");

		mIsPause = 0;

		super.onRestart();
	} 

	// When android goes to background
	@Override 
	protected void onStop()
	{ 
		Log.i("aee", "onStop");
		super.onStop();
	} 

	@Override 
	protected void onDestroy()
	{ 
		// Pairs with registerReceiver in onCreate; unregistering a receiver that was never
		// registered throws IllegalArgumentException.
		unregisterReceiver(mNetworkStateReceiver);

		Log.i("aee", "onDestroy");
		AEEJNIBridge.HideMsgDialog();
		
		super.onDestroy();

	        AEEJNIBridge.onActivityDestroy();
	} 

	// When Activity Goes to background
	@Override 
	protected void onPause()
	{ 
		Log.i("aee", "Activity onPause"); 
		// Set before super and the bridge run, so the flag already reads 1 while native onPause
		// runs.
		mIsPause = 1;

		super.onPause();  
		AEEJNIBridge.onPause();  
		MobclickAgent.onPause(this);    
	} 

	@Override  
	protected void onResume()
	{ 
		Log.i("aee", "onResume");  
		super.onResume();  
		// Cleared before AEEJNIBridge.onResume, so native code sees the activity as active.
		mIsPause = 0;
		
		AEEJNIBridge.onResume();	   
		MobclickAgent.onResume(this);    
	}   

	/**
	 * Static, so it holds no reference to the activity and works only through the context it is
	 * given.
	 */
	public static class ConnectionChangeReceiver extends BroadcastReceiver 
	{ 
		@Override 
		public void onReceive(Context context, Intent intent) 
		{	
			// -1 means no link, 1 wifi, 0 mobile.
			int linktype=-1;
			boolean connected = false;
			if(null != context)
			{
				ConnectivityManager connectMgr = (ConnectivityManager)context
					    .getSystemService(Context.CONNECTIVITY_SERVICE);				
				if(null != connectMgr)
				{
					NetworkInfo netInfo = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
					State state;
					// If the device reports no wifi network info, nothing is checked and nothing
					// is sent, even when mobile data changed.
					if(null != netInfo)
					{
						state = netInfo.getState();						
						if(state == State.CONNECTED)
						{
							connected = true;
							linktype = 1; // wifi
						}
						if(!connected)
						{
							// Mobile data is checked only when wifi is not connected, so wifi wins
							// when both are up.
							netInfo = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
							if(null != netInfo)
							{
								state = netInfo.getState();		
								if(state == State.CONNECTED)
								{
									connected = true;
									linktype = 0; // gprs
								}	
							}
						}  
						// Only a total loss is reported. Example: wifi DISCONNECTED and mobile
						// DISCONNECTED leave linktype at -1, so message 27 goes out with -1; a
						// reconnection sends nothing.
						if(!connected)
						{
							Log.i("aee", "ConnectionChangeReceiver :" + linktype + "connected:" + connected);						
							AEEJNIBridge.sendMessage(27, linktype, null);
						}
					}
				}
			}
		} 
	} 

	public Handler getMessageHandler()
	{   
		return mHandler;
	}

	// Set to full screen mode
	private void setFullScreen()
	{
		// Sets FLAG_FULLSCREEN on the current attributes and writes them back, so other window
		// flags stay as they are; FLAG_LAYOUT_NO_LIMITS lets the window extend past the screen
		// decorations.
		WindowManager.LayoutParams params= getWindow().getAttributes();
		params.flags |=WindowManager.LayoutParams.FLAG_FULLSCREEN;
		getWindow().setAttributes(params);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
	}

	// Quit full screen mode
	private void quitFullScreen()
	{
		final   WindowManager.LayoutParams   attrs=getWindow().getAttributes();  
		// Clears only the fullscreen bit and keeps all other flags.
		attrs.flags &=(~WindowManager.LayoutParams.FLAG_FULLSCREEN);  
		getWindow().setAttributes(attrs);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);  
	} 

	// Set landscape
	private void setLandscape()
	{
		Log.i("aee", "setLandscape");
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}

	// Set portrait
	private void setPortrait()
	{
		Log.i("aee", "setPortrait");
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	// Call when the screen rotate
	@Override
	public void onConfigurationChanged(Configuration config)
	{
		// Any exception from the base call or the bridge is printed and swallowed, so a rotation
		// cannot crash the activity.
		try
		{
			super.onConfigurationChanged(config);	
			// Only landscape is reported to native code, as message 16 with argument 0; portrait
			// and other orientations are only logged.
			if(config.orientation == Configuration.ORIENTATION_LANDSCAPE)
			{
				AEEJNIBridge.sendMessage(16, 0, null);
				Log.i("aee", "onChanged ORIENTATION_LANDSCAPE");
			}
			else 
			{
				Log.i("aee", "onChanged !  ORIENTATION_LANDSCAPE");
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	public String getAppName()
	{
		return "";
	}
	public int getAppIconID()
	{
		return 0;
	}
	public int getAppIcon(int id)
	{
		return -1;
	}
	public void showInputDialog(Bundle bundle)
	{

	}
	public Layout getInputLayout()
	{	
		return null;
	}
	public void showCustomWaitDialog(String text,String title)
	{

	}
	public void hideCustomWaitDialog()
	{

	}
	public int getInteger(String data)
	{

		return -1;
	}
	public String getChargeCpKey()
	{
		return "YOUR_CHARGE_CP_KEY";
	}
	public void startBaiduPushWork(int data)
	{
	}
}
