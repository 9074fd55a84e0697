/*
 * Stand-in for the Alibaba OpenIM SDK (com.alibaba.mobileim), which can't be had here: no Maven
 * registry serves it. A plain IM service without a server, written from the app's callers only;
 * the short names (c, h, a, f, g...) are the ones the app calls and are kept as they are.
 */
package com.alibaba.mobileim.contact;

import android.content.Intent;

import com.alibaba.mobileim.lib.model.contact.Contact;

/**
 * Supplies profiles of contacts from other apps: their display info, their profile screen and
 * updates to them.
 */
public interface IYWCrossContactProfileCallback {

	void updateContactInfo(Contact contact);

	Intent onShowProfileActivity(String userId, String appKey);

	IYWContact onFetchContactInfo(String userId, String appKey);
}
