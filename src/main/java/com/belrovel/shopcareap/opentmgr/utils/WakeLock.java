/*
 * Keeps one partial wake lock in a static field shared by all callers. Acquiring while one is held
 * does nothing, and releasing clears the field so the next acquire makes a fresh lock.
 */
package com.belrovel.shopcareap.opentmgr.utils;

import android.content.Context;
import android.os.PowerManager;

/**
 * Keeps the CPU awake (partial wake lock) between acquireCpuWakeLock and releaseCpuLock.
 */
public class WakeLock {

    private static PowerManager.WakeLock sCpuWakeLock;

    public static void acquireCpuWakeLock(Context context) {
        if (sCpuWakeLock != null) {
            return;
        }
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        sCpuWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "opentmgr:cpu");
        sCpuWakeLock.acquire();
    }

    public static void releaseCpuLock() {
        if (sCpuWakeLock != null) {
            sCpuWakeLock.release();
            sCpuWakeLock = null;
        }
    }
}
