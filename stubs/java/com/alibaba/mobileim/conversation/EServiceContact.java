/*
 * Stand-in for the Alibaba OpenIM SDK (com.alibaba.mobileim), which can't be had here: no Maven
 * registry serves it. A plain IM service without a server, written from the app's callers only;
 * the short names (c, h, a, f, g...) are the ones the app calls and are kept as they are.
 */
package com.alibaba.mobileim.conversation;

/**
 * A shop's customer-service account to chat with: the shop's id and its customer-service group.
 */
public class EServiceContact {

	public boolean changeToMainAccount;

	private final String shopId;
	private final int groupId;
	private boolean needByPass;

	public EServiceContact(String shopId, int groupId) {
		this.shopId = shopId;
		this.groupId = groupId;
	}

	public void setNeedByPass(boolean needByPass) {
		this.needByPass = needByPass;
	}
}
