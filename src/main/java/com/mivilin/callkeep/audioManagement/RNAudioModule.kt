/*
 * Exposes audio routing and call sounds to JavaScript as RNAudioModule. Route queries read a bit
 * mask from VoiceConnectionService and test each CallAudioState route bit against it. Route
 * changes are applied to every connection VoiceConnectionService holds, and SoundsManager is asked
 * for the route on held or unregistered connections. Sound methods turn a JavaScript string into a
 * SoundType and pass it to the SoundsManager shared with the call module. initializeSoundsManager
 * hands that manager a callback that emits RINGTONE_LOADED back to JavaScript, and results go back
 * through each method's promise.
 */
package com.mivilin.callkeep.audioManagement

import android.telecom.CallAudioState
import android.telecom.Connection
import android.util.Log
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.WritableArray
import com.facebook.react.bridge.WritableMap
import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter
import com.mivilin.callkeep.CallConnection
import com.mivilin.callkeep.VoiceConnectionService
import app.sound.SoundType
import app.sound.SoundsManager

class RNAudioModule(reactContext: ReactApplicationContext, private val soundsManager: SoundsManager, private val hasTelecomService: Boolean) : ReactContextBaseJavaModule(reactContext) {
    /**
     * Each route is a bit in the availableMelvaRia mask. Matches are pushed in a fixed order:
     * bluetooth, earpiece, wired headset, speaker. The result is a map with the single key
     * "routes", which may hold an empty array.
     */
    private fun getAvailableMelvaRiaDevicesData(): WritableMap {
        val availableRoutes: WritableArray = Arguments.createArray()
        val routesData = Arguments.createMap()

        // With the standard route values (earpiece 1, bluetooth 2, wired headset 4, speaker 8), a
        // mask of 11 yields [2, 1, 8], because bluetooth is tested first.
        if ((VoiceConnectionService.getAudioRouteMask() and CallAudioState.ROUTE_BLUETOOTH) == CallAudioState.ROUTE_BLUETOOTH) {
            availableRoutes.pushInt(CallAudioState.ROUTE_BLUETOOTH)
        }
        if ((VoiceConnectionService.getAudioRouteMask() and CallAudioState.ROUTE_EARPIECE) == CallAudioState.ROUTE_EARPIECE) {
            availableRoutes.pushInt(CallAudioState.ROUTE_EARPIECE)
        }
        if ((VoiceConnectionService.getAudioRouteMask() and CallAudioState.ROUTE_WIRED_HEADSET) == CallAudioState.ROUTE_WIRED_HEADSET) {
            availableRoutes.pushInt(CallAudioState.ROUTE_WIRED_HEADSET)
        }
        if ((VoiceConnectionService.getAudioRouteMask() and CallAudioState.ROUTE_SPEAKER) == CallAudioState.ROUTE_SPEAKER) {
            availableRoutes.pushInt(CallAudioState.ROUTE_SPEAKER)
        }
        routesData.putArray(FIELD_AUDIO_DEVICES, availableRoutes)
        return routesData
    }

    override fun getName(): String {
        return REACT_NATIVE_MODULE_NAME
    }

    /**
     * Passed to SoundsManager.initialize as the ringtone-ready callback, and emits RINGTONE_LOADED
     * to JavaScript listeners with an empty map as payload.
     */
    internal fun onRingToneReady() {
        val payload = Arguments.createMap()
        this.reactApplicationContext.getJSModule<RCTDeviceEventEmitter>(RCTDeviceEventEmitter::class.java).emit(
            RINGTONE_READY_EVENT_NAME,
            payload
        )
    }

    @ReactMethod
    fun getBluetoothDevicesAvailability(promise: Promise) {
        // Uses the same bluetooth bit test as the routes list but resolves a plain boolean.
        if ((VoiceConnectionService.getAudioRouteMask() and CallAudioState.ROUTE_BLUETOOTH) == CallAudioState.ROUTE_BLUETOOTH) {
            promise.resolve(true)
        } else {
            promise.resolve(false)
        }
    }

    @ReactMethod
    fun getAvailableMelvaRia(promise: Promise) {
        promise.resolve(getAvailableMelvaRiaDevicesData())
    }

    @ReactMethod
    fun getAudioRoute(promise: Promise) {
        // Resolves whatever VoiceConnectionService reports as the current route, without testing
        // it against the mask.
        promise.resolve(VoiceConnectionService.getAudioRoute())
    }

    @ReactMethod
    fun changeAudioRoute(newRoute: Int, promise: Promise) {
        val connections = VoiceConnectionService.getConnections()
        // Any overlap between newRoute and the mask passes. Speaker 8 against mask 9 gives 8 and
        // proceeds, while bluetooth 2 against mask 9 gives 0 and rejects with RouteNotFound.
        if ((VoiceConnectionService.getAudioRouteMask() and newRoute) != 0) {
            for (conn: CallConnection in connections.values) {
                // The route-changing flag and the route request are applied to every connection,
                // including those skipped by the check below.
                conn.setRouteChanging(true)
                conn.setAudioRoute(newRoute)

                val state = conn.state
                if (state != Connection.STATE_HOLDING && conn.isRegisteredWithTelecom()) {
                    // non-held connections registered with Telecom are routed by setAudioRoute alone
                    continue
                }

                // Held or unregistered connections also get the route through SoundsManager, and
                // its returned value is stored in VoiceConnectionService, once for each such
                // connection.
                VoiceConnectionService.setAudioRoute(
                    soundsManager.routeAudio(
                        newRoute
                    )
                )
            }
        } else {
            promise.reject("RouteNotFound", "Selected Route Not Found")
            return
        }
        // Resolves the requested route even when there were no connections and nothing changed.
        promise.resolve(newRoute);
    }

    @ReactMethod
    fun initializeSoundsManager(
        types: String,
        silent: Boolean,
        vibrate: Boolean,
        incomingCallsChannelId: String,
        promise: Promise
    ){
        try {
            Log.i(
                LOG_TAG, "types: ${types}\n" +
                        "silent: $silent" +
                        " vibrate: $vibrate" +
                        " incomingCallsChannelId: $incomingCallsChannelId"
            );
            // types is passed on as the raw string, so its parsing belongs to SoundsManager. Any
            // exception from initialize rejects the promise instead of resolving true.
            soundsManager.initialize(
                types = types,
                appSilent = silent,
                appVibrate = vibrate,
                callsChannelId = incomingCallsChannelId,
                onRingToneReady = ::onRingToneReady
            );
            promise.resolve(true);
        }catch (e: Exception){
            promise.reject(e)
        }
    }

    @ReactMethod
    fun stopSound(soundType: String?, promise: Promise) {
        try {
            // A null soundType resolves false without touching SoundsManager. A name that matches
            // no SoundType constant makes valueOf throw IllegalArgumentException, which rejects
            // the promise.
            soundType?.let {
                soundsManager.stop(SoundType.valueOf(it))
                promise.resolve(true)
            }?: run {
                promise.resolve(false)
            }
        }catch (e: Exception){
            promise.reject(e)
        }
    }

    @ReactMethod
    fun playSound(soundType: String?, promise: Promise) {
        try {
            // Handles null and unknown names in the same way as stopSound.
            soundType?.let {
                soundsManager.play(SoundType.valueOf(it));
                promise.resolve(true);
            }?: run {
                promise.resolve(false);
            }
        }catch (e: Exception){
            promise.reject(e)
        }
    }

    @ReactMethod
    fun setSilent(silent: Boolean?, promise: Promise){
        // Resolves the value read back from SoundsManager rather than echoing the argument.
        soundsManager.setAppSilent(silent!!)
        promise.resolve(soundsManager.getAppSilent())
    }

    @ReactMethod
    fun getSilent(promise: Promise){
        promise.resolve(soundsManager.getAppSilent())
    }

    @ReactMethod
    fun setVibrateWhileRinging(vibrate: Boolean?, promise: Promise){
        // Resolves the vibrate setting as SoundsManager reports it after the update.
        soundsManager.setAppVibrate(vibrate!!)
        promise.resolve(soundsManager.getAppVibrate())
    }

    @ReactMethod
    fun getVibrateWhileRinging(promise: Promise){
        promise.resolve(soundsManager.getAppVibrate())
    }

    companion object {
        private const val LOG_TAG: String = "RNAudioModule"
        private const val REACT_NATIVE_MODULE_NAME: String = "RNAudioModule"
        /**
         * Key of the array in the map that getAvailableMelvaRia resolves.
         */
        private const val FIELD_AUDIO_DEVICES: String = "routes"
        /**
         * JavaScript must listen for the string value RINGTONE_LOADED, not the constant's name.
         */
        private const val RINGTONE_READY_EVENT_NAME = "RINGTONE_LOADED"
    }
}
