/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk), which can't be had here: no registry
 * reachable here serves this old package, and paying needs the WeChat app. Written from the
 * app's callers only.
 */
package com.tencent.mm.sdk.modelbase;

/**
 * A request the app sends to WeChat.
 */
public abstract class BaseReq {
}
