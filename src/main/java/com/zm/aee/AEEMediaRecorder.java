/*
 * Records 8 kHz mono 16-bit PCM from the microphone on a worker thread and encodes each chunk with
 * AEEAmrEncoder, sending every non-empty encoded frame as message type 21. startAudioRecord stores
 * the encoder type, signals any previous recording to stop and starts a new thread. Because run is
 * synchronized, a new thread waits while the old one stops and releases the recorder and encoder.
 * writePcm writes raw PCM to a file on external storage, and run closes that stream when it ends.
 */
package com.zm.aee;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class AEEMediaRecorder implements Runnable {
	
	private AudioRecord mAudioRecord = null;
	private volatile Thread mThread= null;
	private boolean mRecording = false;
	private int mType = 0; 
	private AEEAmrEncoder mAmrEncoder = null;
	
	public void startAudioRecord( int nType )
	{
		// Set before the thread starts; amrEncode creates the encoder lazily with this type.
		mType =nType;
		this.stopAudioRecord();
		mThread = new Thread(this);
		mThread.start();
	}
	/**
	 * Clears the flag and the thread reference; the thread finishes its current read and then
	 * releases the recorder.
	 */
	public void stopAudioRecord()
	{
		if( mThread!=null && mThread.isAlive() )
	    {
			mRecording = false;	
		}
		
		mThread=null;
	}
	
	private int amrEncode( byte[] pcmBuf, int nSize )
	{
	    // Each call encodes into a fresh 32-byte buffer.
	    byte[] amrBuf = new byte[32];
	    if( mAmrEncoder==null )
	    {
	        mAmrEncoder = new AEEAmrEncoder(mType);
	    }
        int amrLen = mAmrEncoder.encode(pcmBuf, 0, nSize, amrBuf);
        // Frames encoded after a stop was requested are not sent.
        if( amrLen>0 && mRecording )
        {
            AEEJNIBridge.sendMessage(21, amrLen, amrBuf);
        }
        
        return amrLen;
	}
	/**
	 * Synchronized so a new recording waits until the previous thread has released the shared
	 * recorder and encoder; a thread records only while it is the current mThread.
	 */
	@Override
	public synchronized void run() {
		boolean started = false;

        int minBuffSize = AudioRecord.getMinBufferSize( 8000, 
              AudioFormat.CHANNEL_CONFIGURATION_MONO, 
              AudioFormat.ENCODING_PCM_16BIT );
        
        // Twice the reported minimum buffer size.
        minBuffSize *= 2;
        
        mAudioRecord = new AudioRecord(
                MediaRecorder.AudioSource.MIC,
                8000,
                AudioFormat.CHANNEL_CONFIGURATION_MONO,
                AudioFormat.ENCODING_PCM_16BIT, 
                minBuffSize);
        
        mRecording = true;
        
        if (mAudioRecord.getState() == AudioRecord.STATE_INITIALIZED) {  
            
        	if (!started ) 
        	{
        		mAudioRecord.startRecording();
        	}
        	// 320 bytes is 160 16-bit samples, which is 20 ms of audio at 8000 Hz.
        	byte[] pcmBuf = new byte[640/2];
	        // The identity check also ends this loop once startAudioRecord has replaced mThread.
	        while(mRecording && mThread==Thread.currentThread()){
	        	
	        	int nRes = mAudioRecord.read(pcmBuf, 0, 640/2);
	   			if( nRes > 0 ){	   				
	   				amrEncode(pcmBuf, nRes);
	   			}	
	        }
        }
        
        // stop is called only on a recorder that initialized.
        if (mAudioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
    		mAudioRecord.stop();
        }
        
        if( mAudioRecord!=null )
        {
            mAudioRecord.release();
        }
        mAudioRecord=null;
        if( mAmrEncoder!=null )
        {
            mAmrEncoder.release();
        }
        mAmrEncoder=null;
        
        if( fos!=null )
        {
            try {
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
       	        
	}

	private static String getPcmFilePath() {  
        String fileBasePath = Environment.getExternalStorageDirectory().getAbsolutePath();
      return fileBasePath + "/" + "test.pcm";  
}

    FileOutputStream fos = null;
	    private File mFile = null;
	    /**
	     * The first call deletes any old file and opens a new stream. Later calls keep writing to
	     * that same stream.
	     */
	    private void writePcm( byte[] pcm, int len ){
	    String pcmPath = getPcmFilePath();
	    if( mFile==null )
	    {
	        mFile = new File(pcmPath); 
	        if (mFile.exists()) { // 如果文件存在，删除它  
	            mFile.delete();  
	        } 
	        
	        try {  
	            fos = new FileOutputStream(mFile);// 建立一个可存取字节的文件  
	        } catch (FileNotFoundException e) {
	            e.printStackTrace();  
	        }  
	    }
	    
	    if( fos!=null )
	    {
	        try {
                fos.write(pcm, 0, len);
            } catch (IOException e) {
                e.printStackTrace();
            }
	    }
	    Log.i("aee", " writeAmr path"+pcmPath+"   amr"+len);
	 }

}
