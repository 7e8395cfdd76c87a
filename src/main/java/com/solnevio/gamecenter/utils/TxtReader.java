/*
 * Reads a whole file into memory and decodes it as UTF-8.
 */
package com.solnevio.gamecenter.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class TxtReader {

	/**
	 * The whole file as UTF-8 text.
	 */
	public static String loadStringFromFile(File file) throws IOException {
		// Opening can throw before the try; once open, the finally closes the stream even when
		// reading or decoding fails.
		InputStream in = new FileInputStream(file);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
