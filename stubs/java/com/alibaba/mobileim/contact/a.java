/*
 * Stand-in for the Alibaba OpenIM SDK (com.alibaba.mobileim), which can't be had here: no Maven
 * registry serves it. A plain IM service without a server, written from the app's callers only;
 * the short names (c, h, a, f, g...) are the ones the app calls and are kept as they are.
 */
package com.alibaba.mobileim.contact;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.mobileim.channel.event.IWxCallback;

import java.util.List;

/**
 * The contact manager. The profile callbacks are kept for the IM screens, which this stand-in
 * does not have, so they are never called. There is no profile server: a profile fetch succeeds
 * with no profile found.
 */
public class a {

	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	private IYWContactHeadClickCallback headClickCallback;
	private IYWCrossContactProfileCallback crossProfileCallback;

	public a() {
	}

	/** Sets the head-click callback. */
	public void a(IYWContactHeadClickCallback callback) {
		headClickCallback = callback;
	}

	/** Sets the cross-app profile callback. */
	public void a(IYWCrossContactProfileCallback callback) {
		crossProfileCallback = callback;
	}

	/** Fetches the profiles of these users; the callback gets success with no result. */
	public void a(List<String> userIds, String appKey, final IWxCallback callback) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				callback.onSuccess();
			}
		});
	}

	/** Tells the IM screens that this user's profile changed; there are none to redraw. */
	public void b(String userId, String appKey) {
	}

	/** Called before a chat opens; this stand-in has nothing to do here. */
	public void e() {
	}
}
