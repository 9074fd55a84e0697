package com.solverex.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.solverex.app.AngApplication;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 文件工具: directory creation, photo rotation from EXIF data, and the crash log.
 */
public class FileUtil {

	/** Crash reports are appended to this file in the app's internal files directory. */
	private static final String CRASH_LOG_NAME = "crash.log";

	/**
	 * Creates the directory and any missing parents; an existing directory is left as it is. All
	 * callers pass 0 for the int, which has no effect.
	 */
	public static void createDir(String path, int flag) {
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
	}

	/**
	 * Clockwise rotation stored in the photo's EXIF orientation: 0, 90, 180 or 270. A file that
	 * cannot be read, or has no orientation, gives 0.
	 */
	public static int getRotationDegree(String path) {
		int degree = 0;
		try {
			ExifInterface exif = new ExifInterface(path);
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	/**
	 * Returns the bitmap turned clockwise by degree. For 0 the same bitmap comes back; otherwise
	 * the source is recycled and a new bitmap is returned.
	 */
	public static Bitmap rotateBitmap(int degree, Bitmap bitmap) {
		if (degree == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), matrix, true);
		if (rotated != bitmap) {
			bitmap.recycle();
		}
		return rotated;
	}

	/**
	 * Appends the time, the app version and the stack trace to crash.log in the app's files
	 * directory. Runs inside the uncaught-exception handler, so a failed write is only printed.
	 */
	public static void logCrash(Throwable ex, Context context) {
		PrintWriter writer = null;
		try {
			File file = new File(context.getFilesDir(), CRASH_LOG_NAME);
			writer = new PrintWriter(new FileWriter(file, true));
			writer.println("---- " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())
					+ " version " + AngApplication.versionName + " ----");
			ex.printStackTrace(writer);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (writer != null) {
				writer.close();
			}
		}
	}
}
