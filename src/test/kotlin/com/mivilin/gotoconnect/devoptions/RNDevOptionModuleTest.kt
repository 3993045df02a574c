/*
 * Checks where the token text lands in the two deliberate crashes that the dev-options module
 * throws.
 */
package com.mivilin.gotoconnect.devoptions

import org.junit.Assert.*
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
        val outer = assertThrows(RuntimeException::class.java) { m.nativeCrashWithCauseHavingToken(TestPromise()) }
        // The direct crash and the inner cause carry TOKEN in their messages, but the outer
        // RuntimeException's message does not.
        assertEquals(listOf(true, false, true), listOf(own, outer, outer.cause!!).map { it.message!!.contains(RNDevOptionModule.TOKEN) })
    }
}
