/*
 * Returns free bytes on external storage as available blocks times block size; for example, 1000
 * blocks of 4096 bytes give 4096000. Returns -1 when storage is not mounted.
 */
package com.zm.push.util;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class SdMemoryStatus {
	public static long getAvailableExternalMemorySize() {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File path = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(path.getPath());
			long blockSize = stat.getBlockSizeLong();
			long availableBlocks = stat.getAvailableBlocksLong();
			return availableBlocks * blockSize;
		}
		return -1;
	}
}
