/*
 * Registers three React Native native modules and builds the objects they share. One
 * ProximityManager goes to both VoiceConnectionService.init and RNCallKeepModule. One
 * SoundsManager, built on a CallDetectionManager, is handed to both the call module and the audio
 * module. Whether telecom is used is worked out once here and passed to both of them.
 */
package com.mivilin.callkeep

import android.telephony.TelephonyManager
import app.calldetection.CallDetectionManager
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager
import com.mivilin.callkeep.audioManagement.RNAudioModule
import com.mivilin.callkeep.devicePhoneCall.RNDevicePhoneCall
import com.mivilin.rnlocalstorage.SharedPreferences
import app.sound.SoundsManager
import telephony.TelephonyChecker

class CallKeepPackage : ReactPackage {
    /**
     * True only when the device reports a phone type other than none and TelephonyChecker does not
     * report telephony as disabled.
     */
    private fun isTelephonyAvailable(tm: TelephonyManager): Boolean {
        return tm.phoneType != TelephonyManager.PHONE_TYPE_NONE && !TelephonyChecker.isTelephonyDisabled(tm)
    }

    override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> {
        return emptyList()
    }

    override fun createNativeModules(reactContext: ReactApplicationContext): MutableList<NativeModule> {
        val proximityManager = ProximityManager(reactContext)
        // VoiceConnectionService is initialised before any module is built, with the same
        // ProximityManager instance that RNCallKeepModule receives below.
        VoiceConnectionService.init(reactContext, proximityManager)

        val callDetectionManager = CallDetectionManager(reactContext)
        val soundsManager = SoundsManager(reactContext, callDetectionManager);
        val rnLocalStorage = SharedPreferences(reactContext)
        val telephonyManager: TelephonyManager? = reactContext.applicationContext.getSystemService(TelephonyManager::class.java)
        var hasTelecomService = false

        // The flag stays false when the stored isWithoutTelecom setting is set, and the telephony
        // check runs only otherwise.
        if(!rnLocalStorage.isWithoutTelecom)
            hasTelecomService = isTelephonyAvailable(telephonyManager!!)

        val modules: MutableList<NativeModule> = mutableListOf()
        modules.add(RNCallKeepModule(reactContext, proximityManager, soundsManager, callDetectionManager, telephonyManager, hasTelecomService))
        modules.add(RNAudioModule(reactContext, soundsManager, hasTelecomService))
        modules.add(RNDevicePhoneCall(reactContext))
        return modules
    }
}
