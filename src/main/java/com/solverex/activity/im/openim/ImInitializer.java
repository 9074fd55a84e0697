/*
 * Binds the customisation advices, then loads notification settings, then makes a library call
 * with true.
 */
package com.solverex.activity.im.openim;

import android.app.Application;

public class ImInitializer {

    public static void init(Application app) {
        // 绑定Advice类
        AdviceRegistrar.bindAdvices();
        NotificationInitSampleHelper.init();
        
        com.alibaba.mobileim.c.a(true);
    }
}
