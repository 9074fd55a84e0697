/*
 * Inserts text before a file name's last period: "photo.jpg" with "_s" gives "photo_s.jpg"; names
 * without a period return unchanged, and blank names return empty.
 */
package com.solverex.util;

public class FileNameUtils {
	public static String appendToFileName(String filename, String what) {
		String ret = "";

		if (StringUtils.isBlank(filename)) {
			return ret;
		}

		ret = filename;
		int indexOfPeriod = filename.lastIndexOf(".");
		if (indexOfPeriod != -1) {
			StringBuilder sb = new StringBuilder(filename);
			sb.insert(indexOfPeriod, what);
			ret = sb.toString();
		}

		return ret;
	}
}
