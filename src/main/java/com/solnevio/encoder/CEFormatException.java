/*
 * Checked IOException subtype carrying a caller-supplied message for format errors.
 */
package com.solnevio.encoder;

import java.io.IOException;

public class CEFormatException extends IOException {
	public CEFormatException(String message) {
		super(message);
	}
}
