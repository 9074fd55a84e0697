/*
 * Stand-in for the Alibaba OpenIM SDK (com.alibaba.mobileim), which can't be had here: no Maven
 * registry serves it. A plain IM service without a server, written from the app's callers only;
 * the short names (c, h, a, f, g...) are the ones the app calls and are kept as they are.
 */
package com.alibaba.mobileim.login;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.h;

/**
 * Logs the account in and out. With no server to refuse it, every login and logout succeeds; the
 * result reaches the callback on the main thread, after the call has returned, as a reply would.
 */
public class YWLoginService {

	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public YWLoginService() {
	}

	public void login(h account, IWxCallback callback) {
		succeed(callback);
	}

	public void logout(IWxCallback callback) {
		succeed(callback);
	}

	private void succeed(final IWxCallback callback) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				callback.onSuccess();
			}
		});
	}
}
