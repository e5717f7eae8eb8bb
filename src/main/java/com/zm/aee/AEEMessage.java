package com.zm.aee;

/**
 * Carries a message type with an int and an Object parameter.
 */
class AEEMessage{
	
	public int mType;
	public int mWparam;
	public Object mLparam;
	public AEEMessage( int type, int wparam, Object lparam)
	{
		mType = type;
		mWparam = wparam;
		mLparam = lparam;
	}
	
	
}
