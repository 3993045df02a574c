/*
 * A React Native module that turns the screen off while something is near the proximity sensor
 * during a call. Registering the listener routes sensor events to onSensorChanged, which acquires
 * a proximity screen-off wake lock when near and releases it when far, but only while the
 * screen-lock flag is enabled; VoiceConnectionService toggles that flag according to the audio
 * route. Unregistering releases the lock at once and detaches the listener. The lock is not
 * reference-counted, so one release undoes any number of acquires.
 */
package com.mivilin.callkeep

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.PowerManager
import android.util.Log
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule

class ProximityManager(
    context: ReactApplicationContext
) : ReactContextBaseJavaModule(context), SensorEventListener {
    override fun getName(): String {
        return REACT_NATIVE_MODULE_NAME
    }
    private val sensorManager: SensorManager
    private val proximitySensor: Sensor?
    private val powerManager: PowerManager
    private var proximityLock: PowerManager.WakeLock
    /**
     * Gates both acquire and release. If it is disabled while the lock is held, the lock stays
     * held until unregistering, or until it is enabled again and a far reading arrives.
     */
    private var proximityScreenLockEnabled = true

    /**
     * The isHeld check avoids redundant acquires. Failures are logged and swallowed, so a sensor
     * callback never throws from here.
     */
    private fun acquireProximityWakeLock() {
        if (!proximityLock.isHeld) {
            try {
                proximityLock.acquire()
            } catch (e: Exception) {
                Log.e(LOG_TAG, "failed to acquire proximity lock. e: ", e)
            }
        }
    }

    /**
     * With wait set, RELEASE_FLAG_WAIT_FOR_NO_PROXIMITY keeps the screen off until the object
     * moves away. Unregistering passes false to release immediately.
     */
    private fun releaseProximityWakeLock(wait: Boolean) {
        if (proximityLock.isHeld) {
            try {
                if (wait) {
                    proximityLock.release(PowerManager.RELEASE_FLAG_WAIT_FOR_NO_PROXIMITY)
                } else {
                    proximityLock.release()
                }
            } catch (e: Exception) {
                Log.e(LOG_TAG, "failed to release proximity lock. e: ", e)
            }
        }
    }

    fun disableProximityScreenLock() {
        proximityScreenLockEnabled = false
    }

    fun enableProximityScreenLock() {
        proximityScreenLockEnabled = true
    }

    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {
        // do nothing.
    }

    /**
     * Near means the reading is below the sensor's maximum range. For a sensor with maximum 5.0, a
     * reading of 0.0 is near and 5.0 is far. The !! relies on the listener being registered only
     * when a sensor exists.
     */
    override fun onSensorChanged(sensorEvent: SensorEvent) {
        val proximityDistance = sensorEvent.values[0]
        val near = proximityDistance < proximitySensor!!.maximumRange
        if (proximityScreenLockEnabled) {
            if (near) {
                acquireProximityWakeLock()
            } else {
                releaseProximityWakeLock(true)
            }
        }
    }

    /**
     * Does nothing on devices without a proximity sensor, and so does unRegisterProximityListener.
     */
    fun registerProximityListener() {
        if (proximitySensor != null) {
            sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL)
        }
    }

    fun unRegisterProximityListener() {
        if (proximitySensor != null) {
            releaseProximityWakeLock(false)
            sensorManager.unregisterListener(this)
        }
    }

    companion object {
        private const val REACT_NATIVE_MODULE_NAME = "RNProximity.RNCallKeep"
        private const val LOG_TAG = "RNCallKeepModule"
    }

    /**
     * Runs after the property initializers above. On a device with no proximity sensor,
     * proximitySensor is left null.
     */
    init {
        sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY)
        powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
        proximityLock = powerManager.newWakeLock(
            PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK,
            "RNCallKeepModule:proximityLock"
        )
        proximityLock.setReferenceCounted(false)
    }
}
