/*
 * Two device figures: the processors available to the runtime, and total memory read from
 * ActivityManager.MemoryInfo after getMemoryInfo fills it.
 */
package com.melravo.sdk.common;

import android.app.ActivityManager;
import android.content.Context;

public class HardwareInfo {

    public static int getCpuCount() {
        return Runtime.getRuntime().availableProcessors();
    }

    /**
     * Total memory in bytes.
     */
    public static long getTotalRam(Context context) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        return info.totalMem;
    }
}
