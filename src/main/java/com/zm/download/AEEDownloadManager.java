/*
 * Single shared entry point that forwards download requests to AEEDownloadTasksMgr, which does the
 * work; it keeps the first context it is given and passes that context on.
 */
package com.zm.download;

import android.content.Context;
import android.util.Log;

public class AEEDownloadManager
{
	private Context mCtx = null;
	private static AEEDownloadManager m_instance = null;
	
	private AEEDownloadManager(Context ctx)
	{
		mCtx = ctx;
	}
	
	public static AEEDownloadManager GetInstance(Context ctx)
	{
		if(m_instance == null)
			m_instance = new AEEDownloadManager(ctx);
		return  m_instance;
	}
	
	/**
	 * Always passes 1 as the last argument, so the task is removed from the manager once its file
	 * is finished.
	 */
	public void AddDownload(String url, String desDir, String title, String saveas, int notify, String completetip)
	{
		AEEDownloadTasksMgr.GetInstance(mCtx).StartDownload(url, desDir, title, saveas, notify, completetip, 1);
		Log.i("aee","AddDownload url:"+url);
	}
	
	public void AddDownloadEx(String url, String desDir, String title, String saveas, int notify, String completetip,int completRemoveTask)
	{
		AEEDownloadTasksMgr downloadTaskMgr = AEEDownloadTasksMgr.GetInstance(mCtx);
		downloadTaskMgr.StartDownload(url, desDir, title, saveas, notify, completetip,completRemoveTask);
		Log.i("aee","AddDownload url:"+url);
	}
	
	/**
	 * Returns "state|percent" from the task manager, or "0|0" when no task has this URL.
	 */
	public String GetDownloadStatus(String url)
	{
		String strStatus =null;
		AEEDownloadTasksMgr downloadTaskMgr = AEEDownloadTasksMgr.GetInstance(mCtx);
		strStatus = downloadTaskMgr.QueryDownloadStatus(url);	
		return strStatus;
	}
	
	public void PauseDownload(String url)
	{
		
	}
	
	public void StopDownload(String url)
	{
		AEEDownloadTasksMgr downloadTaskMgr = AEEDownloadTasksMgr.GetInstance(mCtx);
		downloadTaskMgr.StopDownload(url);
	}
}
