/*
 * Wraps the system vibrator service. The constructor throws when the service lookup returns null.
 * Each method forwards to a vibrate overload, and the pattern and effect variants log any
 * exception before rethrowing it.
 */
package io.belrovel.android.ndualauth.nowirecore.nsensor

import android.content.Context
import android.media.AudioAttributes
import android.os.VibrationEffect
import android.os.Vibrator

import io.belrovel.android.ndualauth.nowirecore.nlog.loge

class hjVibrator(val mContext: Context) {
    private var mVibrator: Vibrator? = mContext.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator?

    enum class Proximity {
        Near,
        Far
    }

    init {
        if (mVibrator == null) {
            throw Exception("No Vibrator Sensor!")
        }
    }

    fun vibrate(duration: Long) {
        mVibrator?.vibrate(duration)
    }

    /**
     * In Android's API, repeat is the index in patterns to loop from, or -1 to play once.
     */
    fun vibratePattern(patterns: LongArray, repeat: Int) {
        try {
            mVibrator?.vibrate(patterns, repeat)
        } catch (e: Exception) {
            loge(e)
            // The exception is rethrown after logging, so callers still see the failure.
            throw e
        }
    }

    fun vibrate(vibe: VibrationEffect, attributes: AudioAttributes) {
        try {
            mVibrator?.vibrate(vibe, attributes)
        } catch (e: Exception) {
            loge(e)
            throw e
        }
    }
}
