/*
 * A process-wide bridge that emits React Native device events to JavaScript through the stored
 * ReactApplicationContext. Until setReactContext supplies a non-null context, or after it supplies
 * null, every send is dropped with a debug log. sendEvent merges the call UUID into the payload.
 * sendLog wraps a message into a "CallKeepLog" event tagged with the module name and level.
 */
package com.mivilin.callkeep

import android.util.Log
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.WritableMap
import com.facebook.react.modules.core.DeviceEventManagerModule

object CallEventDispatcher {

    /**
     * label is the exact string sent in the "level" field of CallKeepLog events.
     */
    enum class LogLevel(val label: String) {
        Info("INFO"),
        Warn("WARN"),
        Error("ERROR")
    }

    private var reactContext: ReactApplicationContext? = null

    /**
     * When params is given, that same map receives the callUUID key, so the caller's map is
     * modified. A null callUUID leaves the payload as given. eventName must be non-null once a
     * context is set, or the !! throws.
     */
    @JvmStatic
    fun sendEvent(eventName: String?, callUUID: String?, params: WritableMap?) {
        if (reactContext != null) {
            val data = params ?: Arguments.createMap()
            if (callUUID != null) {
                data.putString("callUUID", callUUID)
            }
            reactContext!!.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
                .emit(eventName!!, data)
        } else {
            Log.d("CallBackEventDispatcher", "Tried to sendJSEvent without instantiated react context!")
        }
    }

    @JvmStatic
    fun sendLog(message: String, logLevel: LogLevel) {
        if (reactContext != null) {
            val logData = Arguments.createMap()
            logData.putString("module", "CallKeep")
            logData.putString("level", logLevel.label)
            logData.putString("message", message)
            reactContext!!.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
                .emit("CallKeepLog", logData)
        } else {
            Log.d("CallBackEventDispatcher", "Tried to sendJSEvent without instantiated react context!")
        }
    }

    /**
     * Passing null turns every later send into a logged no-op.
     */
    @JvmStatic
    fun setReactContext(reactContext: ReactApplicationContext?) {
        this.reactContext = reactContext
    }
}
