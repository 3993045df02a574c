/*
 * Checks what the version-check module reports from the app-update manager, whose answer or
 * failure is set statically. Each override is reset in finally so it cannot leak into other tests.
 * With no answer set, the module reports no update, zero version code and priority, and a
 * staleness of -1.
 */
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
    /**
     * Idles the main looper until the promise settles, at most 100 times, because the store's
     * answer only arrives through it.
     */
    private fun settle(m: RNGotoVersionCheckModule) = TestPromise().also(m::checkUpdateAvailability).also { p ->
        repeat(100) { if (p.settled == 0) shadowOf(Looper.getMainLooper()).idle() }
    }

    /**
     * Reads the four update fields in a fixed order; numbers come back from the React map as
     * doubles.
     */
    private fun check(m: RNGotoVersionCheckModule) = (settle(m).value as ReadableMap).toHashMap().let { info ->
        listOf("AVAILABILITY", "VERSION_CODE", "PRIORITY", "CLIENT_VERSION_STALENESS").map { info["UPDATE_INFO_$it"] }
    }

    @Test
    fun resolvesStoreInfo() {
        assertEquals(listOf(false, 0.0, 0.0, -1.0), check(module("RNGotoVersionCheck")))
        try {
            // The second to fourth arguments come back as version code, priority and staleness,
            // and the first makes availability true.
            AppUpdateManager.setStoreAnswer(AppUpdateInfo(2, 42, 4, 9))
            assertEquals(listOf(true, 42.0, 4.0, 9.0), check(RNGotoVersionCheckModule(reactContext())))
        } finally {
            AppUpdateManager.setStoreAnswer(null)
        }
    }

    @Test
    fun rejectsWhenTheStoreFails() {
        try {
            AppUpdateManager.setStoreFailure(IllegalStateException("no store service"))
            // The store's exception rejects the promise unchanged, so its message survives.
            assertEquals("no store service", settle(RNGotoVersionCheckModule(reactContext())).error?.message)
        } finally {
            AppUpdateManager.setStoreFailure(null)
        }
    }
}
