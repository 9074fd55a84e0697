/*
 * Stand-in for the Alibaba OpenIM SDK (com.alibaba.mobileim), which can't be had here: no Maven
 * registry serves it. A plain IM service without a server, written from the app's callers only;
 * the short names (c, h, a, f, g...) are the ones the app calls and are kept as they are.
 */
package com.alibaba.mobileim.conversation;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.mobileim.channel.event.IWxCallback;

/**
 * Sends messages in a conversation. With no server to refuse them, every message is sent; the
 * result reaches the callback on the main thread, after the call has returned.
 */
public class YWMessageSender {

	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	YWMessageSender() {
	}

	/** Sends the message; nothing here waits, so the timeout is not needed. */
	public void a(YWMessage message, long timeout, final IWxCallback callback) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				callback.onSuccess();
			}
		});
	}
}
