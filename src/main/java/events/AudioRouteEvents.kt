/*
 * Turns playback and audio route changes into JS device events. Each emit function builds an
 * argument map and passes it to emit, which posts it through RCTDeviceEventEmitter of the last
 * context given to setReactContext.
 */
package events

import android.media.AudioDeviceInfo
import android.util.Log
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.WritableMap
import com.facebook.react.modules.core.DeviceEventManagerModule
import melvaria.AudioDeviceUtils

/**
 * Sends playback and audio route events to JS. Until setReactContext receives a context, events
 * are only logged and dropped.
 */
object AudioRouteEvents {
    /**
     * One reference is shared by every caller, and passing null to setReactContext makes later
     * events be dropped again.
     */
    private var reactContext: ReactApplicationContext? = null

    fun setReactContext(reactContext: ReactApplicationContext?) {
        this.reactContext = reactContext
    }

    fun emitPlaybackState(key: Double, isPlaying: Boolean, isFinished: Boolean) {
        val params = Arguments.createMap()
        // The key is sent as a Double because JS numbers are doubles.
        params.putDouble("key", key)
        params.putBoolean("isPlaying", isPlaying)
        params.putBoolean("isFinished", isFinished)
        emit("onPlaybackStateChanged", params)
    }

    fun emitRouteChanged(route: String) {
        val params = Arguments.createMap()
        params.putString("route", route)
        emit("onAudioRouteChanged", params)
    }

    fun emitAvailableDevices(devices: List<AudioDeviceInfo>) {
        val params = Arguments.createMap()
        // AudioDeviceUtils converts the device list into the array sent under "devices".
        params.putArray("devices", AudioDeviceUtils.toWritableArray(devices))
        emit("onAvailableDevicesChanged", params)
    }

    private fun emit(eventName: String, params: WritableMap) {
        // The field is copied into a local first, because a mutable property cannot be smart-cast.
        // This also keeps a concurrent setReactContext(null) from changing it between the check
        // and the use.
        val context = reactContext
        if (context != null) {
            context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java).emit(eventName, params)
        } else {
            Log.d("AudioRouteEvents", "Tried to send $eventName without instantiated react context!")
        }
    }
}
