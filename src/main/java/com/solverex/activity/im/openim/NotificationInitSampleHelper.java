/*
 * Controls new-message notifications for the IM kit. Quiet, vibration and sound flags are held in
 * static fields and returned by needQuiet, needVibrator and needSound for every conversation and
 * message alike. init enables notifications and copies the stored sound and vibration settings
 * into those fields, but only when the kit instance already exists. Because the flags are static,
 * a setter called on any instance changes the answer for all instances.
 */
package com.solverex.activity.im.openim;

import android.content.Intent;

import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.custom.IMNotification;
import com.alibaba.mobileim.conversation.YWMessage;
import com.solverex.R;
import com.solverex.app.AngApplication;

/**
 * 个性化示例：系统的一些功能定制，包括通知的相关设置
 */
public class NotificationInitSampleHelper extends IMNotification {
	
	/**
	 * The flags are static, so they are shared by every instance and by the static init. Quiet
	 * starts off and is changed only by setNeedQuiet.
	 */
	private static boolean mNeedQuiet = false;
	
	private static boolean mNeedVibrator = true;
	
	private static boolean mNeedSound = true;

	public NotificationInitSampleHelper(Pointcut pointcut) {
		super(pointcut);
	}

    /**
     * 开启通知，并读取声音和震动设置
     */
    public static void init() {
        YWIMKit imKit = AngApplication.mIMKit;
        // With no kit yet, init does nothing and the flags keep their defaults: quiet off,
        // vibration and sound on.
        if(imKit != null) {
            imKit.setEnableNotification(true);
            // Any stored value other than 1, for example 0 or 2, turns the flag off.
            mNeedSound = (ImSettings.getSoundSetting() == 1)?true:false;
            mNeedVibrator = (ImSettings.getVibrationSetting() == 1)?true:false;
        }
    }
    
    /**
     * 设置是否需要免打扰
     */
    public void setNeedQuiet(boolean needQuiet) {
    	this.mNeedQuiet = needQuiet;
    }

    
    /**
     * 获取是否需要免打扰
     */
    @Override
    public boolean needQuiet(com.alibaba.mobileim.conversation.a conversation, YWMessage message) {
        // Conversation and message are ignored, so the quiet setting applies to all chats at once.
        return mNeedQuiet;
    }

    /**
     * 设置接收消息时是否需要震动
     */
    public void setNeedVibrator(boolean needVibrator) {
    	this.mNeedVibrator = needVibrator;
    }
    
    /**
     * 获取是否需要震动
     */
    @Override
    public boolean needVibrator(com.alibaba.mobileim.conversation.a conversation, YWMessage message) {
        return mNeedVibrator;
    }

    /**
     * 设置接收消息时是否需要提示音
     */
    public void setNeedSound(boolean needSound) {
    	this.mNeedSound = needSound;
    }
    
    /**
     * 获取是否需要声音提示
     */
    @Override
    public boolean needSound(com.alibaba.mobileim.conversation.a conversation, YWMessage message) {
    	return mNeedSound;
    }

    /**
     * 获取新消息通知的说明文本内容
     */
    @Override
    public String getNotificationTips(com.alibaba.mobileim.conversation.a conversation, YWMessage message, int unreadCount) {
        return null;
    }

    /**
     * 获取点击新消息通知栏所需要跳转的Intent
     */
    @Override
    public Intent getCustomNotificationIntent(com.alibaba.mobileim.conversation.a conversation, YWMessage message, int unreadCount) {
        return null;
    }

    /**
     * 获取App的名称
     */
    @Override
    public String getAppName() {
    	return AngApplication.getContext().getString(R.string.app_name);
    }

    /**
     * 获取通知栏Icon的resid
     */
    @Override
    public int getNotificationIconResID() {
    	return R.drawable.ic_launcher;
    }
    
    /**
     * 返回自定义消息通知的声音文件id，这里返回0
     */
    @Override
    public int getNotificationSoundResId() {
        return 0;
    }
}
