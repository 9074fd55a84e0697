/*
 * Stand-in for the Alibaba OpenIM SDK (com.alibaba.mobileim), which can't be had here: no Maven
 * registry serves it. A plain IM service without a server, written from the app's callers only;
 * the short names (c, h, a, f, g...) are the ones the app calls and are kept as they are.
 */
package com.alibaba.mobileim.channel.event;

/**
 * The result of an IM request: success with its results, an error, or progress.
 */
public interface IWxCallback {

	void onSuccess(Object... result);

	void onError(int code, String info);

	void onProgress(int progress);
}
