/*
 * Reads the stored sound and vibration flags from SimpleKVStore, each defaulting to 1 when unset.
 * NotificationInitSampleHelper treats exactly 1 as on and any other value as off.
 */
package com.solverex.activity.im.openim;

import com.alibaba.wxlib.util.SimpleKVStore;

public class ImSettings {

    private static String soundKey = "need_sound";
    private static String vibrationKey = "need_vibration";

    public static int getSoundSetting() {
        return SimpleKVStore.getIntPrefs(soundKey, 1);
    }

    public static int getVibrationSetting() {
        return SimpleKVStore.getIntPrefs(vibrationKey, 1);
    }
}
