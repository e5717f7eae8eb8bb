/*
 * Collects the device's contacts as "name\r\nnumber" strings, first from the contacts provider and
 * then from two SIM card URIs. GetContactList fills contactList only while it is empty, so later
 * calls return the same cached list. IsExist keeps entries unique across all three sources. Only
 * SIM numbers pass through SerializeNumber; phone-book numbers are stored as read.
 */
package com.zm.aee;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.PhoneLookup;
import android.util.Log;

import java.util.ArrayList;

public class AEEContact 
{
	protected ArrayList<String> contactList = new ArrayList<String>();
	/**
	 * A field rather than a local so the catch in GetSimContact can close it.
	 */
	protected Cursor mCursor = null;
	protected Context mContext = null;
	public AEEContact(Context ctx)
	{
		mContext = ctx;
	}
	
	public ArrayList<String> GetContactList()
	{
		// If the device has no contacts, the list stays empty and every call queries all three
		// sources again.
		if(contactList.size() == 0)
		{
			GetPhoneContact();
			// Both SIM URIs are tried; a failing query is caught inside GetSimContact, so one
			// failure does not stop the other, and entries already found are skipped.
			GetSimContact("content://icc/adn");
			GetSimContact("content://sim/adn");
		}
		return contactList;		
	}

	public int GetContactCount()
	{
		return contactList.size();
	}
	private void GetPhoneContact()
	{
		String strPhone;
		ContentResolver cr = mContext.getContentResolver();
		Cursor cursor = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null); 
		while (cursor.moveToNext())  
		{ 
			int index = cursor.getColumnIndex(PhoneLookup.DISPLAY_NAME); 
			String  strName = cursor.getString(index); 			
			// look for the contacts id 
			String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID)); 
						
			//look for the contacts phone number 
			Cursor cphone = cr.query( 
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI, 
				null,  
				ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId, 
				null, null); 
			// One entry per phone number; a contact with no number adds nothing.
			while (cphone.moveToNext())  
			{  
				index = cphone.getColumnIndex(Phone.NUMBER); 
				String  strNumber = cphone.getString(index);     
				// Name and number joined by CR LF, the format shared with the SIM entries, so
				// IsExist compares them alike.
				strPhone = strName+"\r\n"+strNumber;
				Log.i("GetPhoneContact phone ", strPhone);
				if(!IsExist(strPhone))
					contactList.add(strPhone);
			}  
			cphone.close();
		} 
		cursor.close();
	}

	// Read the contacts stored on the SIM card at the given URI
	private void GetSimContact(String uri)
	{
		try
		{
			String strNum;
			String strPhone;
			Intent i = new Intent(); 
			i.setData(Uri.parse(uri));    
			Uri tpuri = i.getData(); 
			
			mCursor = mContext.getContentResolver().query(tpuri, null, null, null, null); 
			if (mCursor != null ) { 
				//Shows the contacts that were queried. 
				while (mCursor.moveToNext()) { 
					//Finds out the field corresponding to the name. 
					int index = mCursor.getColumnIndex("name");//not "android.provider.Contacts.PeopleColumns.NAME"! 
					String strName = mCursor.getString(index);						
			
					//Finds out the field corresponding to the number. 
					index = mCursor.getColumnIndex("number");//not "android.provider.Contacts.PeopleColumns.NUMBER"! 
					// Normalised before joining, so duplicates are found after the dashes and
					// country prefix are removed.
					strNum =SerializeNumber(mCursor.getString(index));						
					strPhone = strName+"\r\n"+strNum;
					Log.i("GetPhoneContact sim ", strPhone);		
					if(!IsExist(strPhone))
						contactList.add(strPhone);				
				}
				mCursor.close();
			}
		}
		catch(Exception ex)
		{
			// Any failure, such as an unsupported SIM URI, closes the cursor and ends this source;
			// entries added before the failure remain.
			if(mCursor != null) mCursor.close();
		}
	}

	private static String SerializeNumber(String strNum)
	{
		String num = "";
		if(null != strNum)
		{
			// Example: "+86-10-1234" becomes "+86101234", then "101234" once the prefix is
			// dropped; a null number yields "".
			num = strNum.replaceAll("-","");

			if(num.startsWith("+86"))
			{
				num = num.substring(3);
			}
			else if(num.startsWith("86"))
			{
				num =  num.substring(2);	
			}
			else if(num.startsWith("86"))
			{
				num =  num.substring(2);
			}
		}
		return num;
	}

	/**
	 * Linear scan with equals, so loading n entries costs on the order of n² comparisons.
	 */
	private boolean IsExist(String str)
	{
		for(int i=0;i<contactList.size();i++)
		{
			if(str.equals(contactList.get(i)))
			{
				return true;
			}
		}
		return false;		
	}
}
