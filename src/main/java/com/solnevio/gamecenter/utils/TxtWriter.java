package com.solnevio.gamecenter.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class TxtWriter {

	/**
	 * Replaces the file's content with text in the given charset.
	 */
	public static void saveToFile(String text, File file, String charset) throws IOException {
		FileOutputStream out = new FileOutputStream(file, false);
		try {
			out.write(text.getBytes(charset));
		} finally {
			out.close();
		}
	}
}
