/*
 * Wraps the device's default proximity sensor and reports each reading to one callback as Near or
 * Far. Construction throws when no proximity sensor exists. start stores the callback and
 * registers the listener at normal delay, calling stop first if a callback is already set, so only
 * the newest callback receives readings; stop clears the callback and unregisters.
 */
package io.fendetro.ncore.nsensor

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager

import io.fendetro.ncore.nlog.log

class hjProximity(val mContext: Context) {
    enum class Proximity {Near,Far}
    private val mSensorManager = mContext.getSystemService(Context.SENSOR_SERVICE) as SensorManager
    private val mProximitySensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY)

    private var mChangedProximity : ((Proximity)->Unit)? = null

    init {
        if (mProximitySensor==null) throw Exception("No Proximity Sensor!")
    }

    fun start(onChangedProximity:(Proximity)->Unit){
        if(mChangedProximity != null) stop()
        mChangedProximity = onChangedProximity
        mSensorManager.registerListener(mListener , mProximitySensor, SensorManager.SENSOR_DELAY_NORMAL)
    }

    fun stop(){
        mChangedProximity = null
        mSensorManager.unregisterListener(mListener)
    }


    private val mListener = object : SensorEventListener {
        override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {

        }

        override fun onSensorChanged(event: SensorEvent) {

            if(event.sensor.type == Sensor.TYPE_PROXIMITY){
                log("proximity value: ${event.values[0]}")
                // Only a reading of exactly 0 counts as Near; any other value, such as 5.0, maps
                // to Far.
                if(event.values[0] == 0F)
                    // The safe call drops any event that arrives after stop has cleared the
                    // callback.
                    mChangedProximity?.invoke(Proximity.Near)
                else{
                    mChangedProximity?.invoke(Proximity.Far)
                }
            }
        }
    }
}
