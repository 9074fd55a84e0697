/*
 * Stand-in for the Alibaba OpenIM SDK (com.alibaba.mobileim), which can't be had here: no Maven
 * registry serves it. A plain IM service without a server, written from the app's callers only;
 * the short names (c, h, a, f, g...) are the ones the app calls and are kept as they are.
 */
package com.alibaba.mobileim.aop.custom;

import android.content.Intent;

import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.a;

/**
 * Advice that customises new-message notifications: quiet, vibration and sound, text, target,
 * app name, icon and sound file.
 */
public abstract class IMNotification {

	public IMNotification(Pointcut pointcut) {
	}

	public abstract boolean needQuiet(a conversation, YWMessage message);

	public abstract boolean needVibrator(a conversation, YWMessage message);

	public abstract boolean needSound(a conversation, YWMessage message);

	public abstract String getNotificationTips(a conversation, YWMessage message, int unreadCount);

	public abstract Intent getCustomNotificationIntent(a conversation, YWMessage message, int unreadCount);

	public abstract String getAppName();

	public abstract int getNotificationIconResID();

	public abstract int getNotificationSoundResId();
}
