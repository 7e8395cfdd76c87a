package com.solnevio.encoder;

import java.io.IOException;

/**
 * Decodes BASE64 text with the codec of {@link Base64}. Line breaks and other white space in
 * the text are skipped; text that is not whole 4-character groups is a {@link CEFormatException}.
 */
public class BASE64Decoder {

	public byte[] decodeBuffer(String text) throws IOException {
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (!Character.isWhitespace(c)) {
				sb.append(c);
			}
		}
		try {
			return Base64.decode(sb.toString().getBytes("US-ASCII"));
		} catch (IllegalArgumentException e) {
			throw new CEFormatException(e.getMessage());
		}
	}
}
