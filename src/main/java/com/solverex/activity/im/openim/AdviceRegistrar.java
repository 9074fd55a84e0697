/*
 * Binds this package's chat-page UI, chat-page operation and notification customisation classes to
 * their AdviceBinder pointcuts, one class per pointcut; ImInitializer calls bindAdvices before
 * NotificationInitSampleHelper.init.
 */
package com.solverex.activity.im.openim;

import com.alibaba.mobileim.aop.AdviceBinder;
import com.alibaba.mobileim.aop.PointCutEnum;

public class AdviceRegistrar {

	private static String TAG = AdviceRegistrar.class.getSimpleName();
	/**
	 * 通过AdviceBinder绑定UI、操作和通知的定制类
	 */
	public static void bindAdvices() {
		//示例：如果要定制UI，实现IMChattingPageUI 
		AdviceBinder.bindAdvice(PointCutEnum.CHATTING_FRAGMENT_UI_POINTCUT, ChattingUICustomSample.class);
		//示例：如果要做一些操作定制，实现IMChattingPageOperateion
		AdviceBinder.bindAdvice(PointCutEnum.CHATTING_FRAGMENT_OPERATION_POINTCUT, ChattingOperationCustomSample.class);
		//下面是和通知相关的Advice
		AdviceBinder.bindAdvice(PointCutEnum.NOTIFICATION_POINTCUT, NotificationInitSampleHelper.class);
	}
}
