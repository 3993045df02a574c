/*
 * Bridges JS call control to Android Telecom for one self-managed phone account. Construction
 * stores the application context in the companion, points CallEventDispatcher at the React context
 * and registers the account, so getPhoneAccountHandle works only once a module has been created.
 * Incoming and outgoing calls go to TelecomManager with extras built by callExtras. Answer, hold,
 * conference, split and end look the call up by UUID in VoiceConnectionService, and the audio
 * route list goes to SoundsManager.
 */
package com.mivilin.callkeep

import android.content.ComponentName
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.telecom.DisconnectCause
import android.telecom.PhoneAccount
import android.telecom.PhoneAccountHandle
import android.telecom.TelecomManager
import android.telephony.TelephonyManager
import app.calldetection.CallDetectionManager
import app.sound.SoundsManager
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableArray

/**
 * The "RNCallKeep" module: it hands the React context to CallEventDispatcher, so call events reach
 * JS, registers the app's self-managed PhoneAccount and hands JS's calls to Telecom and to
 * VoiceConnectionService.
 */
class RNCallKeepModule(
    reactContext: ReactApplicationContext,
    proximityManager: ProximityManager,
    private val soundsManager: SoundsManager,
    callDetectionManager: CallDetectionManager,
    telephonyManager: TelephonyManager?,
    hasTelecomService: Boolean
) : ReactContextBaseJavaModule(reactContext) {

    /**
     * Order matters here: appContext must be set before registration, because
     * getPhoneAccountHandle dereferences it with !! and would throw. telecomManager can be used
     * here although it is declared below, since it is a getter with no backing field.
     */
    init {
        appContext = reactContext.applicationContext
        CallEventDispatcher.setReactContext(reactContext)
        // The account label is the application's label as the package manager loads it.
        val label = reactContext.applicationInfo.loadLabel(reactContext.packageManager)
        // Registering again on each module creation uses the same handle, so Telecom updates the
        // existing account rather than adding another. CAPABILITY_SELF_MANAGED makes the app
        // responsible for its own call UI.
        telecomManager.registerPhoneAccount(
            PhoneAccount.builder(getPhoneAccountHandle(), label).setCapabilities(PhoneAccount.CAPABILITY_SELF_MANAGED).build()
        )
    }

    /**
     * The system service is fetched on each access, and the !! throws if the context returns no
     * TelecomManager.
     */
    private val telecomManager: TelecomManager
        get() = reactApplicationContext.getSystemService(TelecomManager::class.java)!!

    override fun getName(): String {
        return REACT_NATIVE_MODULE_NAME
    }

    /** The extras VoiceConnectionService and CallConnection read from a call request. */
    private fun callExtras(callUUID: String?, callerName: String?, routes: ReadableArray?): Bundle {
        // The key strings must match the keys VoiceConnectionService and CallConnection read. A
        // null UUID or caller name is stored as a null value, not left out.
        val extras = Bundle()
        extras.putString("callUUID", callUUID)
        extras.putString("EXTRA_CALLER_NAME", callerName)
        extras.putBoolean("EXTRA_IS_REGISTERED_WITH_TELECOM_SERVICE", true)
        // The routes become an ArrayList, which is Serializable. A null routes array maps the key
        // to null.
        extras.putSerializable("EXTRA_OVERRIDE_AUDIO_ROUTES_PRIORITY_LIST", routes?.toArrayList())
        return extras
    }

    @ReactMethod
    fun displayIncomingCall(callUUID: String?, callerName: String?, routes: ReadableArray?) {
        // Telecom then asks the account's ConnectionService for an incoming connection carrying
        // this bundle as its extras.
        telecomManager.addNewIncomingCall(getPhoneAccountHandle(), callExtras(callUUID, callerName, routes))
    }

    @ReactMethod
    fun startCall(callUUID: String?, number: String, callerName: String?) {
        // For outgoing calls the call extras are nested under EXTRA_OUTGOING_CALL_EXTRAS, and no
        // route list is passed.
        val extras = Bundle()
        extras.putParcelable(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE, getPhoneAccountHandle())
        extras.putBundle(TelecomManager.EXTRA_OUTGOING_CALL_EXTRAS, callExtras(callUUID, callerName, null))
        // The number becomes a tel URI, so "555" gives tel:555.
        telecomManager.placeCall(Uri.fromParts(PhoneAccount.SCHEME_TEL, number, null), extras)
    }

    @ReactMethod
    fun answerIncomingCall(callUUID: String) {
        // An unknown UUID does nothing. The connection's onAnswer is called directly instead of
        // going through Telecom.
        VoiceConnectionService.getConnection(callUUID)?.onAnswer()
    }

    @ReactMethod
    fun endCall(callUUID: String, removeAudioFocus: Boolean) {
        // Ending is always reported with a LOCAL disconnect cause, and the choice of dropping
        // audio focus is passed on with the sounds manager.
        VoiceConnectionService.endConnection(callUUID, DisconnectCause(DisconnectCause.LOCAL), soundsManager, removeAudioFocus)
    }

    @ReactMethod
    fun setOnHold(callUUID: String, hold: Boolean) {
        // An unknown UUID is ignored.
        val connection = VoiceConnectionService.getConnection(callUUID) ?: return
        if (hold) connection.hold() else connection.onUnhold()
    }

    @ReactMethod
    fun conferenceCalls(callUUID1: String, callUUID2: String) {
        VoiceConnectionService.conferenceCalls(callUUID1, callUUID2)
    }

    @ReactMethod
    fun splitCall(callUUID: String) {
        // splitCall and endConference also pass a LOCAL disconnect cause.
        VoiceConnectionService.splitConnection(callUUID, DisconnectCause(DisconnectCause.LOCAL))
    }

    @ReactMethod
    fun endConference(callUUID: String) {
        VoiceConnectionService.endConference(callUUID, DisconnectCause(DisconnectCause.LOCAL))
    }

    @ReactMethod
    fun setVoip(voip: Boolean) {
        VoiceConnectionService.setVoip(voip)
    }

    @ReactMethod
    fun setRouteTypes(routes: ReadableArray?) {
        soundsManager.setRouteTypes(routes)
    }

    @ReactMethod
    fun getCalls(promise: Promise) {
        // Resolves with one map per connection VoiceConnectionService holds, in its map's
        // iteration order. With no connections it resolves with an empty array.
        val calls = Arguments.createArray()
        for (connection in VoiceConnectionService.getConnections().values) {
            calls.pushMap(connection.toReadableMap())
        }
        promise.resolve(calls)
    }

    companion object {
        /**
         * This name is both the JS module name and the PhoneAccountHandle id, so every module
         * instance registers and addresses the same account.
         */
        private const val REACT_NATIVE_MODULE_NAME = "RNCallKeep"
        /**
         * It is static so getPhoneAccountHandle can run without a module reference, and it stays
         * null until the first module is constructed.
         */
        private var appContext: Context? = null

        /**
         * The handle of the app's self-managed account, served by VoiceConnectionService.
         */
        fun getPhoneAccountHandle(): PhoneAccountHandle {
            // This throws NullPointerException if no RNCallKeepModule has been constructed in this
            // process yet.
            val componentName = ComponentName(appContext!!, VoiceConnectionService::class.java)
            return PhoneAccountHandle(componentName, REACT_NATIVE_MODULE_NAME)
        }
    }
}
