/*
 * Loads sound files into a shared SoundPool on one background worker thread and records each
 * requested name's sound ID in a map owned by the caller. loadSound queues names under the queue's
 * lock and starts a worker only when none is running. run reads the head of the queue, loads it,
 * and only then removes it. Absolute paths containing "assets" are first extracted from a sibling
 * zip onto disk, other absolute paths load directly, and relative names open from the app's
 * assets. StopLoadSound or a null pool ends the drain, after which the leftover queue is cleared.
 */
package com.zm.aee;

import android.content.res.AssetFileDescriptor;
import android.media.SoundPool;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

class AEELoadSound implements Runnable {
	
	private Thread mThread;
	/**
	 * Set and cleared only under the mLoadTask lock, so at most one worker thread drains the queue
	 * at a time.
	 */
	private boolean mLoading;
	private ArrayList<String> mLoadTask;
	
	private SoundPool mSoundPool;
	private HashMap<String, Integer> mMapSoundPool;
	private boolean mbStop;
	
	public AEELoadSound( SoundPool Pool, HashMap<String, Integer> mapSoundPool){

		mThread= null;
		mLoading = false;
		mLoadTask = new ArrayList<String>();
		
		mSoundPool = null;
		mMapSoundPool = null;
		
		mSoundPool = Pool;
		mMapSoundPool = mapSoundPool;
		
		mbStop = false;
	}
	
	public void SetSoundPool(SoundPool Pool )
	{
		mSoundPool = Pool;
	}
	
	public void loadSound(String filename)
	{
		// Holding the same lock that run uses for its exit check means a name is either seen by
		// the running worker or starts a new one.
		synchronized(mLoadTask) {
		mLoadTask.add(filename);
		if ( !mLoading )
		{
			mLoading = true;
			mThread = new Thread(this);
			mbStop = false;
			mThread.start();
		}
		}
	}

	
	/**
	 * Returns null when the zip has no entry under "assets/" + fileString; the ZipFile itself
	 * stays open.
	 */
	private InputStream UpZip(String zipFileString, String fileString)
            throws Exception {
        InputStream iStream=null;
        ZipFile zipFile = new ZipFile(zipFileString);
        ZipEntry zipEntry = zipFile.getEntry("assets/" + fileString);
        if (zipEntry != null) {
        	iStream = zipFile.getInputStream(zipEntry);
        }
        return iStream;
    }
	
	public String getSoundFileEx(String zipPath, String name )
	{
		// Example: zipPath "/sd/game/assets.zip" and name "sfx/a.ogg" give
		// "/sd/game/assets/sfx/a.ogg", the same path run was asked to load.
		String desFilePath = zipPath.substring(0, zipPath.indexOf("assets") + 6);
		desFilePath += "/" + name;
		File desFile = new File(desFilePath);
		if (!desFile.exists()) {
			Log.i("aee","unzip media file "+desFilePath);
			try {
				File fileParentDir = desFile.getParentFile();
				if (!fileParentDir.exists()) {
					fileParentDir.mkdirs();
				}
				// Extraction happens only for a newly created file, so an existing file is reused
				// as is.
				if (desFile.createNewFile()) {
					InputStream inStream = this.UpZip(zipPath, name);
					if ( inStream != null )
					{
					OutputStream out = new FileOutputStream(desFile);
					byte buf[] = new byte[2048];
					int len;
					while ((len = inStream.read(buf)) > 0) {
						out.write(buf, 0, len);
					}
					out.close();
					inStream.close();
					}
					else
					{
						Log.i("aee","unzip file failed");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// A missing or zero-length result, such as one left by a failed extraction, is deleted and
		// "" is returned so the caller skips it and a later call retries.
		long nSize = desFile.length();
        if ( nSize <= 0  )
        {
        	desFile.delete();
        	desFilePath="" ;
        }
		return desFilePath;
	}

	@Override
	public void run() {
		
		// Ends as soon as the queue is empty, StopLoadSound was called or the pool was set to
		// null.
		while( (mLoadTask.size()>0) && !mbStop && mSoundPool!=null)
		{
			String soundFile;
			synchronized(mLoadTask) {
				soundFile = mLoadTask.get(0);
			}
			
			
			if( soundFile!=null )
			{
				if( soundFile.length()>0 )
				{
				    if( soundFile.charAt(0)=='/' )
				    {
				        int nPos =soundFile.indexOf("assets"); 
				        if( nPos>0 )
				        {
				        	// For "/sd/game/assets/sfx/a.ogg" this gives the zip
				        	// "/sd/game/assets.zip" and entry name "sfx/a.ogg", skipping the slash
				        	// after "assets".
				        	String assetPath = soundFile.substring(0, nPos+6)+".zip";
				        	String soundName = soundFile.substring(nPos+7, soundFile.length());
				        	String desPath = getSoundFileEx( assetPath, soundName );
					        if( desPath.length() > 0 && mSoundPool != null)
					        {
					        	int soundID = mSoundPool.load(desPath, 1);
					        	// Only non-negative IDs are recorded for extracted files.
					        	if ( soundID >=0 )
					        	{
					        		mMapSoundPool.put(soundFile, soundID);
					        	}
					        }
				        }
				        else
				        {
				        	mMapSoundPool.put(soundFile, mSoundPool.load(soundFile, 1));
				        }
				    }
				    else
				    { 
				        try {  
				        	
				        	AssetFileDescriptor afd =
				                AEEJNIBridge.getAppContext().getAssets().openFd(soundFile);
				            
				            
				            // The descriptor is closed right after load returns.
				            mMapSoundPool.put(soundFile, mSoundPool.load(afd, 1));
		            afd.close();
				        } catch (Exception e) {  
				        	e.printStackTrace();  
				        } 
				    } 
				}
			}
				
			// Removing only after processing keeps index 0 pointing at the name just handled.
			synchronized(mLoadTask) {
				mLoadTask.remove(0);
			}
		}
		synchronized(mLoadTask) {
		// A name queued after the loop's last check is handed to a new thread, not dropped.
		if( (mLoadTask.size()>0) && !mbStop && mSoundPool!=null )
		{
			mThread = new Thread(this);
			mThread.start();
			return;
		}
		// Reached when stopped or when the pool is null, so names still queued are dropped.
		mLoadTask.clear();
		mLoading = false;
		mThread = null;
		}

	}

	public void StopLoadSound() {
		mbStop = true;
	}

}
