/*
 * Stands in for ActiveAndroid's Delete query (com.activeandroid.query), which no registry serves:
 * new Delete().from(Type.class).where(clause, args...).execute() removes the matching rows.
 */
package com.activeandroid.query;

public final class Delete {
	public Delete() {
	}

	public From from(Class<?> type) {
		return new From(type, true);
	}
}
