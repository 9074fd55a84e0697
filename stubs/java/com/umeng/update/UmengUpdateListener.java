/*
 * Stand-in for the Umeng update SDK (com.umeng.update), which can't be had here: no Maven
 * registry serves it. Written from the app's callers only.
 */
package com.umeng.update;

/**
 * Receives the outcome of {@link UmengUpdateAgent#update}. The callers read status 0 as "update
 * available", 1 as "no update" and 3 as "timed out".
 */
public interface UmengUpdateListener {

	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
