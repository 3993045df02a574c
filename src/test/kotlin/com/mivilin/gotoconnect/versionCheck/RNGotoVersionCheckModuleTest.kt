package com.mivilin.gotoconnect.versionCheck

import android.os.Looper
import com.facebook.react.bridge.ReadableMap
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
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
    private fun check(m: RNGotoVersionCheckModule) = TestPromise().also(m::checkUpdateAvailability).let { p ->
        repeat(100) { if (p.settled == 0) shadowOf(Looper.getMainLooper()).idle() }
        listOf("AVAILABILITY", "VERSION_CODE", "PRIORITY", "CLIENT_VERSION_STALENESS")
            .map { (p.value as ReadableMap).toHashMap()["UPDATE_INFO_$it"] }
    }

    @Test
    fun resolvesStoreInfo() {
        assertEquals(listOf(false, 0.0, 0.0, -1.0), check(module("RNGotoVersionCheck")))
        try {
            AppUpdateManager.setStoreAnswer(AppUpdateInfo(2, 42, 4, 9))
            assertEquals(listOf(true, 42.0, 4.0, 9.0), check(RNGotoVersionCheckModule(reactContext())))
        } finally {
            AppUpdateManager.setStoreAnswer(null)
        }
    }
}
