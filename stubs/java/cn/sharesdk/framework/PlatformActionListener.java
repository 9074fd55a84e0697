/*
 * Stand-in for the ShareSDK library (cn.sharesdk.framework), which can't be had here. Written from
 * the app's callers only.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

/**
 * The outcome of a share on a platform.
 */
public interface PlatformActionListener {
	void onComplete(Platform platform, int action, HashMap<String, Object> res);

	void onError(Platform platform, int action, Throwable t);

	void onCancel(Platform platform, int action);
}
