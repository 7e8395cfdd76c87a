/*
 * Stores notices per user in the pj_notice table of pj_sdk.db, a file AdDao also opens. query
 * counts rows matching all four columns exactly, and add inserts without checking, so repeated
 * adds produce duplicate rows.
 */
package com.solnevio.sdk.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/** 登录时收到的公告，按用户保存 */
public class NoticeDao {
	private SQLiteDatabase mDb;

	public NoticeDao(Context context) {
		mDb = context.openOrCreateDatabase("pj_sdk.db", Context.MODE_PRIVATE, null);
		mDb.execSQL("CREATE TABLE IF NOT EXISTS pj_notice (userName TEXT, id TEXT, navId TEXT, time TEXT)");
	}

	/** 该用户已保存的同一公告条数 */
	public int query(String userName, String navId, String id, String time) {
		Cursor c = mDb.rawQuery("SELECT COUNT(*) FROM pj_notice WHERE userName = ? AND navId = ? AND id = ? AND time = ?",
				new String[] { userName, navId, id, time });
		try {
			return c.moveToFirst() ? c.getInt(0) : 0;
		} finally {
			c.close();
		}
	}

	/**
	 * Argument order differs from query: here id comes before navId.
	 */
	public void add(String userName, String id, String navId, String time) {
		mDb.execSQL("INSERT INTO pj_notice (userName, id, navId, time) VALUES (?, ?, ?, ?)",
				new Object[] { userName, id, navId, time });
	}
}
