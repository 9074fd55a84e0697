/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk), which can't be had here: no registry
 * reachable here serves this old package, and paying needs the WeChat app. Written from the
 * app's callers only.
 */
package com.tencent.mm.sdk.modelbase;

/**
 * WeChat's answer to a request. errCode 0 is success and -2 is "cancelled by the user"; getType
 * tells which kind of request it answers (see ConstantsAPI).
 */
public abstract class BaseResp {

	public int errCode;

	public abstract int getType();
}
