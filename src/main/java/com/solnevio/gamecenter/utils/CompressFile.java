package com.solnevio.gamecenter.utils;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Takes single entries out of a zip archive; onCancel stops a running extraction.
 */
public class CompressFile {
	private static final int BUFFEREDSIZE = 50 * 1024;
	private volatile boolean canceled = false;

	/**
	 * Writes the entry entryName of zipFilename into outputDirectory and returns the written
	 * file's path; null when the extraction was canceled. An archive without that entry is an
	 * error.
	 */
	public String unzipFile(String zipFilename, String outputDirectory, String entryName)
			throws IOException {
		File outDir = new File(outputDirectory);
		if (!outDir.exists()) {
			outDir.mkdirs();
		}
		ZipFile zipFile = new ZipFile(zipFilename);
		try {
			ZipEntry entry = zipFile.getEntry(entryName);
			if (entry == null || entry.isDirectory()) {
				throw new FileNotFoundException(entryName + " not found in " + zipFilename);
			}
			File f = new File(outDir, entry.getName());
			if (!f.getParentFile().exists()) {
				f.getParentFile().mkdirs();
			}
			InputStream in = zipFile.getInputStream(entry);
			FileOutputStream out = new FileOutputStream(f);
			try {
				byte[] buffer = new byte[BUFFEREDSIZE];
				int read;
				while ((read = in.read(buffer)) != -1 && !canceled) {
					out.write(buffer, 0, read);
				}
			} finally {
				out.close();
				in.close();
			}
			return canceled ? null : f.getAbsolutePath();
		} finally {
			zipFile.close();
		}
	}

	public void onCancel() {
		canceled = true;
	}
}
