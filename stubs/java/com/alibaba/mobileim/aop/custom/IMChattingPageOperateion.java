/*
 * Stand-in for the Alibaba OpenIM SDK (com.alibaba.mobileim), which can't be had here: no Maven
 * registry serves it. A plain IM service without a server, written from the app's callers only;
 * the short names (c, h, a, f, g...) are the ones the app calls and are kept as they are.
 */
package com.alibaba.mobileim.aop.custom;

import android.support.v4.app.Fragment;

import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.a;

/**
 * Advice that customises what the chat screen does, such as when a link in a message is tapped.
 */
public abstract class IMChattingPageOperateion {

	public IMChattingPageOperateion(Pointcut pointcut) {
	}

	/** True when the advice handled the tap on this link. */
	public abstract boolean onUrlClick(Fragment fragment, YWMessage message, String url, a conversation);
}
