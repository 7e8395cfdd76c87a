/*
 * Keeps ads in the pj_ad table of pj_sdk.db, each row stamped with its insert time. delOutData
 * drops rows older than seven days and query returns every remaining row. add never checks for an
 * existing id; queryExist counts rows with that id.
 */
package com.solnevio.sdk.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.solnevio.sdk.bean.AdPopBean;

import java.util.ArrayList;

/** 登录后弹出的广告，保存 7 天 */
public class AdDao {
	/**
	 * 7 × 24 × 60 × 60 × 1000 = 604800000 ms.
	 */
	private static final long KEEP_MILLIS = 7L * 24 * 60 * 60 * 1000;

	private SQLiteDatabase mDb;

	public AdDao(Context context) {
		mDb = context.openOrCreateDatabase("pj_sdk.db", Context.MODE_PRIVATE, null);
		mDb.execSQL("CREATE TABLE IF NOT EXISTS pj_ad (id TEXT, title TEXT, url TEXT, titleIcon TEXT, addTime INTEGER)");
	}

	public int queryExist(String id) {
		Cursor c = mDb.rawQuery("SELECT COUNT(*) FROM pj_ad WHERE id = ?", new String[] { id });
		try {
			// COUNT yields one row, so the 0 branch only covers an empty cursor.
			return c.moveToFirst() ? c.getInt(0) : 0;
		} finally {
			c.close();
		}
	}

	public void add(AdPopBean bean) {
		mDb.execSQL("INSERT INTO pj_ad (id, title, url, titleIcon, addTime) VALUES (?, ?, ?, ?, ?)",
				new Object[] { bean.id, bean.title, bean.url, bean.titleIcon, System.currentTimeMillis() });
	}

	/** 删除保存超过 7 天的广告 */
	public void delOutData() {
		// Example: at now = 700000000 ms, rows added before 95200000 are deleted.
		mDb.execSQL("DELETE FROM pj_ad WHERE addTime < ?", new Object[] { System.currentTimeMillis() - KEEP_MILLIS });
	}

	public ArrayList<AdPopBean> query() {
		ArrayList<AdPopBean> list = new ArrayList<AdPopBean>();
		// No ORDER BY, so rows come in whatever order SQLite returns them.
		Cursor c = mDb.rawQuery("SELECT id, title, url, titleIcon FROM pj_ad", null);
		try {
			while (c.moveToNext()) {
				AdPopBean bean = new AdPopBean();
				bean.setId(c.getString(0));
				bean.setTitle(c.getString(1));
				bean.setUrl(c.getString(2));
				bean.setTitleIcon(c.getString(3));
				list.add(bean);
			}
		} finally {
			c.close();
		}
		return list;
	}
}
