/*
 * Stand-in for the Alibaba OpenIM SDK (com.alibaba.mobileim), which can't be had here: no Maven
 * registry serves it. A plain IM service without a server, written from the app's callers only;
 * the short names (c, h, a, f, g...) are the ones the app calls and are kept as they are.
 */
package com.alibaba.mobileim.conversation;

/**
 * The conversations of the logged-in account.
 */
public class YWConversationService {

	private final YWConversationCreater creater = new YWConversationCreater();

	public YWConversationService() {
	}

	public YWConversationCreater getConversationCreater() {
		return creater;
	}
}
