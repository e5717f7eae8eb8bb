/*
 * Stand-in for China Mobile's analytics SDK's MobileAgent, with only the members this code calls
 * (NewpplActivity). Nothing is sent anywhere: the sessions and the crash-listening switch are
 * recorded here and logged.
 */
package com.chinaMobile;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

public class MobileAgent {

	private static boolean mAutoListenCrash = false;
	private static Thread.UncaughtExceptionHandler mPrevHandler = null;
	private static boolean mHandlerSet = false;
	private static String mResumedPage = null;
	private static long mResumeTime = 0;
	private static int mResumeCount = 0;
	private static int mPauseCount = 0;

	/** While on, an uncaught exception is logged before it goes to the handler that was there. */
	public static synchronized void setAutoListenCrash(boolean listen) {
		mAutoListenCrash = listen;
		Log.i("aee", "MobileAgent setAutoListenCrash " + listen);
		if (listen && !mHandlerSet) {
			mHandlerSet = true;
			mPrevHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
				@Override
				public void uncaughtException(Thread t, Throwable e) {
					if (mAutoListenCrash) {
						Log.e("aee", "MobileAgent crash in " + t.getName(), e);
					}
					if (mPrevHandler != null) {
						mPrevHandler.uncaughtException(t, e);
					}
				}
			});
		}
	}

	public static synchronized void onResume(Context context) {
		mResumedPage = context.getClass().getName();
		mResumeTime = SystemClock.elapsedRealtime();
		mResumeCount++;
		Log.i("aee", "MobileAgent onResume " + mResumedPage);
	}

	public static synchronized void onPause(Context context) {
		long time = mResumedPage == null ? 0 : SystemClock.elapsedRealtime() - mResumeTime;
		Log.i("aee", "MobileAgent onPause " + context.getClass().getName() + " session " + time + "ms");
		mResumedPage = null;
		mPauseCount++;
	}

	/** Forgets the session counts. */
	public static synchronized void reset() {
		mResumedPage = null;
		mResumeCount = 0;
		mPauseCount = 0;
	}

	public static synchronized boolean isAutoListenCrash() {
		return mAutoListenCrash;
	}

	/** The class name of the resumed context, or null while paused. */
	public static synchronized String getResumedPage() {
		return mResumedPage;
	}

	public static synchronized int getResumeCount() {
		return mResumeCount;
	}

	public static synchronized int getPauseCount() {
		return mPauseCount;
	}
}
