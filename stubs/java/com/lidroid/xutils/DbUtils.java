/*
 * Stands in for xUtils' DbUtils (com.lidroid.xutils), which no registry serves: objects kept in a
 * named SQLite database, one table per class (named after the class), one column per field of a
 * plain type (numbers, booleans, text), with the field "id" (or "_id") as the key.
 */
package com.lidroid.xutils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DbUtils {
	private final SQLiteDatabase mDb;

	private DbUtils(SQLiteDatabase db) {
		mDb = db;
	}

	public static DbUtils create(Context context, String dbName) {
		return new DbUtils(context.getApplicationContext().openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
	}

	private static String table(Class<?> type) {
		return '"' + type.getSimpleName() + '"';
	}

	/** The field types of the stored class (MultiListApp): int, long, boolean, Long and text. */
	private static boolean plain(Class<?> t) {
		return t.isPrimitive() || t == String.class || t == Long.class;
	}

	private static List<Field> columns(Class<?> type) {
		List<Field> fields = new ArrayList<Field>();
		Set<String> seen = new HashSet<String>();
		for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				int mod = f.getModifiers();
				if (!Modifier.isStatic(mod) && !Modifier.isTransient(mod) && plain(f.getType())
						&& seen.add(f.getName().toLowerCase())) {
					f.setAccessible(true);
					fields.add(f);
				}
			}
		}
		return fields;
	}

	private boolean tableExists(Class<?> type) {
		Cursor c = mDb.rawQuery("SELECT 1 FROM sqlite_master WHERE type = 'table' AND name = ?",
				new String[] { type.getSimpleName() });
		try {
			return c.moveToFirst();
		} finally {
			c.close();
		}
	}

	/** Every stored object of the class; an empty list when none was ever stored. */
	public <T> List<T> findAll(Class<T> type) throws DbException {
		List<T> result = new ArrayList<T>();
		try {
			if (!tableExists(type)) {
				return result;
			}
			Constructor<T> constructor = type.getDeclaredConstructor();
			constructor.setAccessible(true);
			List<Field> fields = columns(type);
			Cursor c = mDb.rawQuery("SELECT * FROM " + table(type), null);
			try {
				while (c.moveToNext()) {
					T object = constructor.newInstance();
					for (Field f : fields) {
						int i = c.getColumnIndex(f.getName());
						if (i >= 0 && !c.isNull(i)) {
							f.set(object, read(c, i, f.getType()));
						}
					}
					result.add(object);
				}
			} finally {
				c.close();
			}
		} catch (Exception e) {
			throw new DbException(e);
		}
		return result;
	}

	private static Object read(Cursor c, int i, Class<?> t) {
		if (t == int.class) {
			return c.getInt(i);
		} else if (t == long.class || t == Long.class) {
			return c.getLong(i);
		} else if (t == boolean.class) {
			return c.getInt(i) != 0;
		}
		return c.getString(i);
	}

	/** Removes the object's row, found by its key field. */
	public void delete(Object entity) throws DbException {
		Field key = null;
		for (Field f : columns(entity.getClass())) {
			if (f.getName().equals("id") || f.getName().equals("_id")) {
				key = f;
				break;
			}
		}
		if (key == null) {
			throw new DbException(entity.getClass().getName() + " has no id field");
		}
		try {
			if (!tableExists(entity.getClass())) {
				return;
			}
			Object id = key.get(entity);
			mDb.delete(table(entity.getClass()), '"' + key.getName() + "\" = ?",
					new String[] { String.valueOf(id) });
		} catch (Exception e) {
			throw new DbException(e);
		}
	}
}
