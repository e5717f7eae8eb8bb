/*
 * Plays a stream of compressed audio frames on its own thread. Buffers arrive through the
 * constructor and append. run, started by play, pulls one frame at a time with readFrame and
 * decodes it with AEEAmrDecoder into 320 bytes of PCM. It writes the PCM in batches to a streaming
 * AudioTrack at 8000 Hz, mono, 16-bit. mLock guards the buffer list shared by append and
 * readFrame. Playback ends when stop clears mPlaying or no frame is left.
 */
package com.zm.aee;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import java.util.Vector;

class SoundItem implements Runnable{
	private Object             mLock    		= new Object();
	private Vector<byte[]> 	   mBufVector 	= new Vector<byte[]>();
	/**
	 * Offset into the first buffer in mBufVector; reset to 0 whenever that buffer is finished.
	 */
	private int                mReadPos 	= 0;
	private AEEAmrDecoder      mDecoder 	= null;
	/**
	 * Written by stop from the caller's thread and read by the loop in run on the playback thread.
	 */
	private volatile boolean   mPlaying 	= false;
	private int				   mLoop		= 0;
	private AudioTrack		   mAudioTrack	= null;
	private Thread			   mThread 		= null;
	private int				   mStreamId	= 0;
	
	public SoundItem(byte[] buf, int offset, int len , int loop , int nStreamId){
		byte[] tmpBuf = new byte[len];
		System.arraycopy(buf, offset, tmpBuf, 0, len);
		mBufVector.add(tmpBuf);
		mLoop = loop;
		mStreamId = nStreamId;
	}
	
	public int append(byte[] buf, int offset, int len){
		byte[] tmpBuf = new byte[len];
		System.arraycopy(buf, offset, tmpBuf, 0, len);
		synchronized(mLock){
			mBufVector.add(tmpBuf);
		}
		return len;
	}
	
	private int readFrame(byte[] buf){
		int frameLen = 0;
		boolean restarted = false;
		synchronized(mLock){
			while(mBufVector.size() > 0){
				byte[] curBuf = mBufVector.get(0);
				
				// A finished buffer is removed unless looping, in which case reading restarts at
				// its start and it plays again; a looping buffer that ends twice in one call holds
				// no frame and is removed too.
				if(curBuf.length <= mReadPos){
					mReadPos = 0;
					if(mLoop == 0 || restarted){
						mBufVector.remove(0);
					}
					restarted = true;
					continue;
				}

				// The byte at mReadPos selects the frame length, with that byte counted in it: a
				// 0x04 that starts a 13-byte buffer copies all 13 bytes. Bytes not in the table
				// are skipped one at a time.
				switch(curBuf[mReadPos]){
				case 0x04:
					frameLen = 13;
					break;
				case 0x0C:
					frameLen = 14;
					break;
				case 0x14:
					frameLen = 16;
					break;
				case 0x1C:
					frameLen = 18;
					break;
				case 0x24:
					frameLen = 20;
					break;
				case 0x2C:
					frameLen = 21;
					break;
				case 0x34:
					frameLen = 27;
					break;
				case 0x3C:
					frameLen = 32;
					break;
				default:
					frameLen = 0;
					break;
				}
				
				if(frameLen == 0){
					mReadPos++;
					continue;
				}
				
				// A frame that runs past the buffer's end is not joined with the next buffer.
				// mReadPos moves past the end, so the next pass treats the buffer as finished and
				// those bytes are dropped.
				if(mReadPos + frameLen <= curBuf.length){
					System.arraycopy(curBuf, mReadPos, buf, 0, frameLen);
					mReadPos += frameLen;
					break;
				}else{
					mReadPos += frameLen;
					frameLen = 0;
					continue;
				}
			}
		}
		
		return frameLen;
	}
	
	private int decodeAndWrite(byte[] outBuf, int nSize){
		if(mDecoder == null){
			mDecoder = new AEEAmrDecoder();
		}
		
		byte[] bufPcmFrame  = new byte[320];
		byte[] bufAmrFrame  = new byte[32];
		int nPcmLen = 0;
		
		// Only whole 320-byte chunks fit, so with nSize 1280 at most four frames are decoded per
		// call. A frame the decoder rejects is still consumed and adds nothing.
		while(nPcmLen + 320 <= nSize){
			int nAmrLen = readFrame(bufAmrFrame);
			
			if(nAmrLen == 0)break;
					
			int nDecLen = mDecoder.decode(bufAmrFrame, nAmrLen, bufPcmFrame);
			if(nDecLen > 0){
				System.arraycopy(bufPcmFrame, 0, outBuf, nPcmLen, 320);
				nPcmLen += 320;
			}
		}
        
		return nPcmLen;
	}
	
	@Override
	public void run() {
		
		int bufSize = AudioTrack.getMinBufferSize(8000,
				AudioFormat.CHANNEL_CONFIGURATION_MONO,
				AudioFormat.ENCODING_PCM_16BIT);
		Log.i("aee","bufSize=" + bufSize);
       
		if(mAudioTrack == null){
			mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 8000,
	        AudioFormat.CHANNEL_CONFIGURATION_MONO,
	        AudioFormat.ENCODING_PCM_16BIT, bufSize * 2,
	        AudioTrack.MODE_STREAM);
		}

		if(mAudioTrack != null){
			mAudioTrack.play();

			byte[] pcmBuf = new byte[bufSize * 2];
			
	        while(mPlaying){
	        	int nPcmLen = decodeAndWrite(pcmBuf, bufSize * 2);

				// Zero PCM bytes means no frame was left in any buffer.
				if(nPcmLen == 0){
					break;
				}
	        	mAudioTrack.write(pcmBuf, 0, nPcmLen);  
	        }
	        
	        if(mDecoder != null){
	        	mDecoder.release();
	        }
	        mDecoder = null;
	        
	        if(mPlaying){
	        	// notify that playback of this stream finished
	        	AEEJNIBridge.sendMessage(22, mStreamId, null);
	        }
	        mPlaying = false;
	        
	        Log.i("aee","real play finished");
			mAudioTrack.stop();
			mAudioTrack.release();
			mAudioTrack = null;
		}
		
	}
	
	/**
	 * mThread is created once and reused, so a second play on the same item calls start on an
	 * already started Thread, which throws IllegalThreadStateException.
	 */
	public void play(){
		if(mThread == null){
			mThread = new Thread(this);
		}
		mPlaying = true;
		mThread.start();
	}
	
	public boolean isPlaying(){
		return mPlaying; 
	}
	
	public void stop(){
		Log.i("aee","real play stop()");
		mPlaying = false;
	}
}
