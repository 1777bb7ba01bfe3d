/*
 * Reports the device proximity sensor as a two-state Near or Far signal. The constructor looks up
 * the default proximity sensor and throws when there is none. start stores one callback and
 * registers a shared listener, and every later reading is mapped to Near when it equals 0 and to
 * Far otherwise. stop clears the callback and unregisters the listener, and start calls stop first
 * when a callback is already set.
 */
package io.belrovel.android.ndualauth.nowirecore.nsensor

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager

import io.belrovel.android.ndualauth.nowirecore.nlog.log

class hjProximity(val mContext: Context) {
    private val mSensorManager: SensorManager = mContext.getSystemService(Context.SENSOR_SERVICE) as SensorManager
    private var mChangedProximity: ((Proximity) -> Unit)? = null
    private val mListener: SensorEventListener = object : SensorEventListener {
        override fun onSensorChanged(event: SensorEvent) {
            // Readings from sensors other than the proximity type are ignored.
            if (event.sensor.type == Sensor.TYPE_PROXIMITY) {
                log("proximity value: ${event.values[0]}")
                // A reading of 0 means something is close to the sensor
                if (event.values[0] == 0f) {
                    mChangedProximity?.invoke(Proximity.Near)
                } else {
                    mChangedProximity?.invoke(Proximity.Far)
                }
            }
        }
        override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) { }
    }
    /**
     * Nullable in type, but after init succeeds it is never null.
     */
    private val mProximitySensor: Sensor?

    enum class Proximity {
        Near,
        Far
    }

    init {
        mProximitySensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY)
        if (mProximitySensor == null) {
            // Callers must handle this exception when constructing on devices without the sensor.
            throw Exception("No Proximity Sensor!")
        }
    }

    fun start(onChangedProximity: (Proximity) -> Unit) {
        if (mChangedProximity != null) {
            // Unregisters the current listener before registering again, so only the new callback
            // receives events.
            stop()
        }
        mChangedProximity = onChangedProximity
        mSensorManager.registerListener(mListener, mProximitySensor, SensorManager.SENSOR_DELAY_NORMAL)
    }

    fun stop() {
        // The callback is cleared first, so any late reading that still arrives invokes nothing.
        mChangedProximity = null
        mSensorManager.unregisterListener(mListener)
    }
}
