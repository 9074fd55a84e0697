/*
 * Static helpers for device state: network and storage checks, an image folder, text read from raw
 * resources, channel strings parsed from the raw channel file, and a device id kept in shared
 * preferences. Most helpers get the application context from AngApplication instead of taking a
 * parameter, and each channel helper rereads the same resource on every call.
 */
package com.solverex.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.solverex.R;
import com.solverex.app.AngApplication;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.UUID;

import org.apache.http.util.ByteArrayBuffer;
import org.apache.http.util.EncodingUtils;

/**
 * 获取设备信息
 * 
 */
public class DeviceUtils2 {

	/**
	 * @param context
	 * @return 网络是否已连接
	 */
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager != null) {
			NetworkInfo info = connectivityManager.getActiveNetworkInfo();
			if ((info != null) && (info.isConnected())) {
				// The network must pass both isConnected and a CONNECTED state; with no active
				// network the info is null and the result is false.
				if (info.getState() == NetworkInfo.State.CONNECTED) {
					return true;
				}
			}
		}
		return false;
	}

	public static boolean isExternalStorageMounted() {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equalsIgnoreCase(state)) {
			return true;
		}
		return false;
	}

	/** Free space below which external storage counts as full: 10 MB. */
	private static final long MIN_FREE_BYTES = 10L * 1024 * 1024;

	/**
	 * True when external storage has less than MIN_FREE_BYTES left for photos.
	 */
	public static boolean isMemoryFull() {
		return Environment.getExternalStorageDirectory().getUsableSpace() < MIN_FREE_BYTES;
	}

	public static File getImageFolder() {
		return getImageFolder(AngApplication.getContext());
	}

	public static File getImageFolder(Context context) {
		File folder = null;
		// Without mounted external storage, the app's internal files directory is used instead of
		// a named folder on external storage.
		if (DeviceUtils2.isExternalStorageMounted()) {
			folder = new File(Environment.getExternalStorageDirectory(),
					context.getResources().getString(
							R.string.default_image_folder_name));
		} else {
			folder = context.getFilesDir();
		}
		if (folder != null && !folder.exists()) {
			folder.mkdirs();
		}

		return folder;
	}

	public static String readRawResourceAsString(int resId, String charSet) {
		Context context = AngApplication.getContext();
		InputStream inputStream = null;

		try {
			inputStream = context.getResources().openRawResource(resId);
		} catch (Exception e) {
			// ignore
		}

		if (inputStream != null) {
			// Bytes are read one at a time into a growing buffer and decoded with charSet only
			// after the whole stream is read; a read or decoding failure leaves the result empty,
			// and a resource that cannot be opened also gives an empty string.
			ByteArrayBuffer bae = new ByteArrayBuffer(1024);
			String result = "";

			try {
				int by = -1;
				while ((by = inputStream.read()) != -1) {
					bae.append(by);
				}

				result = EncodingUtils.getString(bae.toByteArray(), charSet);
			} catch (UnsupportedEncodingException e) {
			} catch (IOException e) {
			} finally {
				try {
					inputStream.close();
				} catch (IOException e) {
					// ignore
				}
			}

			return result;
		}

		return "";
	}

	public static String getChannelName() {
		return readRawResourceAsString(R.raw.channel, "utf-8");
	}

	public static String getChannelSuffix() {
		String channel = readRawResourceAsString(R.raw.channel, "utf-8");
		// Splits on underscores and returns the second part, so "store_beta" gives "beta" and
		// "store" gives an empty string.
		String[] sl = channel.split("_");
		if (sl.length > 1) {
			return sl[1];
		} else {
			return "";
		}
	}

	public static String getChannelBase() {
		String channel = readRawResourceAsString(R.raw.channel, "utf-8");
		String[] sl = channel.split("_");
		// String.split always returns at least one element, so "store_beta" gives "store" and a
		// channel without underscores comes back whole.
		return sl[0];
	}

	public static String getMacAddress2() {
		WifiManager wm = (WifiManager) AngApplication.getContext()
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wi = wm.getConnectionInfo();
		return wi.getMacAddress();
	}

	public static String getDeviceId2() {
		// Lookup order is the stored id, then ANDROID_ID, then the telephony device id, then a
		// random UUID.
		String deviceId = SharedPrefsUtils.getString3(SPKeys.KES_DEVICE_ID,
				null);

		if (android.text.TextUtils.isEmpty(deviceId)) {
			deviceId = Settings.Secure.getString(AngApplication.getContext()
					.getContentResolver(), Settings.Secure.ANDROID_ID);
			// One fixed ANDROID_ID value is handled like an empty one, which moves the lookup on
			// to the telephony id.
			if ("9774d56d682e549c".equals(deviceId)
					|| android.text.TextUtils.isEmpty(deviceId)) {
				TelephonyManager tm = (TelephonyManager) AngApplication
						.getContext().getSystemService(
								Context.TELEPHONY_SERVICE);
				deviceId = tm.getDeviceId();
				if (android.text.TextUtils.isEmpty(deviceId)) {
					deviceId = UUID.randomUUID().toString();

				}

			}
			// The id is saved here whatever its source, so later calls return the same value, even
			// a random UUID.
			SharedPrefsUtils.saveString(SPKeys.KES_DEVICE_ID, deviceId);
		}
		return deviceId;
	}
}
