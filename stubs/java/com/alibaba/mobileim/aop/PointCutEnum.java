/*
 * Stand-in for the Alibaba OpenIM SDK (com.alibaba.mobileim), which can't be had here: no Maven
 * registry serves it. A plain IM service without a server, written from the app's callers only;
 * the short names (c, h, a, f, g...) are the ones the app calls and are kept as they are.
 */
package com.alibaba.mobileim.aop;

/**
 * The places an advice can be bound to: the chat screen's look, its operations, and
 * notifications.
 */
public enum PointCutEnum {
	CHATTING_FRAGMENT_UI_POINTCUT,
	CHATTING_FRAGMENT_OPERATION_POINTCUT,
	NOTIFICATION_POINTCUT
}
