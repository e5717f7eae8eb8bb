/*
 * Front end for game audio with three paths: raw PCM streams held as SoundItem objects under
 * locally issued stream IDs, short effects loaded into a SoundPool by AEELoadSound and played by
 * AEEPlaySound, and one music track on a MediaPlayer. The pool and the name-to-sound-ID map are
 * shared with the loader. unloadSound releases the pool once the map is empty, and loadSound then
 * builds a new one and hands it to both helpers. Music volume is a percentage divided by 100 for
 * MediaPlayer. Effect volume is passed to the play thread at each playSound.
 */
package com.zm.aee;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.Log;

import java.util.HashMap;
import java.util.Set;

public class AEEMediaPlayer {
	
	/**
	 * Starts at 1, so an ID of 0 or less passed to playRealSound always opens a new stream.
	 */
	private int mNextStreamId = 1;
	private HashMap<Integer,SoundItem> mMapSound = null;
	
	private SoundPool mSoundPool = null;
	private MediaPlayer mMediaPlayer;
    private AEELoadSound mLoadSound;
    private AEEPlaySound mPlaySoundThread;
    
    private HashMap<String, Integer> mMapSoundPool;
    private Object mMutex = new Object();
    
    private int mMusicVol=100;
    private int mSoundVol=100;
	
	private boolean mPaused = false;

	public AEEMediaPlayer()
	{
	    mMediaPlayer = null;
	    mLoadSound = null;
	    mPlaySoundThread = null;
	    
	    mMapSound = new HashMap<Integer, SoundItem>();
	    
        // At most 8 simultaneous streams, routed through the music audio stream.
        mSoundPool = new SoundPool(8, AudioManager.STREAM_MUSIC, 0);
        
        mMapSoundPool = new HashMap<String, Integer>();
        mLoadSound = new AEELoadSound( mSoundPool, mMapSoundPool );
        mPlaySoundThread = new AEEPlaySound(mSoundPool);

        
	}
	public void setMusicVolume( int vol )
	{
        mMusicVol = vol;
        if( mMediaPlayer!=null )
        {
            // Example: a volume of 50 gives 0.5f on both channels.
            mMediaPlayer.setVolume(mMusicVol/100.0f, mMusicVol/100.0f);
        }
	}
	public int getMusicVolume()
	{
	    return mMusicVol;
	}
	public void setSoundVolume( int vol )
	{
	    // Stored only; it reaches the play thread on the next playSound.
	    mSoundVol = vol;
		
	}
	public int getSoundVolume()
	{
	    return mSoundVol;
	}
	
    /**
     * Data sent for a stream ID that is still playing is appended to that stream and the same ID
     * is returned. Otherwise a new SoundItem starts under a fresh ID.
     */
    public int playRealSound( int nStreamId, byte[] buf, int offset, int len, int loop )
    {
        SoundItem sound = null;
        if( nStreamId>0 )
        {
            sound = mMapSound.get(nStreamId);
            if( sound!=null && sound.isPlaying() )
            {
                sound.append(buf, offset, len);
                return nStreamId;
            }
        }
        
        // A stale or finished ID is not reused; the caller gets a new one.
        nStreamId = mNextStreamId++;

        sound = new SoundItem(buf, offset, len, loop, nStreamId);
        mMapSound.put(nStreamId, sound);
        sound.play();

        return nStreamId;
    }
    
    public void stopRealSound( int nStreamId )
    {
        SoundItem sound = mMapSound.get(nStreamId);
        if( sound!=null && sound.isPlaying() )
        {
            sound.stop();
        }
        // Removed even if it had already stopped playing.
        mMapSound.remove(nStreamId);
    }
    public void stopAllRealSound()
    {
        Set<Integer> keys = mMapSound.keySet();
        for (Integer i : keys) 
        {
            SoundItem sound = mMapSound.get(i);
            if( sound!=null && sound.isPlaying() )
            {
                sound.stop();
            }
        }
        // Cleared after the loop, because removing entries while iterating the key set would throw
        // ConcurrentModificationException.
        mMapSound.clear();
    }
	public void loadSound(String filename)
	{
		
			synchronized( mMutex ) {
			
				if ( mLoadSound != null )
				{
					if ( filename.length() > 0 )
					{ 
						// The pool is null here only after unloadSound released it.
						if (mSoundPool == null) {
						    mSoundPool = new SoundPool(8, AudioManager.STREAM_MUSIC, 0);
							mLoadSound.SetSoundPool(mSoundPool);
							if(mPlaySoundThread!=null)
							    mPlaySoundThread.SetSoundPool(mSoundPool);
						}
						
					  mLoadSound.loadSound(filename);
					}
				}
			}
	}


	public void unloadSound(String filename)
	{

		if (mSoundPool != null && mMapSoundPool != null) {

				synchronized( mMutex ) {
					
					if ( mLoadSound != null )
					{
						// Stops the loader before entries are removed, so a running load does not
						// refill the map.
						mLoadSound.StopLoadSound();
					}
					
					if ( filename.length() > 0 ) {
						Integer nSoundId = mMapSoundPool.get(filename);
						if ( nSoundId != null )
						{ 
							if ( nSoundId > 0 )
							{
								mSoundPool.stop(nSoundId);
								mSoundPool.unload(nSoundId);
							}
							mMapSoundPool.remove(filename);
						}
					}

					// Once the map is empty, the pool is released and the loader gets null so its
					// worker loop exits.
					if (mMapSoundPool.size() == 0)
					{
						if ( mLoadSound != null )
						{
							mLoadSound.SetSoundPool(null);
						}
						
						if (mSoundPool != null) {
							mPlaySoundThread.stopPlayTask();
							Log.i("aee", "unloadSound mSoundPool release " );
							
							mSoundPool.release();
							mSoundPool = null;
						}
					}
				}
		}
	}

	/**
	 * Returns the sound ID, not a SoundPool stream ID, or 0 if the name has not finished loading.
	 * Playback itself happens on the play thread.
	 */
	public int playSound(String filename, int loop )
	{
			int nStreamId = 0;
			if( filename.length()>0 )
			{
				Integer nSoundId = mMapSoundPool.get(filename);
				if( nSoundId!=null )
				{
                    if (mPlaySoundThread != null)
                    {
                        mPlaySoundThread.setSoundVol(mSoundVol);
                        mPlaySoundThread.addTask(nSoundId, loop);
                        nStreamId = nSoundId;
                    }
				}
			}
			
			return nStreamId;
	}
	
	public void stopSound( int nStreamId )
	{
	       if (mPlaySoundThread != null )
	       {
	          mPlaySoundThread.cancelTask(nStreamId);
	       }
	}
	
	public int playMusic(String filename, int loop) {


		// Fixed ID returned for every track and also sent with the completion message.
		int nPlaySoundId = 32767;

		stopMusic();

		if (mMediaPlayer == null) 
		{
			mMediaPlayer = new MediaPlayer();
		}

		if (mMediaPlayer != null) {

				try 
				{
					mMediaPlayer.reset();

					mMediaPlayer.setLooping((loop == 1) ? true : false);
		            // Only non-looping tracks report completion, as message type 17.
		            if( loop!=1 )
		            {
    		            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
    		                
    		                @Override
    		                public void onCompletion(MediaPlayer arg0) {
    		                    AEEJNIBridge.sendMessage(17, 32767, null);
    		                }
    		            });
		            }
					// A leading '/' marks an absolute file path; anything else is opened as an
					// asset.
					if( filename.charAt(0)=='/' )
					{
						mMediaPlayer.setDataSource(filename);
					}
					else
					{
				        AssetFileDescriptor afd =
				            AEEJNIBridge.getAppContext().getAssets().openFd(filename);
				        mMediaPlayer.setDataSource(
				                afd.getFileDescriptor(),
				                afd.getStartOffset(),
				                afd.getLength());
				        afd.close();
					}
					
					// prepare runs synchronously, so volume and start apply to a ready player.
					mMediaPlayer.prepare();
					mMediaPlayer.setVolume(mMusicVol/100.0f, mMusicVol/100.0f);
					mMediaPlayer.start();

				} catch (Exception e) {
					e.printStackTrace();
				}


		}

		return nPlaySoundId;

	}
	
	/**
	 * Releases the player entirely; the next playMusic creates a fresh one.
	 */
	public void stopMusic() {

			if (mMediaPlayer != null) 
			{ 
				if (mMediaPlayer.isPlaying()) {
					mMediaPlayer.stop();
				}	
				mMediaPlayer.release();
				mMediaPlayer = null;
			}
	}
	public void release() {

			stopMusic();

			if (mSoundPool != null) {
				mSoundPool.release();
				mSoundPool = null;
			}
	}
	
	public void pauseMusic() {

			if (mMediaPlayer != null) {

				if (mMediaPlayer.isPlaying()) {
					mMediaPlayer.pause();
					// The flag is set only for pauses made here, so resumeMusic will not restart a
					// stopped or finished track.
					mPaused = true;
				}
			}
	}

	public void resumeMusic() {

			if (mMediaPlayer != null) {
				if (mPaused) {
					mMediaPlayer.start();
					mPaused = false;
				}
			}
		
	}

	

}
