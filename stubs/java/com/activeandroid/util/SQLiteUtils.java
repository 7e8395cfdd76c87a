/*
 * Stands in for ActiveAndroid's SQLiteUtils (com.activeandroid.util), which no registry serves:
 * runs a given SQL statement on ActiveAndroid's database (a query is run and its rows dropped).
 */
package com.activeandroid.util;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.ActiveAndroid;

public final class SQLiteUtils {
	public static void execSql(String sql) {
		SQLiteDatabase db = ActiveAndroid.getDatabase();
		String head = sql.trim().toLowerCase();
		if (head.startsWith("select") || head.startsWith("pragma")) {
			Cursor c = db.rawQuery(sql, null);
			c.close();
		} else {
			db.execSQL(sql);
		}
	}
}
