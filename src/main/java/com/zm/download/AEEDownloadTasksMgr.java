/*
 * Runs resumable HTTP downloads behind one shared manager, with one thread per URL. StartDownload
 * creates and starts an AEEDownloadTask, or restarts one left in the error state. Each task
 * fetches the file size, requests the bytes after what its _tmp file already holds, appends the
 * response and, once complete, renames the file into place. Finished or stopped tasks are removed
 * through a handler on the main looper. StartDownload, RemoveTask and QueryDownloadStatus hold
 * mMutex while they use the list.
 */
package com.zm.download;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;

public class AEEDownloadTasksMgr {

	private Context mCtx = null;
	private static AEEDownloadTasksMgr mInstance = null;
	/**
	 * Tasks are looked up by exact URL with the first match used, and StartDownload adds one only
	 * when none exists, so a URL has at most one task.
	 */
	private ArrayList<AEEDownloadTask> m_download_list;
	private Object			   mMutex = new Object();
	private Handler           mTaskHandler = null;
	
	private AEEDownloadTasksMgr(Context ctx) {
		m_download_list = new ArrayList<AEEDownloadTask>();
		mCtx = ctx;
		// Bound to the main looper, so removals posted by task threads and by StopDownload run on
		// the main thread; what 0 is the only message acted on.
		mTaskHandler = new Handler(mCtx.getMainLooper())
		{
			@Override
			public void  handleMessage(Message msg)
			{
				if (msg.what == 0)
				{
					RemoveTask((String)msg.obj);
				}
			}
		};
	}

	public static AEEDownloadTasksMgr GetInstance(Context ctx) {
		if (mInstance == null) {
			mInstance = new AEEDownloadTasksMgr(ctx);
		}
		return mInstance;
	}
	
	public Handler GetTaskHandler()
	{
		return mTaskHandler;
	}

	public void StartDownload(String url, String desdir, String title,
			String saveas, int notify, String completetip,int completeRemoveTask) {
		synchronized (mMutex) {
			AEEDownloadTask reqTask = GetTask(url);
			if (reqTask == null) {
				AEEDownloadTask request = new AEEDownloadTask(url, desdir,
						title, saveas, notify);
				if (request != null) {
					// A tip of zero or one character is not stored.
					if (completetip != null && completetip.length() > 1) {
						request.setCompletetip(completetip);
					}
					request.SetCompleteRemove(completeRemoveTask);
					request.Start();
					m_download_list.add(request);
				}
			}else
			{
				// An existing task is changed only when it is in the error state; a running or
				// finished one is left alone and no second download starts.
				if (reqTask.getStatus() == AEEDownloadTask.DOWNLOAD_CODE_ERROR)
				{
					reqTask.Restart();	
				}
				
			}
		}		
	}

	public void StopDownload(String url) {
		AEEDownloadTask reqTask = GetTask(url);
		if (reqTask != null) {	
			// Stop ends the thread loop and makes the read loop quit at its next chunk; the
			// removal is posted, so status queries still see the task until the main thread
			// handles it.
			reqTask.Stop();
			Message msg = Message.obtain();
			msg.what = 0;
			msg.obj = url;
			GetTaskHandler().sendMessage(msg);
		}
	}

	public void RemoveTask(String url) {
		synchronized (mMutex) {
			for (int i = 0; i < m_download_list.size(); i++) {
				if (m_download_list.get(i).GetUrl().equals(url)) {
					Log.i("aee", "RemoveTask :" + url);
					m_download_list.get(i).Stop();
					m_download_list.remove(i);
					break;									
				}
			}	
		}		
	}
	
    public String  QueryDownloadStatus(String url)
    {
    	synchronized (mMutex) {
	    	AEEDownloadTask task = GetTask(url);
			// An unknown URL reports "0|0"; a known task reports, for example, "1|42" while
			// downloading, or "-1|-1" just after it is created and before its thread has begun a
			// run.
			String strStauts = "0|0";
	    	if (task  != null)
	    	{
	    		strStauts = task.getStatus() + "|" + task.getPercent();
	    	}
	    	return strStauts;
    	}
    }


	private boolean DownloadTaskIsExsit(String url) {
		for (int i = 0; i < m_download_list.size(); i++) {
			AEEDownloadTask request = m_download_list.get(i);
			if (request.GetUrl().equals(url)) {
				return true;
			}
		}
		return false;
	}

	private AEEDownloadTask GetTask(String url) {
		for (int i = 0; i < m_download_list.size(); i++) {
			AEEDownloadTask request =  m_download_list.get(i);
			if (request.GetUrl().equals(url)) {
				return request;
			}
		}
		return null;
	}

	private int GetTotalbyte(DefaultHttpClient defaulthttpclient, String uri)
			throws Exception {

		uri = uri.replaceAll(" ", "%20");
		HttpGet httpget = new HttpGet(uri);

		defaulthttpclient.setRedirectHandler(new AppooleRedirectHandler());

		HttpResponse httpresponse = defaulthttpclient.execute(httpget);
		Header locationHeader = httpresponse.getLastHeader("Location");
		if (null != locationHeader) {
			httpget.abort();
			uri = locationHeader.getValue();
			uri = uri.replaceAll(" ", "%20");
			if (!uri.contains("://"))
				uri = "http://" + uri;
			httpget = new HttpGet(uri);
			httpresponse = defaulthttpclient.execute(httpget);
		}

		int iTotal = 0;
		Header header = httpresponse.getLastHeader("Content-Length");
		if (null != header) {
			iTotal = Integer.parseInt(header.getValue());
		}
		httpget.abort(); // the body is not read: close its connection rather than keep it leased
		return iTotal;
	}

	/**
	 * Requests the given Range and returns the body stream, following one Location header the same
	 * way as GetTotalbyte. A 206 reply is appended at the position GetRequestRange seeked to; any
	 * other status than 200 or 206, or a missing entity, returns null with the request aborted.
	 */
	private InputStream ExcuteDownload(DefaultHttpClient defaulthttpclient,
			String uri, String strRange, RandomAccessFile ApkFile) throws Exception {
		uri = uri.replaceAll(" ", "%20");
		HttpGet httpget = new HttpGet(uri);
		httpget.addHeader("Content-Type",
				"application/x-www-form-urlencoded; charset=GBK");
		httpget.addHeader("Range", strRange);
		defaulthttpclient.getParams().setParameter("http.protocol.content-charset", "GBK");

		defaulthttpclient.setRedirectHandler(new AppooleRedirectHandler());

		HttpResponse httpresponse = defaulthttpclient.execute(httpget);

		Header locationHeader = httpresponse.getLastHeader("Location");
		if (null != locationHeader) {
			httpget.abort();
			uri = locationHeader.getValue();
			uri = uri.replaceAll(" ", "%20");
			if (!uri.contains("://"))
				uri = "http://" + uri;
			httpget = new HttpGet(uri);
			httpget.addHeader("Range", strRange);
			httpresponse = defaulthttpclient.execute(httpget);
		}

		// Only full or partial content is accepted
		int status_code = httpresponse.getStatusLine().getStatusCode();
		InputStream content = null;

		if (status_code == 200 || status_code == 206) {
			if (status_code == 200) // the whole file, not the range: it is written from the start
				ApkFile.setLength(0);
			HttpEntity httpentity = httpresponse.getEntity();
			if (null != httpentity) {
				content = httpentity.getContent();
			}
		}
		if (content == null)
			httpget.abort();
		return content;
	}

	/**
	 * Builds an open-ended range from the current file length and moves the file pointer to the
	 * end so writes append: a 4096-byte file gives "bytes=4096-".
	 */
	private String GetRequestRange(RandomAccessFile ApkFile) {
		StringBuilder sb_range = new StringBuilder("bytes=");
		try {
			sb_range.append(ApkFile.length()).append("-");
			ApkFile.seek(ApkFile.length());
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return sb_range.toString();
	}
	

	private class AEEDownloadTask extends Thread {

		private String m_save_dir = null;
		private String m_disp_title = null;
		private String m_url = null;
		private String m_saveas = null;
		private String m_completeTip = null;
		private String m_download_path;

		private int m_total_bytes;
		private int m_current_bytes;
		private float m_init_percent = 0.0f;
		private int m_complete_percent = -1;
		/**
		 * -1 asks the run loop to start a run, 1 means downloading and 2 means error; it is
		 * volatile because status queries read it from other threads.
		 */
		private volatile int mDownloadState = -1;
		private volatile boolean mStarted = false;
		private boolean m_bComplete;
		private boolean m_restart = false;
		/**
		 * While true, an existing _tmp file is kept at the start of a run, so the download resumes
		 * from its length.
		 */
		private boolean mCotinueDownload = true;
		private boolean mCanceled = false;
		private int mCompleteRemoveTask = 1;

		private final int MAX_RETRY_TIMES = 5;
		/**
		 * Counts failures in a row: each chunk written resets it to 0, and a cancel sets it to
		 * MAX_RETRY_TIMES so the retry loop ends.
		 */
		private int m_retry_times;

		private static final int DOWNLOAD_CODE_DOWNLOADING = 1;
		private static final int DOWNLOAD_CODE_ERROR = 2;

		public AEEDownloadTask(String url, String dir, String title,
				String saveas, int notify) {
			m_save_dir = dir;
			m_disp_title = title;
			m_url = url;
			m_saveas = saveas;

			CreateDownloadFolder(m_save_dir);

			// The directory must end with a separator, since the file name is appended directly:
			// dir "/sdcard/x/" with a URL ending in "/game.pkg" gives "/sdcard/x/game.pkg". Data
			// is written to that path plus "_tmp".
			m_download_path = m_save_dir + GetFileName();
			m_bComplete = false;
		}

		public void Start() {
			mStarted = true;
			m_retry_times = 0;
			this.start();
		}
		
		/**
		 * Resets the task so that the run() loop calls RunDownload again; m_restart also ends the
		 * retry loop of a run still in progress after its current attempt.
		 */
		public void Restart()
		{
			m_restart = true;
			mDownloadState = -1;
			m_retry_times = 0;			
			mCotinueDownload = true;	
			mCanceled = false;
			Log.i("aee", "AEEDownloadTask restart:" + m_url);
		}
		
		public void Stop()
		{
			mStarted = false;
			mCanceled = true;
		}

		/**
		 * A run starts only when the state is -1. Afterwards the state stays at 1 or 2, so the
		 * loop does no further work until Restart sets -1 again or Stop clears mStarted and the
		 * thread ends.
		 */
		public void run() {
			while (mStarted) {
				if (mDownloadState == -1) {
					mDownloadState = DOWNLOAD_CODE_DOWNLOADING;
					RunDownload();	
				}				
			}
		}

		public String GetSaveDir() {
			return m_save_dir;
		}

		public String GetTitle() {
			return m_disp_title;
		}

		public String GetUrl() {
			return m_url;
		}

		public int IsNotify() {
			return 0;
		}

		public String GetSaveas() {
			return m_saveas;
		}

		public String GetFileName() {
			return m_url.substring(m_url.lastIndexOf("/") + 1, m_url.length());
		}

		public String GetDownloadPath() {
			return m_download_path;
		}

		public boolean IsComplete() {
			return m_bComplete;
		}
		
		public void SetCompleteRemove(int autoRemove)
		{
			mCompleteRemoveTask = autoRemove;
		}

		/**
		 * Renames the finished file to m_saveas in the same directory. For a .pkg name under an
		 * update/ folder it also deletes a version.dat beside that folder: dir "/d/update/" with
		 * saveas "abc.pkg" removes "/d/abc/version.dat".
		 */
		private void saveAs() {
			if (m_saveas != null && m_saveas.length() > 0) {
				AEEFileUtil.Rename(m_save_dir + GetFileName(), m_save_dir
						+ m_saveas);

				int idx = m_saveas.lastIndexOf(".pkg");
				if (idx > 0) {
					String appHex = m_saveas.substring(0, idx);
					idx = m_save_dir.lastIndexOf("update/");
					if (idx > 0) {
						String strVerPath = m_save_dir.substring(0, idx);
						strVerPath = strVerPath + appHex
								+ "/version.dat";
						Log.i("aee", "saveAs del  " + strVerPath);
						File f = new File(strVerPath);
						if (f != null && f.exists()) {
							f.delete();
						}
					}
				}
			}
		}

		public void setCompletetip(String tip) {
			m_completeTip = tip;
		}

		public String getCompletetip() {
			return m_completeTip;
		}

		public int getPercent() {
			return m_complete_percent;
		}

		public int getStatus() {
			return mDownloadState;
		}

		private void CreateDownloadFolder(String downloadPath) {
			Log.i("aee", "CreateDownloadFolder  begin" + downloadPath);
			File download_dir = new File(downloadPath);
			if (!download_dir.exists()) {
				download_dir.mkdirs();
			}
		}

		private void OnDownloadFinish() {
			// Any earlier file at the final path is removed so that the _tmp file can take its
			// name.
			AEEFileUtil.Delete(GetDownloadPath());
			AEEFileUtil.Rename(GetDownloadPath() + "_tmp", GetDownloadPath());
			saveAs();
			m_bComplete = true;
		}

		// with no known size only a read to the end (no retry pending) finishes the file
		private boolean IsDownloadDone() {
			// For example, a total of 1000 with 1000 current bytes is done; a cancel sets the
			// retry count to the maximum, so with total 0 it never counts as done.
			return m_current_bytes >= m_total_bytes && (m_total_bytes > 0 || m_retry_times == 0);
		}

		/**
		 * Each attempt re-reads the size, reopens the _tmp file, requests the missing range and
		 * copies 20 KB chunks with a 50 ms pause after each. Attempts repeat until five failures
		 * in a row, a cancel, a Restart or completion. Returns whether the file is complete.
		 */
		private synchronized boolean RunDownload() {
			m_retry_times = 0;
			m_restart = false;
			while (((m_retry_times < MAX_RETRY_TIMES)) && !m_restart) {
				InputStream input_stream = null;

				DefaultHttpClient http_client = HttpClientFactory
						.getThreadSafeClient();

				RandomAccessFile pkg_file = null;
				try {
					m_total_bytes = GetTotalbyte(http_client, GetUrl()); // this
																			// may
																			// take
																			// times.
					http_client.getConnectionManager()
							.closeExpiredConnections();
					mDownloadState = DOWNLOAD_CODE_DOWNLOADING;

					if (m_retry_times == 0) {
						File tmp_file = new File(GetDownloadPath() + "_tmp");
						if (tmp_file.exists() && !mCotinueDownload) {
							tmp_file.delete();
						}
					}
					pkg_file = new RandomAccessFile(GetDownloadPath() + "_tmp",
							"rw");
					m_current_bytes = (int) pkg_file.length();

					String range = GetRequestRange(pkg_file);
					if(range == null)
					{
						if (pkg_file != null) {
							pkg_file.close();
						}	
						return false;
					}
					input_stream = ExcuteDownload(http_client, GetUrl(), range, pkg_file);
					// Read again because a 200 reply has truncated the file to zero inside
					// ExcuteDownload.
					m_current_bytes = (int) pkg_file.length();
					Log.i("aee", "ExcuteDownload  " + GetUrl());
					if (m_total_bytes > 0) {
						// Uses long division before the float store: 500000 of 2000000 bytes gives
						// 25.
						m_init_percent = (100 * pkg_file.length())
								/ m_total_bytes;
					}
					m_complete_percent = (int) m_init_percent;

					int len;
					byte[] buffer = new byte[1024 * 20];
					// A null stream from ExcuteDownload makes this read throw, and the generic
					// catch below turns that into the error state.
					while ((len = input_stream.read(buffer)) != -1) {
						if (mCanceled)
						{
							Log.i("aee", "Cancel RunDownload:" + m_url);
							m_retry_times = MAX_RETRY_TIMES ;
							break;
						}
						m_current_bytes += len;
						pkg_file.write(buffer, 0, len);
						m_retry_times = 0;
						if (m_total_bytes > 0) {
							m_complete_percent = (int) ((100 * pkg_file
									.length()) / m_total_bytes);
						}
						sleep(50);
					}

				} catch (ConnectTimeoutException e) {
					// Timeouts are retried, and the fifth one in a row marks the task as failed
					// and ends the loop.
					m_retry_times++;
					if (m_retry_times >= MAX_RETRY_TIMES) {
						mDownloadState = DOWNLOAD_CODE_ERROR;
						Log.i("aee", "mDownloadState  1  :" + mDownloadState);
					}
				} catch (SocketTimeoutException e) {
					m_retry_times++;

					if (m_retry_times >= MAX_RETRY_TIMES) {
						mDownloadState = DOWNLOAD_CODE_ERROR;
						Log.i("aee", "mDownloadState  2  :" + mDownloadState);
					}
				} catch (Exception e) {
					// Other errors stop the retries unless the file was already complete when this
					// attempt began, and they always set the error state.
					if (m_init_percent < 100) {
						e.printStackTrace();
						m_retry_times = MAX_RETRY_TIMES ;
						if (http_client != null) {
							http_client.getConnectionManager()
									.closeExpiredConnections();
						}
					} 
					mDownloadState = DOWNLOAD_CODE_ERROR;
					Log.i("aee", "mDownloadState  3  :" + mDownloadState);
				}
				
				if (IsDownloadDone()) {
					OnDownloadFinish();	
					// With completion removal on, the URL is posted for RemoveTask on the main
					// thread, which also stops this thread.
					if (mCompleteRemoveTask == 1)
					{
						Message msg = Message.obtain();
						msg.what = 0;
						msg.obj = m_url;
						GetTaskHandler().sendMessage(msg);	
						Log.i("aee", "mCompleteRemoveTask " );
					}
				}

				try {
					if (pkg_file != null) {
						pkg_file.close();
					}
					if (input_stream != null) {
						input_stream.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}

				if (http_client != null) {
					http_client.getConnectionManager()
							.closeExpiredConnections();
				}
				
				if (m_retry_times > MAX_RETRY_TIMES )
				{
					break;
				}

				if (IsDownloadDone()) {
					break;
				}
			}
			if (IsDownloadDone()) {
				return true;
			}

			return false;
		}
	}

}
