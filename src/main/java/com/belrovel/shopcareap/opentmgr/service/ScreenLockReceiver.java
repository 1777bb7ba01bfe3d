/*
 * On each broadcast it receives, ends the whole process with System.exit(0) if the keyguard is
 * locked, and otherwise only logs.
 */
package com.belrovel.shopcareap.opentmgr.service;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ScreenLockReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        KeyguardManager kManager = ((KeyguardManager)context.getSystemService(Context.KEYGUARD_SERVICE));
        // isKeyguardLocked also reports true for a lock screen that has no secure lock.
        if (kManager.isKeyguardLocked()) {
            System.out.println("Screen mode >> Locked");
            System.exit(0);
        } else {
            System.out.println("Screen mode >> Unlocked");
        }
    }
}
