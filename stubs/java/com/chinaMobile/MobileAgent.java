/*
 * Stand-in for China Mobile's analytics SDK's MobileAgent, with only the members this code calls
 * (NewpplActivity). Nothing is sent anywhere: the crash-listening switch and each session's
 * length are logged.
 */
package com.chinaMobile;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

public class MobileAgent {

	private static long mResumeTime = -1;

	public static void setAutoListenCrash(boolean listen) {
		Log.i("aee", "MobileAgent setAutoListenCrash " + listen);
	}

	public static synchronized void onResume(Context context) {
		mResumeTime = SystemClock.elapsedRealtime();
		Log.i("aee", "MobileAgent onResume " + context.getClass().getName());
	}

	public static synchronized void onPause(Context context) {
		long time = mResumeTime < 0 ? 0 : SystemClock.elapsedRealtime() - mResumeTime;
		mResumeTime = -1;
		Log.i("aee", "MobileAgent onPause " + context.getClass().getName() + " session " + time + "ms");
	}
}
