/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk), which can't be had here: no registry
 * reachable here serves this old package, and paying needs the WeChat app. Written from the
 * app's callers only.
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * Receives what {@link IWXAPI#handleIntent} finds in an intent from WeChat.
 */
public interface IWXAPIEventHandler {

	void onReq(BaseReq req);

	void onResp(BaseResp resp);
}
