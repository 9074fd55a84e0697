/*
 * Stand-in for the Alibaba OpenIM SDK (com.alibaba.mobileim), which can't be had here: no Maven
 * registry serves it. A plain IM service without a server, written from the app's callers only;
 * the short names (c, h, a, f, g...) are the ones the app calls and are kept as they are.
 */
package com.alibaba.mobileim;

import android.content.Context;

/**
 * The SDK's entry point: a(Context, appKey) sets up the IM kit that b() then returns, and a()
 * returns that kit's core.
 */
public class c {

	private static YWIMKit sKit;

	private static boolean sFlag;

	public static void a(Context context, String appKey) {
		sKit = new YWIMKit(context.getApplicationContext(), appKey);
	}

	/** The kit set up by a(Context, String); null before that. */
	public static YWIMKit b() {
		return sKit;
	}

	/** The core of the kit set up by a(Context, String). */
	public static YWIMCore a() {
		return sKit.getIMCore();
	}

	/** A start-up switch of the SDK; kept, and nothing in this stand-in depends on it. */
	public static void a(boolean flag) {
		sFlag = flag;
	}
}
