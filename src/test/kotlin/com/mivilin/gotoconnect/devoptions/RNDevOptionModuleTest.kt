package com.mivilin.gotoconnect.devoptions

import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.TestPromise
import testing.module

@RunWith(RobolectricTestRunner::class)
class RNDevOptionModuleTest {
    @Test
    fun crashesCarryTheTokenUrl() {
        val m = module<RNDevOptionModule>("RNDevOptions")
        val own = assertThrows(RNDevOptionModule.TokenCrashException::class.java) { m.nativeCrashWithToken(TestPromise()) }
        assertEquals("Test Android native crash with token " + RNDevOptionModule.TOKEN, own.message)
        val outer = assertThrows(RuntimeException::class.java) { m.nativeCrashWithCauseHavingToken(TestPromise()) }
        assertEquals("null " + RNDevOptionModule.TOKEN, outer.cause!!.message)
    }
}
