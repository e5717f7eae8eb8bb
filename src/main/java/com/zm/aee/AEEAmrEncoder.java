/*
 * Wraps the native AMR encoder in library aee: the mode is fixed when the object is built, the
 * native handle is created on the first encode and reused, and release passes it to amrencExit.
 */
package com.zm.aee;

public class AEEAmrEncoder 
{
	/**
	 * Mode codes taken by the constructor as type and passed unchanged to amrencEncode on every
	 * call.
	 */
	public final static int MR0475 = 1;
	public final static int MR0515 = 2;
	public final static int MR0590 = 3;
	public final static int MR0670 = 4;
	public final static int MR0740 = 5;
	public final static int MR0795 = 6;
	public final static int MR1020 = 7;
	public final static int MR1220 = 8;
	private int mType;
	private int mHandle = 0;
	
     public AEEAmrEncoder(int type)
     {
     	mType = type;
     }
     
     public int encode(byte[]pcmdata, int offset, int size, byte[]res)
     {    	
        int result = 0;
		if(mHandle == 0)
		{
			mHandle = amrencInit();
		}

      	result = amrencEncode(mHandle, mType, pcmdata, offset, size, res);
  		return result; 
     }
     public void release()
     {
		if(mHandle != 0)
		{
			amrencExit(mHandle);
		}
     }
     public native int amrencInit(); 
     public native int amrencEncode(int handle, int type, byte[] pcmdata, int offset, int size, byte[] res);
     public native int amrencExit(int handle); 
     
     static { 
       System.loadLibrary("aee"); 
     } 
}
