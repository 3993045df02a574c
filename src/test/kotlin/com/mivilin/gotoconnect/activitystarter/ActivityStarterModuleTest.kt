/*
 * Drives the activity-starter native module against a launched main activity and reads back what
 * it did from the Robolectric shadows: started intents, keyguard state and the current activity
 * name. Promise outcomes are reduced to a resolved value or a rejection code, so one list
 * comparison can cover several calls.
 */
package com.mivilin.gotoconnect.activitystarter

import android.app.KeyguardManager
import android.content.Intent.*
import com.mivilin.gotoconnect.IncomingCallActivity
import com.mivilin.gotoconnect.MainActivity
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testing.TestPromise
import testing.launchMain
import testing.module

@RunWith(RobolectricTestRunner::class)
class ActivityStarterModuleTest {
    /**
     * Returns the resolved value, or the rejection code when that value is null; a promise
     * resolved with null therefore reads as its code.
     */
    private fun answer(call: (TestPromise) -> Unit) = TestPromise().also(call).let { it.value ?: it.code }

    @Test
    fun startsNamesAndUnlocks() {
        val controller = launchMain()
        val app = controller.get().application
        val m = module<ActivityStarterModule>("ActivityStarter")
        m.startIncomingCallActivity()
        m.startMainActivity()
        m.startBrowserActivity("https://a.b/c")
        // nextStartedActivity consumes the most recent start first, so the three intents come back
        // in reverse order of the calls.
        val (web, main, call) = List(3) { shadowOf(app).nextStartedActivity }
        assertEquals(listOf(IncomingCallActivity::class.java.name, FLAG_ACTIVITY_NEW_TASK or FLAG_ACTIVITY_NO_USER_ACTION,
            MainActivity::class.java.name, FLAG_ACTIVITY_NEW_TASK, "https://a.b/c", true),
            listOf(call.component!!.className, call.flags, main.component!!.className, main.flags,
                web.dataString, web.selector!!.hasCategory(CATEGORY_APP_BROWSER)))
        val kg = shadowOf(app.getSystemService(KeyguardManager::class.java))
        kg.setKeyguardLocked(true)
        assertEquals(true, answer(m::isDeviceLocked))
        // For each value the unlock request is made while locked, then the keyguard goes to that
        // value and back to locked: passing through unlocked yields success, and staying locked
        // yields Cancelled.
        val answers = listOf(false, true).map { locked ->
            answer { m.unlockIncomingCallActivity(it); kg.setKeyguardLocked(locked); kg.setKeyguardLocked(true) }
        }
        kg.setKeyguardLocked(false)
        // Asking to unlock while the keyguard is already unlocked yields Error.
        assertEquals(listOf("success", "Cancelled", "Error"), answers + answer(m::unlockIncomingCallActivity))
        assertEquals("MainActivity", answer(m::getActivityName))
        // Once the activity is destroyed the module has no current activity, so the name resolves
        // to null.
        controller.pause().stop().destroy()
        assertNull(answer(m::getActivityName))
    }
}
