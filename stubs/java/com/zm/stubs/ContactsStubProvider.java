/*
 * Stand-in for the device's contacts, which the phone's own programs keep: the phone book's
 * provider (content://com.android.contacts: contacts and data/phones) and the SIM's phone book
 * (content://icc/adn, content://sim/adn), with only what AEEContact queries. Rows live in an
 * in-memory SQLite database, one table per last path segment (contacts: _id, display_name;
 * phones: contact_id, data1; adn: name, number). A test registers it under each authority with
 * Robolectric.setupContentProvider and fills it through ContentResolver.insert.
 */
package com.zm.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class ContactsStubProvider extends ContentProvider {

	private SQLiteDatabase mDb;

	@Override
	public boolean onCreate() {
		mDb = SQLiteDatabase.create(null);
		mDb.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT)");
		mDb.execSQL("CREATE TABLE phones (contact_id INTEGER, data1 TEXT)");
		mDb.execSQL("CREATE TABLE adn (name TEXT, number TEXT)");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return mDb.query(uri.getLastPathSegment(), projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return ContentUris.withAppendedId(uri, mDb.insert(uri.getLastPathSegment(), null, values));
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Deletes nothing and gives 0, unlike the phone's contacts provider, which removes
		// matching rows; update does likewise.
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
