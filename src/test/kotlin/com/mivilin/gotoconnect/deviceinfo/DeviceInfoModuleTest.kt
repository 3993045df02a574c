package com.mivilin.gotoconnect.deviceinfo

import android.app.ActivityManager
import android.content.Intent
import android.os.BatteryManager
import android.os.Debug
import android.os.PowerManager
import com.facebook.react.bridge.ReadableMap
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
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

/** The device's answer for the process's memory, which ShadowActivityManager does not give. */
@Implements(ActivityManager::class)
class PssShadow : ShadowActivityManager() {
    @Implementation
    protected fun getProcessMemoryInfo(pids: IntArray) = arrayOf(Debug.MemoryInfo().apply { otherPss = 51200 })
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PssShadow::class])
class DeviceInfoModuleTest {
    private fun info(m: DeviceInfoModule) = TestPromise().also { m.getDeviceInfo(it) }.value as ReadableMap

    @Test
    fun deviceInfoReportsPowerMemoryAndUptime() {
        val m = module<DeviceInfoModule>("DeviceVitalInfo")
        val ctx = reactContext()
        shadowOf(ctx.getSystemService(ActivityManager::class.java))
            .setMemoryInfo(ActivityManager.MemoryInfo().apply { totalMem = 4L shl 30 })
        val before = info(m)
        assertNull(before.getMap("powerState"))
        assertEquals(52428800.0, before.getMap("memoryState")!!.getDouble("usedMemory"), 0.0)
        assertEquals((4L shl 30).toDouble(), before.getMap("memoryState")!!.getDouble("totalMemory"), 0.0)
        assertTrue(before.getDouble("processUptime") >= 0)

        shadowOf(ctx.getSystemService(PowerManager::class.java)).setIsPowerSaveMode(true)
        ctx.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED)
            .putExtra(BatteryManager.EXTRA_LEVEL, 45).putExtra(BatteryManager.EXTRA_SCALE, 100))
        val power = info(m).getMap("powerState")!!
        assertEquals(0.45, power.getDouble("batteryLevel"), 1e-6)
        assertEquals(true, power.getBoolean("lowPowerMode"))
        assertEquals(true, power.getBoolean("batteryOptimizationEnabled"))
    }

    @Test
    fun batteryOptimizationIsOffOnlyWhenIgnored() {
        val m = module<DeviceInfoModule>("DeviceVitalInfo")
        assertEquals(true, TestPromise().also { m.hasBatteryOptimizationEnabled(it) }.value)
        shadowOf(reactContext().getSystemService(PowerManager::class.java))
            .setIgnoringBatteryOptimizations(reactContext().packageName, true)
        assertEquals(false, TestPromise().also { m.hasBatteryOptimizationEnabled(it) }.value)
    }
}
