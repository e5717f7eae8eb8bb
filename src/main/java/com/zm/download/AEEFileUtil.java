/*
 * Renames or deletes a path through java.io.File and returns File's own success flag.
 */
package com.zm.download;

import java.io.File;

public class AEEFileUtil
{
	public static boolean Rename(String from, String to)
	{
		File src = new File(from);
		return src.renameTo(new File(to));
	}
	
	public static boolean Delete(String path)
	{
		File file = new File(path);
		return file.delete();
	}
}
