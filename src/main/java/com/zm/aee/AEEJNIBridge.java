/*
 * Holds the game activity, its application context and its layout in static fields, and sends Java
 * events into the native engine. setAppContext must run before any other call here, because it is
 * the call that loads the library. It calls nativeCreate every time it runs, so a recreated
 * activity creates the engine again. Lifecycle, message, touch and key calls each pass straight to
 * one native method. onActivityDestroy tears the engine down and drops the activity and layout,
 * but keeps the application context.
 */
package com.zm.aee;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.AbsoluteLayout;

import com.zm.charge.ExtendChargeUtil;

/**
 * The only way from Java into the native engine (libppldj.so): keeps the game activity and its
 * layout, loads the engine once per process and hands it lifecycle events, messages, touches and
 * keys through its native methods.
 */
public class AEEJNIBridge {
	private static AEEActivity mActivityCtx = null;
	private static Context mAppCtx = null;
	private static AbsoluteLayout mLayout = null;
	private static boolean mLoaded = false;

	public static void setAppContext(AEEActivity activity)
	{
		mActivityCtx = activity;
		mAppCtx = activity.getApplicationContext();
		if(!mLoaded)
		{
			// A non-empty result is taken as a full file path for System.load; otherwise the
			// library is looked up by its short name.
			String lib = UnzipLibraryActivity.getAppLibraryDir();
			Log.i("aee", "load engine:" + lib);
			if(!TextUtils.isEmpty(lib))
				System.load(lib);
			else
				System.loadLibrary("ppldj");
			// This is set only after a load that did not throw, so a failed load is tried again on
			// the next call.
			mLoaded = true;
		}
		nativeCreate();
	}

	public static AEEActivity getActivityCtx()
	{
		return mActivityCtx;
	}

	public static Context getAppContext()
	{
		return mAppCtx;
	}

	public static void saveLayout(AbsoluteLayout layout)
	{
		mLayout = layout;
	}

	public static void onPause()
	{
		nativePause();
	}

	public static void onResume()
	{
		nativeResume();
	}

	public static void onActivityDestroy()
	{
		nativeDestroy();
		// mAppCtx stays set, so getAppContext and getResourceString still work between activities.
		mActivityCtx = null;
		mLayout = null;
	}

	public static void HideMsgDialog()
	{
		AEEPayDialogHelper.dismissDialog();
	}

	public static void sendMessage(int type, int wparam, Object lparam)
	{
		// Packs the three values into one AEEMessage, so the engine receives them in a single
		// native call.
		nativeMessage(new AEEMessage(type, wparam, lparam));
	}

	static void sendTouch(AEEMotionEvent event)
	{
		nativeTouch(event);
	}

	static void sendKey(int action, int keyCode)
	{
		nativeKey(action, keyCode);
	}

	public static int getResourceInteger(String name)
	{
		// Returns -1 while no activity is attached, for example after onActivityDestroy.
		return mActivityCtx != null ? mActivityCtx.getInteger(name) : -1;
	}

	public static String getResourceString(String name)
	{
		return ExtendChargeUtil.GetResourceString(mAppCtx, name);
	}

	private static native void nativeCreate();
	private static native void nativePause();
	private static native void nativeResume();
	private static native void nativeDestroy();
	private static native void nativeMessage(AEEMessage msg);
	private static native void nativeTouch(AEEMotionEvent event);
	private static native void nativeKey(int action, int keyCode);
	public static native boolean checkSupportTimeline();
	public static native void showShareToTimeline(String title, String content);
}
