/*
 * Stand-in for the Alibaba OpenIM SDK (com.alibaba.mobileim), which can't be had here: no Maven
 * registry serves it. A plain IM service without a server, written from the app's callers only;
 * the short names (c, h, a, f, g...) are the ones the app calls and are kept as they are.
 */
package com.alibaba.mobileim;

import com.alibaba.mobileim.contact.a;
import com.alibaba.mobileim.login.IYWConnectionListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The IM core: the contact manager and the connection listeners. There is no connection to lose,
 * so the listeners are kept but never called.
 */
public class YWIMCore {

	private final a contactManager = new a();
	private final List<IYWConnectionListener> connectionListeners = new ArrayList<IYWConnectionListener>();

	YWIMCore() {
	}

	/** The contact manager. */
	public a s() {
		return contactManager;
	}

	/** Adds a connection listener. */
	public void a(IYWConnectionListener listener) {
		connectionListeners.add(listener);
	}
}
