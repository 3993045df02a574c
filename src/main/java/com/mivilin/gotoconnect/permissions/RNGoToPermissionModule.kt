/*
 * Opens the MIUI security center's permission editor for this app from React Native, and reports
 * whether such an editor can be resolved. One Intent is built in init, with the package name as an
 * extra and as a package: URI. Each call then points it at an activity class in
 * com.miui.securitycenter. isMIUIIntentAvailable resolves a boolean. openMIUIPermissionScreen
 * tries the two class names in order and resolves null, or rejects with an error code.
 */
package com.mivilin.gotoconnect.permissions

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import java.util.Arrays
import java.util.logging.Level
import java.util.logging.Logger

class RNGoToPermissionModule(private val reactContext: ReactApplicationContext):
    ReactContextBaseJavaModule(reactContext) {

    /**
     * Shared by every call: setupXiaomiIntent changes its component in place, so the last class
     * set stays on it until the next call sets another.
     */
    private val intent = Intent("miui.intent.action.APP_PERM_EDITOR")
    private val logger: Logger = Logger.getLogger("XiaomiPermission")

    /**
     * Order matters: index 0 is tried first and index 1 only as the fallback.
     */
    private val XIAOMI_OTHER_SETTINGS_ACTIVITY = arrayOf(
        "com.miui.permcenter.permissions.PermissionsEditorActivity",
        "com.miui.permcenter.permissions.AppPermissionsEditorActivity",
    )
    private val ERROR_ACTIVITY_NOT_FOUND = "ACTIVITY_NOT_FOUND"


    private val ERROR_UNKNOWN = "UNKNOWN"


    init {
        intent.putExtra("extra_pkgname", reactContext.packageName)
        // NEW_TASK is needed because startActivity is called on the application context, not on an
        // Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.data = Uri.fromParts("package", reactContext.packageName, null)
        logger.finer("init RNGoToPermissionModule")
    }

    companion object {
        private const val REACT_NATIVE_MODULE_NAME = "RNGoToPermissions"

        /**
         * True only for a non-null intent that at least one activity matches under
         * MATCH_DEFAULT_ONLY; an empty query result gives false.
         */
        private fun hasActivity(intent: Intent?, context: Context): Boolean {
            return intent != null && context.packageManager
                .queryIntentActivities(
                    intent,
                    PackageManager.MATCH_DEFAULT_ONLY
                ).size > 0
        }
    }

    private fun setupXiaomiIntent(className: String): Intent {
        return intent.setClassName(
            "com.miui.securitycenter",
            className
        )
    }

    override fun getName(): String {
        return REACT_NATIVE_MODULE_NAME
    }

    @ReactMethod
    fun isMIUIIntentAvailable(promise: Promise) {
        // anyMatch stops at the first hit, so if index 0 resolves, index 1 is never set on the
        // intent or queried.
        promise.resolve(Arrays.stream(XIAOMI_OTHER_SETTINGS_ACTIVITY)
            .map(this::setupXiaomiIntent).anyMatch { hasActivity(it, reactContext) })
    }

    @ReactMethod
    fun openMIUIPermissionScreen(promise: Promise) {
        try {
            try {
                reactContext.startActivity(
                    setupXiaomiIntent(
                        XIAOMI_OTHER_SETTINGS_ACTIVITY[0]
                    )
                )
            } catch (other: ActivityNotFoundException) {
                // Falls through to the second class name instead of failing.
                logger.log(Level.SEVERE, XIAOMI_OTHER_SETTINGS_ACTIVITY[0] + " is not found")
                try {
                    reactContext.startActivity(
                        setupXiaomiIntent(
                            XIAOMI_OTHER_SETTINGS_ACTIVITY[1]
                        )
                    )
                } catch (other: ActivityNotFoundException) {
                    logger.log(Level.SEVERE, XIAOMI_OTHER_SETTINGS_ACTIVITY[1] + " is not found")
                    // Reached only when both class names fail; the rejection carries the second
                    // exception.
                    promise.reject(ERROR_ACTIVITY_NOT_FOUND, other)
                    return
                }
            }
        } catch (other: Exception) {
            // Any other exception from either start attempt ends here with the UNKNOWN code.
            logger.log(Level.SEVERE, "Unknown error", other)
            promise.reject(ERROR_UNKNOWN, other)
            return
        }

        // Reached only when one of the two starts returned normally.
        promise.resolve(null)
    }

}
