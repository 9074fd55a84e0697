/*
 * Stand-in for the Alibaba OpenIM SDK (com.alibaba.mobileim), which can't be had here: no Maven
 * registry serves it. A plain IM service without a server, written from the app's callers only;
 * the short names (c, h, a, f, g...) are the ones the app calls and are kept as they are.
 */
package com.alibaba.mobileim.login;

/**
 * Told when the IM connection drops and comes back.
 */
public interface IYWConnectionListener {

	void onReConnecting();

	void onReConnected();

	void onDisconnect(int code, String info);
}
