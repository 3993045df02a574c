/*
 * Checks that the preferences module stores two boolean flags and an environment name in the app's
 * default preferences file. After the flags are set through the module, the instance that wrote
 * them still reports false, while a newly built instance reports true. The environment reads back
 * at once through both the promise path and the synchronous path.
 */
package com.mivilin.rnlocalstorage

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.TestPromise
import testing.module
import testing.reactContext

@RunWith(RobolectricTestRunner::class)
class SharedPreferencesTest {
    /**
     * isWithoutTelecomManager answers through a promise, so its resolved value is read back;
     * isShortExpiryAuthToken returns its answer directly.
     */
    private fun SharedPreferences.flags() = listOf(TestPromise().also(this::isWithoutTelecomManager).value, isShortExpiryAuthToken())

    @Test
    fun storesFlagsAndEnvironment() {
        val m = module<SharedPreferences>("RNSharedPreferences")
        m.setWithoutTelecomManager(true, TestPromise())
        m.setWithShortExpiryAuthToken(true, TestPromise())
        assertEquals(listOf(false, false), m.flags())
        assertEquals(listOf(true, true), SharedPreferences(reactContext()).flags())
        m.setEnvironment("staging", TestPromise())
        assertEquals("staging", TestPromise().also(m::getEnvironment).value)
        m.synchronouslySetEnvironment("live")
        assertEquals("live", m.synchronouslyGetEnvironment())
        // Mode 0 opens the same file privately, and the map shows the exact keys and value types
        // that the setters wrote.
        assertEquals(mapOf("currentEnv" to "live", "withoutTelecom" to true, "withShortExpiryAuthToken" to true),
            reactContext().getSharedPreferences("${reactContext().packageName}_preferences", 0).all)
    }
}
