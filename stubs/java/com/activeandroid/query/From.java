/*
 * Part of the stand-in for ActiveAndroid's queries (com.activeandroid.query): the table, where
 * clause (values bound as parameters) and order of a Select or Delete, run on execute().
 */
package com.activeandroid.query;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.TableInfo;

import java.util.ArrayList;
import java.util.List;

public final class From {
	private final Class<?> mType;
	private final boolean mDelete;
	private String mWhere;
	private final List<String> mArgs = new ArrayList<String>();
	private String mOrderBy;

	From(Class<?> type, boolean delete) {
		mType = type;
		mDelete = delete;
	}

	public From where(String clause, Object... args) {
		mWhere = mWhere == null ? clause : "(" + mWhere + ") AND (" + clause + ")";
		if (args != null) {
			for (Object arg : args) {
				mArgs.add(toArg(arg));
			}
		}
		return this;
	}

	public From orderBy(String orderBy) {
		mOrderBy = orderBy;
		return this;
	}

	private static String toArg(Object arg) {
		if (arg == null) {
			return null;
		}
		if (arg instanceof Boolean) {
			return ((Boolean) arg) ? "1" : "0";
		}
		return arg.toString();
	}

	private String[] args() {
		return mArgs.isEmpty() ? null : mArgs.toArray(new String[mArgs.size()]);
	}

	/** The matching rows as objects; for a Delete, removes them and returns an empty list. */
	@SuppressWarnings("unchecked")
	public <T extends Model> List<T> execute() {
		return (List<T>) (List<?>) run(null);
	}

	@SuppressWarnings("unchecked")
	public <T extends Model> T executeSingle() {
		List<?> rows = run("1");
		return rows.isEmpty() ? null : (T) rows.get(0);
	}

	private List<Object> run(String limit) {
		TableInfo info = TableInfo.get(mType);
		SQLiteDatabase db = ActiveAndroid.getDatabase();
		List<Object> result = new ArrayList<Object>();
		if (mDelete) {
			db.delete(info.getName(), mWhere, args());
			return result;
		}
		Cursor c = db.query(info.getName(), null, mWhere, args(), null, null, mOrderBy, limit);
		try {
			while (c.moveToNext()) {
				result.add(info.load(mType, c));
			}
		} finally {
			c.close();
		}
		return result;
	}
}
