/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk), which can't be had here: no registry
 * reachable here serves this old package, and paying needs the WeChat app. Written from the
 * app's callers only.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * The app's handle on WeChat, made by {@link WXAPIFactory}.
 */
public interface IWXAPI {

	boolean registerApp(String appId);

	boolean isWXAppInstalled();

	boolean isWXAppSupportAPI();

	/** Sends a request to WeChat; false when it could not be sent. */
	boolean sendReq(BaseReq req);

	/**
	 * Hands the request or response that WeChat delivered in this intent to the handler; false
	 * when the intent did not come from WeChat.
	 */
	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
