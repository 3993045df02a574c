package com.mivilin.callkeep

import android.content.ComponentName
import android.content.Context
import android.telecom.PhoneAccountHandle
import android.telephony.TelephonyManager
import app.calldetection.CallDetectionManager
import app.sound.SoundsManager
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule

/**
 * The "RNCallKeep" module: it hands the React context to CallEventDispatcher, so call events reach
 * JS, and knows the app's PhoneAccountHandle.
 */
class RNCallKeepModule(
    reactContext: ReactApplicationContext,
    proximityManager: ProximityManager,
    soundsManager: SoundsManager,
    callDetectionManager: CallDetectionManager,
    telephonyManager: TelephonyManager?,
    isOperatedSetByHyperGuid: Boolean
) : ReactContextBaseJavaModule(reactContext) {

    init {
        appContext = reactContext.applicationContext
        CallEventDispatcher.setReactContext(reactContext)
    }

    override fun getName(): String {
        return REACT_NATIVE_MODULE_NAME
    }

    companion object {
        private const val REACT_NATIVE_MODULE_NAME = "RNCallKeep"
        private var appContext: Context? = null

        /**
         * The handle of the app's self-managed account, served by VoiceConnectionService.
         */
        fun getPhoneAccountHandle(): PhoneAccountHandle {
            val componentName = ComponentName(appContext!!, VoiceConnectionService::class.java)
            return PhoneAccountHandle(componentName, REACT_NATIVE_MODULE_NAME)
        }
    }
}
