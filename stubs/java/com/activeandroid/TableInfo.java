/*
 * Part of the stand-in for ActiveAndroid (com.activeandroid): maps a @Table class and the @Column
 * fields of it and its superclasses to a table, which it creates (and widens with new columns)
 * the first time the class is used on the open database. Rows carry an "Id" key.
 */
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class TableInfo {
	public static final String ID = "Id";

	private static final Map<Class<?>, TableInfo> sInfos = new HashMap<Class<?>, TableInfo>();
	/** The tables made ready on sReadyDb, the database opened last. */
	private static final Set<String> sReady = new HashSet<String>();
	private static SQLiteDatabase sReadyDb;

	private final String mName;
	private final List<Field> mFields = new ArrayList<Field>();
	private final List<String> mColumns = new ArrayList<String>();

	private TableInfo(Class<?> type) {
		Table table = type.getAnnotation(Table.class);
		if (table == null) {
			throw new IllegalArgumentException(type.getName() + " has no @Table");
		}
		mName = table.name();
		Set<String> seen = new HashSet<String>();
		for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				Column column = field.getAnnotation(Column.class);
				if (column != null && seen.add(column.name().toLowerCase())) {
					field.setAccessible(true);
					mFields.add(field);
					mColumns.add(column.name());
				}
			}
		}
	}

	/** The mapping of the class, its table made ready on the current database. */
	public static synchronized TableInfo get(Class<?> type) {
		TableInfo info = sInfos.get(type);
		if (info == null) {
			info = new TableInfo(type);
			sInfos.put(type, info);
		}
		SQLiteDatabase db = ActiveAndroid.getDatabase();
		if (db != sReadyDb) {
			sReady.clear();
			sReadyDb = db;
		}
		// This stub creates each table on its first use and adds missing columns with ALTER TABLE,
		// while ActiveAndroid creates its tables when the database file is first created and
		// changes them later only through migration scripts.
		if (!sReady.contains(info.mName)) {
			info.create(db);
			sReady.add(info.mName);
		}
		return info;
	}

	public String getName() {
		return mName;
	}

	private void create(SQLiteDatabase db) {
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(mName))
				.append(" (").append(ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
		for (int i = 0; i < mFields.size(); i++) {
			sql.append(", ").append(quote(mColumns.get(i))).append(' ').append(sqlType(mFields.get(i).getType()));
		}
		db.execSQL(sql.append(')').toString());

		Set<String> existing = new HashSet<String>();
		Cursor c = db.rawQuery("PRAGMA table_info(" + quote(mName) + ")", null);
		try {
			while (c.moveToNext()) {
				existing.add(c.getString(c.getColumnIndex("name")).toLowerCase());
			}
		} finally {
			c.close();
		}
		for (int i = 0; i < mFields.size(); i++) {
			if (!existing.contains(mColumns.get(i).toLowerCase())) {
				db.execSQL("ALTER TABLE " + quote(mName) + " ADD COLUMN " + quote(mColumns.get(i)) + ' '
						+ sqlType(mFields.get(i).getType()));
			}
		}
	}

	private static String quote(String name) {
		return '"' + name.replace("\"", "\"\"") + '"';
	}

	/** The column types of the app's @Column fields: int, long, byte[] and text. */
	private static String sqlType(Class<?> t) {
		// This stub gives every type other than int, long and byte[] a TEXT column, while
		// ActiveAndroid stores boolean as INTEGER and float and double as REAL.
		if (t == int.class || t == long.class) {
			return "INTEGER";
		}
		return t == byte[].class ? "BLOB" : "TEXT";
	}

	ContentValues toValues(Object model) {
		ContentValues values = new ContentValues();
		try {
			for (int i = 0; i < mFields.size(); i++) {
				String column = mColumns.get(i);
				Object v = mFields.get(i).get(model);
				if (v == null) {
					values.putNull(column);
				} else if (v instanceof Integer) {
					values.put(column, (Integer) v);
				} else if (v instanceof Long) {
					values.put(column, (Long) v);
				} else if (v instanceof byte[]) {
					values.put(column, (byte[]) v);
				} else {
					values.put(column, v.toString());
				}
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		return values;
	}

	/** Builds an object of the class from the cursor's current row. */
	public <T> T load(Class<T> type, Cursor c) {
		try {
			Constructor<T> constructor = type.getDeclaredConstructor();
			constructor.setAccessible(true);
			T object = constructor.newInstance();
			int idIndex = c.getColumnIndex(ID);
			if (object instanceof Model && idIndex >= 0 && !c.isNull(idIndex)) {
				((Model) object).mId = c.getLong(idIndex);
			}
			for (int i = 0; i < mFields.size(); i++) {
				Field field = mFields.get(i);
				int index = c.getColumnIndex(mColumns.get(i));
				if (index < 0 || c.isNull(index)) {
					if (!field.getType().isPrimitive()) {
						field.set(object, null);
					}
					continue;
				}
				Class<?> t = field.getType();
				if (t == int.class) {
					field.set(object, c.getInt(index));
				} else if (t == long.class) {
					field.set(object, c.getLong(index));
				} else if (t == byte[].class) {
					field.set(object, c.getBlob(index));
				} else {
					field.set(object, c.getString(index));
				}
			}
			return object;
		} catch (Exception e) {
			throw new RuntimeException("cannot load " + type.getName(), e);
		}
	}
}
