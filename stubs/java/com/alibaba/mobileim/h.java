/*
 * Stand-in for the Alibaba OpenIM SDK (com.alibaba.mobileim), which can't be had here: no Maven
 * registry serves it. A plain IM service without a server, written from the app's callers only;
 * the short names (c, h, a, f, g...) are the ones the app calls and are kept as they are.
 */
package com.alibaba.mobileim;

/**
 * The account to log in with, made by a(userId, password).
 */
public class h {

	final String userId;
	final String password;

	private h(String userId, String password) {
		this.userId = userId;
		this.password = password;
	}

	public static h a(String userId, String password) {
		return new h(userId, password);
	}
}
