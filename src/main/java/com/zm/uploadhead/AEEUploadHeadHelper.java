/*
 * Static entry points that start an avatar capture. They normalize the directory, store the target
 * size and launch AEEUploadHead on the main looper, passing the request in Intent extras. A
 * request that comes less than two seconds after the last accepted one is dropped. takeheadex
 * turns on forwarding of results as JSON, which takeHeadResultComm performs; takehead leaves
 * forwarding off.
 */
package com.zm.uploadhead;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.zm.aee.AEEJNIBridge;

import org.json.JSONException;
import org.json.JSONObject;

public class AEEUploadHeadHelper {
	/**
	 * Result codes sent as the second argument of message 29.
	 */
	public static final int TAKE_PHOTORESULT_CANCEL = -1;
	public static final int TAKE_PHOTORESULT_NOSPACE = -2;
	public static final int TAKE_PHOTORESULT_SUCC = 1;
	
	/**
	 * Shared target size, read when the launch runnable runs and passed as the width and height
	 * extras.
	 */
	private static int mHeadWidth = 64;
	private static int mHeadHeight = 64;
	/**
	 * Time in milliseconds of the last accepted request, used for the two-second debounce.
	 */
	private static long mLastActionTick = 0;
	private static Context mCtx = null;
	private static String mSaveDir = "";
	private static String mImageName = "";
	private static boolean mbCamera = false;
	/**
	 * 1 when takeHeadResultComm should forward results, set by takeheadex; 0 otherwise.
	 */
	private static int mSendmsgcb = 0; 
	public static void init(Context ctx)
	{
		mCtx = ctx;
	}
	public static void setHeadSize(int width, int height)
	{
		mHeadWidth = width;
		mHeadHeight = height;
	}
    /**
     * Instance getters over static fields, so every instance reports the same size.
     */
    public int getHeadWidth()
    {
        return mHeadWidth;
    }
    public int getHeadHeight()
    {
        return mHeadHeight;
    }
	/**
	 * The context is stored before the null check, so a null context replaces the stored one and
	 * the request is dropped. Debounce example: with a request accepted at 10000 ms, a call at
	 * 11500 ms is dropped (1500 < 2000) and a call at 12000 ms is accepted.
	 */
	private static void takeHeadFrom(Context ctx, String savedir, String imagename, boolean bCamera,int bSendmsgCb)
	{
		long curTick = System.currentTimeMillis();
		mCtx = ctx;
		if (mCtx == null || (curTick - mLastActionTick) < 2000 )
			return;
		mLastActionTick = curTick;
		mSaveDir = savedir;
		mImageName = imagename;
		mbCamera = bCamera;
		mSendmsgcb = bSendmsgCb;
		// The activity start is posted to the context's main looper; the runnable reads the static
		// fields when it runs, not when it is posted.
		Handler tip_handle = new Handler(mCtx.getMainLooper());
		Runnable tip_runnable = new Runnable(){
			@Override
			public void run() {
				Bundle data = new Bundle();
				data.putString("savedir", mSaveDir);
				data.putString("imagename", mImageName);
				data.putBoolean("usecamera", mbCamera);
				data.putInt("width",mHeadWidth);
				data.putInt("height", mHeadHeight );
				Intent intent = new Intent();
				intent.setClass(mCtx, AEEUploadHead.class);
				intent.putExtras(data);
				mCtx.startActivity(intent);
			}
		};
		tip_handle.post(tip_runnable);
	}
	public static void takehead(String dir,String imagename, int bCamera, int width, int height)
	{
		// Clears the forwarding flag at once, before the debounce in takeHeadFrom decides whether
		// the request runs.
		mSendmsgcb = 0;
		String savedir = dir;
		// Strips one trailing slash, so "a/b/" becomes "a/b", because AEEUploadHead adds its own
		// separator.
		if (dir.endsWith("/"))
			savedir = dir.substring(0, dir.length() -1);
        Log.i("aee", "AEEUploadHeadHelper.takeHead" + savedir + "/" + imagename);
		// When the space check fails, TAKE_PHOTORESULT_NOSPACE is sent and nothing is launched.
		if (!checkSpace(savedir)) {
			AEEJNIBridge.sendMessage(29, TAKE_PHOTORESULT_NOSPACE, null);
			return;
		}
		setHeadSize(width, height);
		// bCamera 1 selects the camera; any other value selects the gallery.
		takeHeadFrom(AEEJNIBridge.getActivityCtx(), savedir, imagename, bCamera == 1 ? true : false, 0);
	}
	private static boolean checkSpace(String savedir) {
		return true;
	}
    /**
     * Same as takehead but without the space check, and with forwarding on for takeHeadResultComm.
     */
    public static void takeheadex(String dir, String imagename, int bCamera, int width, int height)
    {
        String savedir = dir;
        if (dir.endsWith("/"))
            savedir = dir.substring(0, dir.length() -1);
        Log.i("aee", "AEEUploadHeadHelper.takeHead" + savedir + "/" + imagename);
        setHeadSize(width, height);
        takeHeadFrom(AEEJNIBridge.getActivityCtx(), savedir, imagename, bCamera == 1 ? true : false, 1);
    }
	public static native boolean takeHeadResult(int ret, Object obj);
	/**
	 * With forwarding on, sends {"ret": ret, "imagepath": path} as message 27 with argument 3, and
	 * obj must be a String when present; it returns true in every case.
	 */
	public static boolean takeHeadResultComm(int ret, Object obj) {
    	if(AEEUploadHeadHelper.mSendmsgcb==1){
	    	JSONObject json = new JSONObject();
			try {
				json.put("ret", ret);
				if (obj != null)
					json.put("imagepath", (String) obj);
                String wparam = json.toString();
                Log.i("aee", "AEEUploadHeadHelper.takeHeadResultComm:" + wparam);
				AEEJNIBridge.sendMessage(27, 3, wparam);
			} catch (JSONException e) {
				e.printStackTrace();
			}
    	}
		return true;
	}
}
