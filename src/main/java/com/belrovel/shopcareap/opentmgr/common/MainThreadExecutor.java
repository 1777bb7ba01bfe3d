/*
 * Posts each Runnable to a Handler on the main looper, so it runs later on the UI thread, in
 * posting order.
 */
package com.belrovel.shopcareap.opentmgr.common;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/**
 * Runs each task on the main looper.
 */
public class MainThreadExecutor implements Executor {

    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void execute(Runnable command) {
        handler.post(command);
    }
}
