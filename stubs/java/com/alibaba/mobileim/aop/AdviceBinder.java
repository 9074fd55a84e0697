/*
 * Stand-in for the Alibaba OpenIM SDK (com.alibaba.mobileim), which can't be had here: no Maven
 * registry serves it. A plain IM service without a server, written from the app's callers only;
 * the short names (c, h, a, f, g...) are the ones the app calls and are kept as they are.
 */
package com.alibaba.mobileim.aop;

import java.util.EnumMap;
import java.util.Map;

/**
 * Binds the app's advice classes to the places they customise. The bindings are kept for the IM
 * screens, which this stand-in does not have, so no advice is ever made or called.
 */
public class AdviceBinder {

	private static final Map<PointCutEnum, Class<?>> sAdvices = new EnumMap<PointCutEnum, Class<?>>(PointCutEnum.class);

	public static void bindAdvice(PointCutEnum pointCut, Class<?> adviceClass) {
		sAdvices.put(pointCut, adviceClass);
	}
}
