/*
 * Checks AEEContact.GetContactList against content providers backed by ContactsStubProvider.
 * Phone-book entries come first, each as the name, CR LF, then the number, followed by entries
 * from the icc and sim authorities. SIM numbers lose dashes and a leading +86 or 86 before
 * duplicates are dropped. Phone-book numbers keep their written form.
 */
package com.zm.aee;

import static org.junit.Assert.*;

import android.content.ContentValues;
import android.net.Uri;
import android.provider.ContactsContract;

import com.zm.stubs.ContactsStubProvider;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The contact list the engine asks for, from the phone book and the SIM (the device's providers stood in). */
@RunWith(RobolectricTestRunner.class)
public class AEEContactTest {

	/**
	 * Names come from contacts and numbers from data/phones, matched through contact_id.
	 */
	static final String BOOK = "content://com.android.contacts/", PHONES = BOOK + "data/phones", CONTACTS = BOOK + "contacts";

	/** Adds a row: the URI, then column and value pairs. */
	void add(String uri, String... kv) {
		// kv must hold an even count of strings; a lone last key would index past the end.
		ContentValues v = new ContentValues();
		for (int i = 0; i < kv.length; i += 2)
			v.put(kv[i], kv[i + 1]);
		RuntimeEnvironment.getApplication().getContentResolver().insert(Uri.parse(uri), v);
	}

	@Test
	public void listsPhoneBookAndSimOnceEachWithSimNumbersCleaned() {
		Robolectric.setupContentProvider(ContactsStubProvider.class, ContactsContract.AUTHORITY);
		Robolectric.setupContentProvider(ContactsStubProvider.class, "icc");
		Robolectric.setupContentProvider(ContactsStubProvider.class, "sim");
		add(CONTACTS, "_id", "1", "display_name", "Ann");
		add(CONTACTS, "_id", "2", "display_name", "Bo");
		add(PHONES, "contact_id", "1", "data1", "13800000001");
		add(PHONES, "contact_id", "1", "data1", "010-6000");
		add(PHONES, "contact_id", "2", "data1", "13900000002");
		// Bo's repeated number is listed only once.
		add(PHONES, "contact_id", "2", "data1", "13900000002");
		// Cleaned to 13800000001, this matches Ann's phone-book number and is dropped.
		add("content://icc/adn", "name", "Ann", "number", "+86-138-0000-0001");
		add("content://icc/adn", "name", "Cy", "number", "+8613700000003");
		add("content://sim/adn", "name", "Di", "number", "8613600000004");
		// Both of Cy's numbers clean to 13700000003, so Cy appears once even though both SIM
		// providers list it. Di's leading 86 is removed.
		add("content://sim/adn", "name", "Cy", "number", "137-0000-0003");

		assertEquals(Arrays.asList("Ann\r\n13800000001", "Ann\r\n010-6000", "Bo\r\n13900000002",
				"Cy\r\n13700000003", "Di\r\n13600000004"), new AEEContact(RuntimeEnvironment.getApplication()).GetContactList());
	}

	@Test
	public void aMissingSimProviderLeavesThePhoneBook() {
		// Only the phone-book authority is registered, so the missing icc and sim providers must
		// not stop the list.
		Robolectric.setupContentProvider(ContactsStubProvider.class, ContactsContract.AUTHORITY);
		add(CONTACTS, "_id", "7", "display_name", "Ed");
		// A phone-book number keeps its +86 and its dash.
		add(PHONES, "contact_id", "7", "data1", "+86-135");
		assertEquals(Arrays.asList("Ed\r\n+86-135"), new AEEContact(RuntimeEnvironment.getApplication()).GetContactList());
	}
}
