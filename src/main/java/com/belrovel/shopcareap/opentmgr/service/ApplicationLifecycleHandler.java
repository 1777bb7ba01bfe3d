/*
 * Tracks whether the app's UI has gone to the background, using a static flag. onTrimMemory with
 * TRIM_MEMORY_UI_HIDDEN sets the flag. onActivityResumed keeps it set for another 1700 ms and then
 * clears it with a delayed Runnable on exitHandler. isIsInBackground reads the flag. The class
 * gets both events only when it is registered as an activity-lifecycle callback and as a component
 * callback.
 */
package com.belrovel.shopcareap.opentmgr.service;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ApplicationLifecycleHandler implements Application.ActivityLifecycleCallbacks,
        ComponentCallbacks2 {

    private static final String TAG = ApplicationLifecycleHandler.class.getSimpleName();

    /**
     * Static, so the flag is shared by every instance of the handler.
     */
    private static boolean isInBackground = false;
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs it, so that thread
     * must have one, such as the main thread.
     */
    Handler exitHandler = new Handler();

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
    }

    @Override
    public void onLowMemory() {
    }

    @Override
    public void onTrimMemory(int level) {
        if (level == TRIM_MEMORY_UI_HIDDEN) {
            Log.d(TAG, "app went to background");
            // Drops any pending reset, so the flag stays true until the next resume.
            exitHandler.removeCallbacksAndMessages(null);
            isInBackground = true;
        }
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        Log.d(TAG, "app went to foreground");
        Log.d(TAG, "Cancel killing processes");
        // For example, a resume at t=0 after going to the background leaves the flag true until
        // t=1700 ms. A second resume before then removes that reset and posts a new one, so the
        // window starts again from the second resume.
        exitHandler.removeCallbacksAndMessages(null);
        if (isInBackground) {
            exitHandler.postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            isInBackground = false;
                        }
                    }, 1700);
        }
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
    }

    public boolean isIsInBackground() {
        return isInBackground;
    }
}
