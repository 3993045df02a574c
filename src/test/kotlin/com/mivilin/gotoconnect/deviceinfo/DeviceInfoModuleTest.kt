/*
 * Reads device vitals through the device-info module while Robolectric shadows supply the memory,
 * power and battery figures. PssShadow adds per-process memory, and the battery level arrives as a
 * sticky broadcast that a later getDeviceInfo call picks up.
 */
package com.mivilin.gotoconnect.deviceinfo

import android.app.ActivityManager
import android.content.Intent
import android.os.Debug
import android.os.PowerManager
import com.facebook.react.bridge.ReadableMap
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowActivityManager
import testing.TestPromise
import testing.module
import testing.reactContext

/** Process memory, which ShadowActivityManager lacks. */
@Implements(ActivityManager::class)
class PssShadow : ShadowActivityManager() {
    /**
     * Returns one entry whatever pids are passed; 51200 KB of other PSS is expected back as 51200
     * × 1024 = 52428800 bytes of used memory.
     */
    @Implementation
    protected fun getProcessMemoryInfo(pids: IntArray) = arrayOf(Debug.MemoryInfo().apply { otherPss = 51200 })
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PssShadow::class])
class DeviceInfoModuleTest {
    @Test
    fun reportsPowerMemoryAndUptime() {
        val m = module<DeviceInfoModule>("DeviceVitalInfo")
        val ctx = reactContext()
        val info = { (TestPromise().also(m::getDeviceInfo).value as ReadableMap).toHashMap() }
        shadowOf(ctx.getSystemService(ActivityManager::class.java))
            .setMemoryInfo(ActivityManager.MemoryInfo().apply { totalMem = 1L shl 32 })
        val before = info()
        // Before any battery broadcast the power state is null, and uptime only has to be
        // non-negative.
        assertEquals(listOf(null, mapOf("usedMemory" to 52428800.0, "totalMemory" to 4294967296.0), true),
            listOf(before["powerState"], before["memoryState"], before["processUptime"] as Double >= 0))
        val power = shadowOf(ctx.getSystemService(PowerManager::class.java))
        power.setIsPowerSaveMode(true)
        // Level 45 on scale 100 is expected as 0.45f widened to a double, so the module computes
        // the level as a float.
        ctx.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 45).putExtra("scale", 100))
        assertEquals(mapOf("batteryLevel" to 0.45f.toDouble(), "lowPowerMode" to true, "batteryOptimizationEnabled" to true),
            info()["powerState"])
        // Once this package ignores battery optimizations, hasBatteryOptimizationEnabled resolves
        // to false.
        power.setIgnoringBatteryOptimizations(ctx.packageName, true)
        assertEquals(false, TestPromise().also(m::hasBatteryOptimizationEnabled).value)
    }
}
