package com.mivilin.gotoconnect.activitystarter

import android.app.KeyguardManager
import android.content.Intent
import com.mivilin.gotoconnect.IncomingCallActivity
import com.mivilin.gotoconnect.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testing.TestPromise
import testing.launchMain
import testing.module

@RunWith(RobolectricTestRunner::class)
class ActivityStarterModuleTest {
    private val app = RuntimeEnvironment.getApplication()
    private fun started() = shadowOf(app).nextStartedActivity

    @Test
    fun startsActivitiesAndNamesTheCurrentOne() {
        val controller = launchMain()
        val m = module<ActivityStarterModule>("ActivityStarter")
        m.startIncomingCallActivity()
        val incoming = started()
        assertEquals(IncomingCallActivity::class.java.name, incoming.component!!.className)
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_NO_USER_ACTION, incoming.flags)
        m.startMainActivity()
        val main = started()
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, main.flags)
        m.startBrowserActivity("https://example.com/a")
        val browser = started()
        assertEquals("https://example.com/a", browser.dataString)
        assertTrue(browser.selector!!.hasCategory(Intent.CATEGORY_APP_BROWSER))

        assertEquals("MainActivity", TestPromise().also { m.getActivityName(it) }.value)
        controller.pause().stop().destroy()
        val none = TestPromise().also { m.getActivityName(it) }
        assertEquals(true to null, none.resolved to none.value)
    }

    @Test
    fun keyguardStateAndDismissOutcomes() {
        val m = module<ActivityStarterModule>("ActivityStarter")
        val keyguard = shadowOf(app.getSystemService(KeyguardManager::class.java))
        keyguard.setKeyguardLocked(true)
        assertEquals(true, TestPromise().also { m.isDeviceLocked(it) }.value)
        val ok = TestPromise().also { m.unlockIncomingCallActivity(it) }
        keyguard.setKeyguardLocked(false)
        assertEquals("success", ok.value)
        keyguard.setKeyguardLocked(true)
        val cancelled = TestPromise().also { m.unlockIncomingCallActivity(it) }
        keyguard.setKeyguardLocked(true)
        keyguard.setKeyguardLocked(false)
        val error = TestPromise().also { m.unlockIncomingCallActivity(it) }
        assertEquals(listOf("Cancelled", "Error"), listOf(cancelled.code, error.code))
        assertEquals(3, ok.settled + cancelled.settled + error.settled)
    }
}
