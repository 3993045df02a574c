/*
 * Builds the app's own native modules for React Native: createNativeModules creates a new instance
 * of each of eleven modules around the given ReactApplicationContext, and createViewManagers
 * contributes nothing.
 */
package app

import com.brilabex.DialerModule
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager
import com.mivilin.gotoconnect.activitystarter.ActivityStarterModule
import com.mivilin.gotoconnect.adjustkeyboard.AndroidKeyboardAdjustModule
import com.mivilin.gotoconnect.defaultphoneapp.RNDefaultPhoneAppModule
import com.mivilin.gotoconnect.deviceinfo.DeviceInfoModule
import com.mivilin.gotoconnect.devoptions.RNDevOptionModule
import com.mivilin.gotoconnect.notificationsettings.OutsideNotificationSettingModule
import com.mivilin.gotoconnect.permissions.RNGoToPermissionModule
import com.mivilin.gotoconnect.versionCheck.RNGotoVersionCheckModule
import com.mivilin.reactnativesound.RNSoundModule
import com.mivilin.rnlocalstorage.SharedPreferences

/**
 * The app's own native modules, those that no library package creates.
 */
class AppPackage : ReactPackage {
    /**
     * Every module shares the one context passed in, and each call builds a new list with new
     * module objects, so callers should not expect the same instances twice.
     */
    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> {
        return listOf(
            ActivityStarterModule(reactContext),
            RNGoToPermissionModule(reactContext),
            RNGotoVersionCheckModule(reactContext),
            OutsideNotificationSettingModule(reactContext),
            DeviceInfoModule(reactContext),
            AndroidKeyboardAdjustModule(reactContext),
            RNDevOptionModule(reactContext),
            RNDefaultPhoneAppModule(reactContext),
            SharedPreferences(reactContext),
            RNSoundModule(reactContext),
            DialerModule(reactContext)
        )
    }

    /**
     * The list is empty because this package registers no native views, only the modules above.
     */
    override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> {
        return emptyList()
    }
}
