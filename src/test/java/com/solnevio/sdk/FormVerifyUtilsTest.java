package com.solnevio.sdk;

import static org.junit.Assert.assertEquals;

import com.solnevio.sdk.utils.FormVerifyUtils;

import org.junit.Test;

/** The lengths the register tab and the phone field rest on. */
public class FormVerifyUtilsTest {

	@Test
	public void lengthsAndMobile() {
		assertEquals("FFTTFF", rule(0, null, "abcde", "abcdef", "abcdefghijklmno", "abcdefghijklmnop", ""));
		assertEquals("FTTF", rule(1, "abcde", "abcdef", "123456789012345678901234567890", "1234567890123456789012345678901"));
		assertEquals("TFFFF", rule(2, "13800001234", "1380000123", "138000012345", "23800001234", "1380000123a"));
	}

	private static String rule(int which, String... values) {
		StringBuilder sb = new StringBuilder();
		for (String v : values) {
			boolean ok = which == 0 ? FormVerifyUtils.checkUserName(v)
					: which == 1 ? FormVerifyUtils.checkPassword(v) : FormVerifyUtils.checkMobile(v);
			sb.append(ok ? 'T' : 'F');
		}
		return sb.toString();
	}
}
