/*
 * Checks that the package hands out its module only for the exact, case-sensitive name and reports
 * that name in its module info.
 */
package com.pririmex.reactdigital

import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.module
import testing.reactContext

@RunWith(RobolectricTestRunner::class)
class RNPririmexDigitalPackageTest {
    @Test
    fun givesModuleForItsName() {
        assertEquals("RNPririmexDigital", module<RNPririmexDigitalModule>("RNPririmexDigital").name)
        val pkg = RNPririmexDigitalPackage()
        // This name differs only in the case of one letter, so getModule returns null.
        assertNull(pkg.getModule("RNPririmexdigital", reactContext()))
        assertEquals("RNPririmexDigital", pkg.reactModuleInfoProvider.reactModuleInfos["RNPririmexDigital"]!!.name())
    }
}
