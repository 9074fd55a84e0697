/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk), which can't be had here: no registry
 * reachable here serves this old package, and paying needs the WeChat app. Written from the
 * app's callers only.
 */
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * A payment request, filled from the order the app's server prepared.
 */
public class PayReq extends BaseReq {

	public String appId;
	public String partnerId;
	public String prepayId;
	public String packageValue;
	public String nonceStr;
	public String timeStamp;
	public String sign;
}
