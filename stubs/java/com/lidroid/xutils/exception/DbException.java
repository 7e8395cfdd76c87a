/*
 * Stands in for xUtils' DbException (com.lidroid.xutils.exception), which no registry serves: a
 * failed DbUtils operation.
 */
package com.lidroid.xutils.exception;

public class DbException extends Exception {
	private static final long serialVersionUID = 1L;

	public DbException(String message) {
		super(message);
	}

	public DbException(Throwable cause) {
		super(cause);
	}
}
