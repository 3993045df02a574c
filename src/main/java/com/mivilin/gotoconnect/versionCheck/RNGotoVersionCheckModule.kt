/*
 * Asks Google Play's in-app update API for this app's update status and hands it to JavaScript as
 * a map. The update-info task is requested once, when the module is constructed. Each
 * checkUpdateAvailability call launches a main-thread coroutine that suspends on that same task
 * through getUpdateInfoAsync. The coroutine then copies availability, version code, priority and
 * staleness into a map under the companion's keys. Listeners added to a completed Task get its
 * stored result, so later calls see the first request's outcome.
 */
package com.mivilin.gotoconnect.versionCheck

import android.util.Log
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.model.UpdateAvailability
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class RNGotoVersionCheckModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {

    private val appUpdateManager: AppUpdateManager = AppUpdateManagerFactory.create(reactContext)
    /**
     * Requested once here and never re-requested, so every check reads this one task.
     */
    private val appUpdateInfoTask = appUpdateManager.appUpdateInfo
    /**
     * The SupervisorJob keeps one failed check from cancelling the scope for later ones.
     * Main.immediate starts without re-dispatching when already on the main thread.
     */
    private val gotoVersionCheckScope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    companion object {
        private const val REACT_NATIVE_MODULE_NAME = "RNGotoVersionCheck"
        // Key names the JavaScript side reads from the resolved map.
        private const val UPDATE_INFO_AVAILABILITY = "UPDATE_INFO_AVAILABILITY"
        private const val UPDATE_INFO_VERSION_CODE = "UPDATE_INFO_VERSION_CODE"
        private const val UPDATE_INFO_PRIORITY = "UPDATE_INFO_PRIORITY"
        private const val UPDATE_INFO_CLIENT_VERSION_STALENESS = "UPDATE_INFO_CLIENT_VERSION_STALENESS"
    }

    // Last update info received from the Play Store

    private var appUpdateInfo: AppUpdateInfo? = null


    /**
     * Resumes with the info through the success listener, or with the task's exception through
     * the failure listener. The cached appUpdateInfo field is set after resuming, using the same
     * object that was returned.
     */
    internal suspend fun getUpdateInfoAsync(): AppUpdateInfo = suspendCoroutine { cont ->
        appUpdateInfoTask.addOnSuccessListener { appUpdateInfo: AppUpdateInfo ->
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                // Only logged here; the boolean sent to JavaScript is computed again in
                // checkUpdateAvailability.
                Log.d("RNGotoVersionCheck","Update available")
            } else {
                Log.d("RNGotoVersionCheck","No update available")
            }
            // Only one of the success and failure listeners fires for a task, so the continuation
            // is resumed once.
            cont.resume(appUpdateInfo)
            this@RNGotoVersionCheckModule.appUpdateInfo = appUpdateInfo
        }.addOnFailureListener { exception -> cont.resumeWithException(exception) }
    }

    @ReactMethod
    fun checkUpdateAvailability(promise: Promise) {
        gotoVersionCheckScope.launch {
            try {
                val updateInfo = withContext(Dispatchers.Main) {
                    // Suspends until the task's listener resumes it, or rethrows the task's
                    // failure here.
                    getUpdateInfoAsync()
                }

                val availabilityInfo = Arguments.createMap()
                // True only for UPDATE_AVAILABLE; every other availability state gives false.
                availabilityInfo.putBoolean(UPDATE_INFO_AVAILABILITY, updateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE)
                availabilityInfo.putInt(UPDATE_INFO_VERSION_CODE, updateInfo.availableVersionCode())
                availabilityInfo.putInt(UPDATE_INFO_PRIORITY, updateInfo.updatePriority())
                // clientVersionStalenessDays can be null, and -1 marks that case so the map always
                // holds an int. For example, a null value is stored as -1 and 3 days is stored as
                // 3.
                availabilityInfo.putInt(UPDATE_INFO_CLIENT_VERSION_STALENESS, updateInfo.clientVersionStalenessDays() ?: -1)

                Log.d("RNGotoVersionCheck", availabilityInfo.toString())

                promise.resolve(availabilityInfo)
            } catch (exception: Exception) {
                // Any exception, including a task failure rethrown by resumeWithException, rejects
                // with this string as the error code.
                promise.reject("Error Checking Update Availability", exception)
            }
        }
    }

    override fun getName(): String {
        return REACT_NATIVE_MODULE_NAME
    }
}
