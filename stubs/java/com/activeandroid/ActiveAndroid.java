/*
 * Stands in for ActiveAndroid (com.activeandroid), an ORM that no registry serves: holds the one
 * SQLite database that the Model classes are stored in. Tables are created on first use of each
 * @Table class (see TableInfo).
 */
package com.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public final class ActiveAndroid {
	/** The app names no database, so this fixed name is used. */
	public static final String DATABASE_NAME = "activeandroid.db";

	private static Context sContext;
	private static SQLiteDatabase sDatabase;

	public static synchronized void initialize(Context context) {
		dispose();
		Context app = context.getApplicationContext();
		sContext = app != null ? app : context;
	}

	public static synchronized void dispose() {
		if (sDatabase != null && sDatabase.isOpen()) {
			sDatabase.close();
		}
		sDatabase = null;
	}

	public static synchronized SQLiteDatabase getDatabase() {
		if (sDatabase == null || !sDatabase.isOpen()) {
			if (sContext == null) {
				throw new IllegalStateException("ActiveAndroid.initialize(Context) was not called");
			}
			sDatabase = sContext.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
		}
		return sDatabase;
	}
}
