/*
 * Stand-in for the Alibaba OpenIM SDK (com.alibaba.mobileim), which can't be had here: no Maven
 * registry serves it. A plain IM service without a server, written from the app's callers only;
 * the short names (c, h, a, f, g...) are the ones the app calls and are kept as they are.
 */
package com.alibaba.mobileim;

import android.content.Context;
import android.content.Intent;

import com.alibaba.mobileim.contact.a;
import com.alibaba.mobileim.conversation.EServiceContact;
import com.alibaba.mobileim.conversation.YWConversationService;
import com.alibaba.mobileim.login.YWLoginService;

/**
 * The app's handle on the IM service: login, conversations, contacts and the chat screen.
 */
public class YWIMKit {

	private final YWLoginService loginService = new YWLoginService();
	private final YWConversationService conversationService = new YWConversationService();
	private final YWIMCore core = new YWIMCore();

	private boolean enableNotification;

	YWIMKit(Context context, String appKey) {
	}

	public YWLoginService getLoginService() {
		return loginService;
	}

	public YWConversationService getConversationService() {
		return conversationService;
	}

	/** The contact manager, the same one as getIMCore().s(). */
	public a getContactService() {
		return core.s();
	}

	public YWIMCore getIMCore() {
		return core;
	}

	/**
	 * The intent that opens the chat with this customer-service contact. There is no chat screen
	 * here, so it is an empty intent that names no screen.
	 */
	public Intent getChattingActivityIntent(EServiceContact contact) {
		return new Intent();
	}

	/** Kept; no message ever arrives, so no notification is ever shown. */
	public void setEnableNotification(boolean enable) {
		enableNotification = enable;
	}
}
