/*
 * Stands in for ActiveAndroid's Select query (com.activeandroid.query), which no registry serves:
 * new Select().from(Type.class).where(...).orderBy(...).execute() / executeSingle().
 */
package com.activeandroid.query;

public final class Select {
	public Select() {
	}

	public From from(Class<?> type) {
		return new From(type, false);
	}
}
