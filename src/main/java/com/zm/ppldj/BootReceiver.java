/*
 * A receiver that clears extracted native libraries when this app's package is replaced. onReceive
 * stores the Context in mCtx. When the broadcast is a package-replaced one naming this package, it
 * lists the top-level assets. For each asset name ending in ".pkg", it deletes the matching
 * "<name>/<name>.so" under the app's data directory. The deletion helpers depend on mCtx, so they
 * only work after onReceive has run.
 */
package com.zm.ppldj;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Environment;
import android.util.Log;

import java.io.File;

public class BootReceiver extends BroadcastReceiver {

	public Context mCtx = null;
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		String strData = intent.getDataString();
		mCtx = context;
		Log.i("aee", "BootReceiver " + action + "  name" + strData);
		if (action.equalsIgnoreCase(Intent.ACTION_PACKAGE_REPLACED)) //更新播放器包执行清空操作
		{
			if (strData != null && strData.contains("package:com.zm.ppldj")) //如果是本应用包执行删除
				RemoveExsitSo();
		}
	}
	
	//删除某个应用名的so
	private void RemoveSo(String soname)
	{
		if (mCtx == null)
			return;
		String filesDir = mCtx.getFilesDir().getAbsolutePath();
		// Strips the last path segment. For example, "/data/data/com.zm.ppldj/files" becomes
		// "/data/data/com.zm.ppldj/", so soname "abc" resolves to
		// "/data/data/com.zm.ppldj/abc/abc.so".
		String exepath =  filesDir.substring(0, filesDir.lastIndexOf("/") + 1);
		String sopath = exepath + soname + "/" + soname + ".so";
		Log.i("aee", "RemoveAppletSo " + sopath);
		File file = new File(sopath);
		// An absent library is simply skipped.
		if (file.exists())
		{
			file.delete();
		}
	}
	
	//删除Assets中各pkg包对应的已存在的so
	public void RemoveExsitSo()
	{
		AssetManager assetManager = mCtx.getAssets();
		try
		{
			if (assetManager != null)
			{
				// Listing "" returns only the top-level asset entries.
				String[] assetNames = assetManager.list("");
				if (assetNames != null)
				{
					for (int i = 0; i < assetNames.length; i++)
					{
						if (assetPkgIsNew(assetNames[i])) //如果为pkg，即源池包
						{
							// Keeps the text before the first ".pkg": "game.pkg" gives "game".
							String pkgname = assetNames[i].substring(0, assetNames[i].indexOf(".pkg"));
							Log.i("aee", "RemoveExsitSo " + pkgname);
							RemoveSo(pkgname);
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			// Any exception, such as an IOException from listing, stops the remaining deletions
			// and is only printed.
			e.printStackTrace();
		}
	}
	
    /**
     * Returns 1 when external storage is mounted, and 0 when it is not or when the check throws.
     */
    public int isSDCardMounted()
    {
        try
        {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
            {
            	return  1 ;
            }
            else
            {
            	return  0 ;
            }											
        } 
        catch (Exception e)
        {
            return  0 ;
        }
    }		   
    
    public String getPkgSdcardPath(String name)
    {	
		// Only builds the path under the external storage root; nothing is created on disk.
		String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/zmaee/" + name;
		Log.i("aee", path);
		return path;
    }
    	
	//判断文件名是否为pkg包
	public boolean assetPkgIsNew(String pkgname)
	{
		// The suffix test is case-sensitive, so "X.PKG" is not treated as a package.
		if (pkgname.endsWith(".pkg"))
		{
			return true;
		}
		else
		{
			return false;
		}
	}
}
