/*
 * Stand-in for the Umeng update SDK (com.umeng.update), which can't be had here: no Maven
 * registry serves it. Written from the app's callers only.
 */
package com.umeng.update;

/**
 * Told which button of the update dialog was pressed.
 */
public interface UmengDialogButtonListener {

	void onClick(int status);
}
