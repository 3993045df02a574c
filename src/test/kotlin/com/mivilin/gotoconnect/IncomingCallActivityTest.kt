/*
 * Checks under Robolectric that the incoming-call activity loads its own React component, shows
 * over the lock screen and turns the screen on. It also checks that the activity finishes on stop
 * only when the connection service holds no calls. A helper drives a new activity through focus
 * loss, pause and stop, so each finish decision is made against the connections that exist at that
 * moment.
 */
package com.mivilin.gotoconnect

import android.os.Bundle
import android.telecom.ConnectionRequest
import com.mivilin.callkeep.CallConnection
import com.mivilin.callkeep.VoiceConnectionService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class IncomingCallActivityTest {
    /**
     * Each call builds a new activity, drops window focus before pausing and stopping it, and
     * returns it so isFinishing can be read after onStop.
     */
    private fun stoppedAfterLosingFocus(): IncomingCallActivity {
        val controller = Robolectric.buildActivity(IncomingCallActivity::class.java).setup()
        controller.get().onWindowFocusChanged(false)
        return controller.pause().stop().get()
    }

    @Test
    fun showsOverTheLockScreenAndFinishesOnStopOnlyWithoutCalls() {
        val activity = Robolectric.buildActivity(IncomingCallActivity::class.java).setup().get()
        assertEquals("gotoconnect.incoming", activity.reactActivityDelegate.mainComponentName)
        assertEquals("IncomingCallActivity", activity.reactActivityDelegate.appProperties.getString("activityClassName"))
        assertTrue(shadowOf(activity).showWhenLocked)
        assertTrue(shadowOf(activity).turnScreenOn)

        @Suppress("UNCHECKED_CAST")
        val calls = VoiceConnectionService.getConnections() as MutableMap<String, CallConnection>
        calls["ringing"] = CallConnection(ConnectionRequest(null, null, Bundle()))
        assertFalse(stoppedAfterLosingFocus().isFinishing)
        calls.clear()
        assertTrue(stoppedAfterLosingFocus().isFinishing)
    }
}
