package com.solnevio.encoder;

/**
 * Encodes bytes to BASE64 text with the codec of {@link Base64}.
 */
public class BASE64Encoder {

	public String encode(byte[] data) {
		return new String(Base64.encode(data));
	}
}
