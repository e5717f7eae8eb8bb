/*
 * Returns the folder for push downloads: zmaee/push/ on mounted external storage, else push/ under
 * the app's files directory. The folder is created when missing, and the path ends in a slash so
 * file names can be appended.
 */
package com.zm.push.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class ToolUtils {
	public static String getPushApkDir(Context context) {
		String strDir;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			strDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/zmaee/push/";
		} else {
			strDir = context.getFilesDir().getAbsolutePath() + "/push/";
		}
		File dir = new File(strDir);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return strDir;
	}
}
