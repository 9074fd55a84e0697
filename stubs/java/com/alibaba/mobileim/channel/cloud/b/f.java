/*
 * Stand-in for the Alibaba OpenIM SDK (com.alibaba.mobileim), which can't be had here: no Maven
 * registry serves it. A plain IM service without a server, written from the app's callers only;
 * the short names (c, h, a, f, g...) are the ones the app calls and are kept as they are.
 */
package com.alibaba.mobileim.channel.cloud.b;

/**
 * One fetched user profile: a is the user id, b the nickname and d the avatar address.
 */
public class f {

	public String a;
	public String b;
	public String d;
}
