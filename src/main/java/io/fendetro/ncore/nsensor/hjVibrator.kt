/*
 * Wraps the system Vibrator for one-shot, patterned and effect-with-attributes vibration, and
 * construction throws when the vibrator service is unavailable. The pattern and effect calls log
 * any exception before rethrowing it to the caller.
 */
package io.fendetro.ncore.nsensor

import android.content.Context
import android.media.AudioAttributes
import android.os.VibrationEffect
import android.os.Vibrator

import io.fendetro.ncore.nlog.loge

class hjVibrator(val mContext: Context) {
    enum class Proximity {Near,Far}

    private val mVibrator = mContext.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator?

    init {
        if (mVibrator == null) throw Exception("No Vibrator Sensor!")
    }


    fun vibrate(duration: Long) {
        @Suppress("DEPRECATION")
        mVibrator?.vibrate(duration)
    }

    /**
     * repeat is the index in patterns where repetition restarts, or -1 for no repeat.
     */
    fun vibratePattern(patterns: LongArray, repeat : Int) {
       try{
           @Suppress("DEPRECATION")
           mVibrator?.vibrate(patterns,repeat)
       }catch (e : Exception){
           loge(e)
           throw e
       }
    }

    fun vibrate(vibe : VibrationEffect,attributes: AudioAttributes) {
        try{
            @Suppress("DEPRECATION")
            mVibrator?.vibrate(vibe,attributes)
        }catch (e : Exception){
            loge(e)
            throw e
        }
    }

}
