/*
 * Stands in for RootTools (com.stericson.RootTools), which no registry serves: whether the device
 * has an "su" binary on its PATH, and whether running "su -c id" gives user id 0.
 */
package com.stericson.RootTools;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

public class RootTools {
	public static boolean isRootAvailable() {
		String path = System.getenv("PATH");
		if (path == null) {
			return false;
		}
		for (String dir : path.split(File.pathSeparator)) {
			if (dir.length() > 0 && new File(dir, "su").isFile()) {
				return true;
			}
		}
		return false;
	}

	public static boolean isAccessGiven() {
		Process process = null;
		try {
			process = new ProcessBuilder("su", "-c", "id").redirectErrorStream(true).start();
			process.getOutputStream().close();
			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			boolean root = false;
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.contains("uid=0")) {
					root = true;
				}
			}
			return process.waitFor() == 0 && root;
		} catch (Exception e) {
			return false;
		} finally {
			if (process != null) {
				process.destroy();
			}
		}
	}
}
