/*
 * Holds the titles, message texts and extra fields that ShareUtil copies into share intents.
 */
package com.zm.aee;

import android.os.Parcelable;

public class ShareContext {
	public String composeTitle;
	public String composeTitleForGmail;
	public String invitationTitle;
	public Parcelable[] appReferences;
	public String composeMessage;
	public String wxMessage;
	public String wxType;
	public String wxUrl;
}
