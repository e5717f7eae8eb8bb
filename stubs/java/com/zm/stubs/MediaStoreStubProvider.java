/*
 * Stand-in for the device's media store (content://media), which the phone's own media provider
 * keeps. Only what is asked of it here: when the app (targetSdkVersion below 30) starts the camera
 * with a file:// EXTRA_OUTPUT, the platform's Intent code calls MediaStore.scanFile, i.e. the
 * provider's "scan_file" call with the file's path; this answers with a content URI for the file
 * (content://media/external/images/media/N, N counting up), as the real one does. A test registers
 * it with Robolectric.setupContentProvider(MediaStoreStubProvider.class, MediaStore.AUTHORITY).
 */
package com.zm.stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

public class MediaStoreStubProvider extends ContentProvider {

	private int mScanned = 0;

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		if (!"scan_file".equals(method))
			return null;
		Bundle out = new Bundle();
		out.putParcelable(Intent.EXTRA_STREAM, Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(++mScanned)));
		return out;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// Gives null for every query, unlike the real media store, which returns a cursor of
		// matching rows.
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
