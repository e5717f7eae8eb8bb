/*
 * Stores pushed messages in table pmsg of pushmsg.db, one row per message holding its hash code
 * and text. open must run before query, insert or delete, since all three use the database it
 * stores. query accepts any SQL, while insert and delete always target pmsg.
 */
package com.zm.push.datebase;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "pushmsg.db";
	private static final int DB_VERSION = 1;
	private static final String TABLE_NAME = "pmsg";
	private SQLiteDatabase mDb = null;

	public DBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE_NAME
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, msg_hashcode INTEGER, msg_content TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void open() {
		mDb = getWritableDatabase();
	}

	public Cursor query(String sql, String[] args) {
		return mDb.rawQuery(sql, args);
	}

	public long insert(ContentValues values) {
		// Returns the new row id, or -1 when SQLite rejects the row.
		return mDb.insert(TABLE_NAME, null, values);
	}

	public int delete(String where, String[] args) {
		return mDb.delete(TABLE_NAME, where, args);
	}
}
