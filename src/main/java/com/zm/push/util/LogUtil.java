/*
 * Logs at info level under the tag aee; the two-argument form puts tag directly in front of the
 * message.
 */
package com.zm.push.util;

import android.util.Log;

public class LogUtil {
	public static void i(String msg) {
		Log.i("aee", msg);
	}

	public static void i(String tag, String msg) {
		Log.i("aee", tag + msg);
	}
}
