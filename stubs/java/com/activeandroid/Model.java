/*
 * Stands in for ActiveAndroid's Model (com.activeandroid), which no registry serves: an object
 * stored as one row of its class's @Table. save() inserts the row the first time and updates it
 * after that. It declares no getId(), so subclasses may define their own.
 */
package com.activeandroid;

import android.content.ContentValues;

public abstract class Model {
	/** The row's "Id" key; null until the object is saved or when it was not loaded from a row. */
	Long mId;

	public Model() {
	}

	public void save() {
		TableInfo info = TableInfo.get(getClass());
		ContentValues values = info.toValues(this);
		if (mId == null) {
			mId = ActiveAndroid.getDatabase().insertOrThrow(info.getName(), null, values);
		} else {
			// A row deleted meanwhile stays deleted.
			ActiveAndroid.getDatabase().update(info.getName(), values, TableInfo.ID + " = ?",
					new String[] { String.valueOf(mId) });
		}
	}
}
