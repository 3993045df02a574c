package com.mivilin.gotoconnect.versionCheck

import android.os.Looper
import com.facebook.react.bridge.ReadableMap
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.install.model.UpdateAvailability
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testing.TestPromise
import testing.module
import testing.reactContext

@RunWith(RobolectricTestRunner::class)
class RNGotoVersionCheckModuleTest {
    private fun check(m: RNGotoVersionCheckModule): Map<String, Any?> {
        val p = TestPromise()
        m.checkUpdateAvailability(p)
        repeat(100) { if (p.settled == 0) shadowOf(Looper.getMainLooper()).idle() }
        return (p.value as ReadableMap).toHashMap()
    }

    @Test
    fun resolvesTheStoresUpdateInfo() {
        assertEquals(mapOf("UPDATE_INFO_AVAILABILITY" to false, "UPDATE_INFO_VERSION_CODE" to 0.0,
            "UPDATE_INFO_PRIORITY" to 0.0, "UPDATE_INFO_CLIENT_VERSION_STALENESS" to -1.0),
            check(module("RNGotoVersionCheck")))
        try {
            AppUpdateManager.setStoreAnswer(AppUpdateInfo(UpdateAvailability.UPDATE_AVAILABLE, 42, 4, 9))
            assertEquals(mapOf("UPDATE_INFO_AVAILABILITY" to true, "UPDATE_INFO_VERSION_CODE" to 42.0,
                "UPDATE_INFO_PRIORITY" to 4.0, "UPDATE_INFO_CLIENT_VERSION_STALENESS" to 9.0),
                check(RNGotoVersionCheckModule(reactContext())))
        } finally {
            AppUpdateManager.setStoreAnswer(null)
        }
    }
}
