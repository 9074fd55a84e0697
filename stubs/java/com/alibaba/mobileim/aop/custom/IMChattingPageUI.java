/*
 * Stand-in for the Alibaba OpenIM SDK (com.alibaba.mobileim), which can't be had here: no Maven
 * registry serves it. A plain IM service without a server, written from the app's callers only;
 * the short names (c, h, a, f, g...) are the ones the app calls and are kept as they are.
 */
package com.alibaba.mobileim.aop.custom;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;

import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.a;

/**
 * Advice that customises the look of the chat screen: message bubbles, head pictures, background
 * and title bar.
 */
public abstract class IMChattingPageUI {

	public IMChattingPageUI(Pointcut pointcut) {
	}

	public abstract int getLeftImageMsgBackgroundResId();

	public abstract int getLeftTextMsgBackgroundResId();

	public abstract int getLeftGeoMsgBackgroundResId(a conversation);

	public abstract int getLeftCustomMsgBackgroundResId(a conversation);

	public abstract int getRightImageMsgBackgroundResId();

	public abstract int getRightTextMsgBackgroundResId();

	public abstract int getRightGeoMsgBackgroundResId(a conversation);

	public abstract int getRightCustomMsgBackgroundResId(a conversation);

	public abstract boolean isNeedRoundRectHead();

	public abstract int getRoundRectRadius();

	public abstract boolean needRoundChattingImage();

	public abstract float getRoundRadiusDps();

	public abstract int getChattingBackgroundResId();

	public abstract boolean needHideTitleView(Fragment fragment, a conversation);

	public abstract View getCustomTitleView(Fragment fragment, Context context, LayoutInflater inflater,
			a conversation);

	public abstract boolean onImagePreviewTitleButtonClick(Fragment fragment, YWMessage message);

	public abstract String getImageSavePath(Fragment fragment, YWMessage imageMessage);

	public abstract int getDefaultHeadImageResId();
}
