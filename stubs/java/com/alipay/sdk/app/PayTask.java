/*
 * Stand-in for the Alipay SDK (com.alipay.sdk.app), which can't be had here: a real payment needs
 * the Alipay app or Alipay's servers, which this sandbox can't reach. Written from the app's
 * callers only.
 */
package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Alipay payment without Alipay: every payment ends as cancelled by the user (status 6001), so
 * nothing is ever paid.
 */
public class PayTask {

	public PayTask(Activity activity) {
	}

	/**
	 * Takes the signed order string and answers in the form
	 * {@code resultStatus={..};memo={..};result={..}}.
	 */
	public String pay(String orderInfo) {
		return "resultStatus={6001};memo={用户取消};result={}";
	}
}
