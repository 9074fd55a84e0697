/*
 * Stand-in for the Alibaba OpenIM SDK (com.alibaba.mobileim), which can't be had here: no Maven
 * registry serves it. A plain IM service without a server, written from the app's callers only;
 * the short names (c, h, a, f, g...) are the ones the app calls and are kept as they are.
 */
package com.alibaba.mobileim.conversation;

/**
 * A conversation: its type, and f() to send messages in it.
 */
public class a {

	private final YWConversationType type;
	private final YWMessageSender sender = new YWMessageSender();

	a(YWConversationType type) {
		this.type = type;
	}

	public YWConversationType getConversationType() {
		return type;
	}

	/** The message sender of this conversation. */
	public YWMessageSender f() {
		return sender;
	}
}
