/*
 * Holds one push notification: its display and tap settings parsed from JSON, lifetime, daily and
 * monthly show limits with running counters, date and time windows, and the hash of its source
 * response.
 */
package com.zm.push.notification;

public class PushMessage {
	public int mId;
	public int mSeqID;
	public int mType;
	public int mIcon;
	
	public String mTickerText;
	public String mContentTitle;
	public String mContentText;
	public String mContentIntent;
	public boolean mCanClear = false;

	/* 增加显示时间的控制 */
	public int mShowTimes = 0;
	public int mDayShowTimes = 0;
	public int mMonthShowTimes = 0;

	public int mShowIndex = 0;
	public int mDayShowIndex = 0;
	public int mMonthShowIndex = 0;

	public String mShowBegin;
	public String mShowEnd;
	public String mDayShowBegin;
	public String mDayShowEnd;
	/**
	 * Day and month stamps from the last check; when one changes, its counter resets.
	 */
	public int mDay;
	public int mMonth;
	
	public int mHashCode = 0;
}
