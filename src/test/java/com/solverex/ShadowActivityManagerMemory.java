package com.solverex;

import android.app.ActivityManager;
import android.os.Debug;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

/**
 * The host's part: Robolectric answers getProcessMemoryInfo with null, where a device gives one
 * MemoryInfo a pid. ImageLoaderUtils sizes its cache from it when the application starts.
 */
@Implements(ActivityManager.class)
public class ShadowActivityManagerMemory extends ShadowActivityManager {

	@Implementation
	protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
		Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
		for (int i = 0; i < pids.length; i++) {
			infos[i] = new Debug.MemoryInfo();
		}
		return infos;
	}
}
