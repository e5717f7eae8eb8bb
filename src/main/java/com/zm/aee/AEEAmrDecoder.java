/*
 * Wraps the native AMR decoder in library aee: decode creates the native handle on its first call
 * and reuses it afterwards, and release hands it to amrdecExit.
 */
package com.zm.aee;

public class AEEAmrDecoder 
{	
	private int mHandle = 0;
	public int decode(byte[]amrdata, int size, byte[]pcmdata)
	{
		int result=0;
		if(mHandle == 0)
		{
			mHandle = amrdecInit();			
		}
		result = amrdecDecode(mHandle, amrdata, size, pcmdata);      
		return result; 
	}
	public void release()
	{
		if(mHandle != 0)
		{
			amrdecExit(mHandle);
		}
	}
	public native int amrdecInit(); 
	public native int amrdecDecode(int handle, byte[]in, int size, byte[]out); 
	public native int amrdecExit(int handle); 
	
     static { 
       System.loadLibrary("aee"); 
     }
}
