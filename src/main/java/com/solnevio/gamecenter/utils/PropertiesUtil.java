/*
 * Reads a property and re-decodes it: the string is turned back into ISO-8859-1 bytes, then
 * decoded with the given charset, which recovers text that Properties loaded as Latin-1.
 */
package com.solnevio.gamecenter.utils;

import java.io.UnsupportedEncodingException;
import java.util.Properties;

public class PropertiesUtil {
	private PropertiesUtil() {

	}

	public static String getProperty(final Properties properties,
			final String key, final String defaultValue, final String encode)
			throws UnsupportedEncodingException {

		// Null properties give null, and a missing key gives defaultValue decoded the same way. An
		// unknown charset name throws UnsupportedEncodingException.
		Object value = null;
		if (properties != null) {
			value = properties.getProperty(key, defaultValue);
		}
		return value != null ? new String(String.valueOf(value).getBytes(
				"ISO8859-1"), encode) : null;
	}
}
