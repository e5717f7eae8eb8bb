package com.zm.aee;

import android.media.SoundPool;

import java.util.ArrayList;

/**
 * Plays queued sounds in order on one worker thread, which sleeps 50 ms between checks, so at most
 * one queued sound starts per tick.
 */
class AEEPlaySound implements Runnable{
	private Thread mThread = null;
	private boolean mPlaying = false;
	private ArrayList<playSoundTask> mPlayTask = null;
	private SoundPool mSoundPool = null;
	private boolean mbStop = false;
	private Object mMutex = new Object();
	private Object mPlayMutex  = new Object();
	/**
	 * The volume is a percentage, so 100 gives full volume 1.0f and 50 gives 0.5f.
	 */
	int mSoundVol = 100;
	public class playSoundTask{
    	private Integer mSoundID = -1;
    	private int mLoop = 0;
    	private int mStreamId =-1;
    	public playSoundTask(Integer soundID,int loop) {
    		mSoundID = soundID;
    		mLoop = loop;
    	}
    	public Integer getSoundID() {
    		return mSoundID;
    	}
    	public int getLoopFlag() {
    		return mLoop;
    	}
    	public void setStreamId(int nStreamId) {
    		mStreamId = nStreamId;
    	}
    	public int getStreamId() {
    		return mStreamId;
    	}
    }
	public void SetSoundPool(SoundPool pool) {
		synchronized(mPlayMutex) {
			mSoundPool=pool;
		}
	}
	public void setSoundVol(int nVol) {
		mSoundVol = nVol;
	}
	public AEEPlaySound(SoundPool Pool) {
		mPlayTask = new ArrayList<playSoundTask>();
		mSoundPool=Pool;
		mbStop=false;
	}
	/**
	 * The worker thread starts only when playback is idle. Once mbStop has ended the thread,
	 * mPlaying stays false, so the next task starts a new thread.
	 */
	public void addTask(Integer nSoundId,int loop) {
		synchronized(mMutex) {
		if(mPlayTask==null)
			mPlayTask = new ArrayList<playSoundTask>();
		if(mPlayTask!=null) {
			mPlayTask.add(new playSoundTask(nSoundId,loop));
			if(!mPlaying) {
				mPlaying=true;
				mbStop=false;
				if(mThread==null) {
					mThread=new Thread(this);
					if(mThread!=null) mThread.start();
				}
			}
		}
		}
	}
	/**
	 * Only the first queued task with a matching id is removed, and its stream is stopped only if
	 * it has already been played.
	 */
	public void cancelTask(int nSoundId) {
		if(mPlayTask!=null) {
			synchronized(mMutex) {
				int count = mPlayTask.size();
				for(int i=0;i<count;i++) {
					playSoundTask task = mPlayTask.get(i);
					if(task!=null) {
						Integer soundId = task.getSoundID();
						if(soundId!=null&&soundId==nSoundId) {
							if(task.getStreamId()>=0&&mSoundPool!=null) {
								mSoundPool.stop(task.getStreamId());
							}
							mPlayTask.remove(i);
							return;
						}
					}
				}
			}
		}
	}
	public void run() {
		while(!mbStop&&mSoundPool!=null) {
			// The size is read outside mMutex, so it is read again under it; cancelTask may have
			// emptied the queue in between.
			if(mPlayTask.size()>0) {
				playSoundTask playTask;
				synchronized(mMutex) {
					playTask=mPlayTask.size()>0 ? mPlayTask.get(0) : null;
				}
				if(playTask!=null) {
					Integer soundId = playTask.getSoundID();
					// Negative sound ids are skipped, but the task is still taken off the queue
					// below.
					if(soundId.intValue()>=0) {
						synchronized(mPlayMutex) {
							int nStreamId =mSoundPool.play(soundId.intValue(), mSoundVol/100.0f, mSoundVol/100.0f, 1, playTask.getLoopFlag(), 1);
							playTask.setStreamId(nStreamId);
						}
					}
				}
				// The task itself is removed, as cancelTask may have taken it off the queue already.
				synchronized(mMutex) {
						mPlayTask.remove(playTask);
				}
			}
			try {
			    Thread.sleep(50); //sleep 50ms
			} catch (InterruptedException ie) {
			    ie.printStackTrace();
			}
		}//while
		// Tasks still queued when playback stops are dropped; under mMutex, so addTask either
		// queues before this or starts a new thread after it.
		synchronized(mMutex) {
		mPlayTask.clear();
		mPlaying = false;
		mThread=null;
		}
	}
	/**
	 * The loop sees this flag at its next check, so a sound already started keeps playing.
	 */
	public void stopPlayTask(){
		synchronized(mPlayMutex) {
			mbStop=true;
		}
	}
	
}
