/*
 * Hosts the React Native component "gotoconnect.incoming" in a full-screen activity that shows
 * over the lock screen and turns the screen on. onStart configures the window each time the
 * activity starts, and configuration changes are forwarded as a broadcast. onStop closes the
 * activity once it has lost focus and VoiceConnectionService holds no connections. The focus state
 * that onStop checks is recorded by onWindowFocusChanged, so closing depends on that callback
 * having run at least once.
 */
package com.mivilin.gotoconnect

import android.content.Intent
import android.content.res.Configuration
import android.hardware.display.DisplayManager
import android.os.Build
import android.os.Bundle
import android.os.PowerManager
import android.view.Display
import android.view.View
import android.view.WindowManager
import com.facebook.react.ReactActivity
import com.facebook.react.ReactActivityDelegate
import com.mivilin.callkeep.VoiceConnectionService
import java.util.logging.Level
import java.util.logging.Logger

class IncomingCallActivity : ReactActivity() {
    private val logger = Logger.getLogger("IncomingCallActivity")
    /**
     * Null until the first focus change, and while it is null onStop never finishes the activity.
     */
    private var hasWindowFocus: Boolean? = null

    override fun getMainComponentName(): String {
        return "gotoconnect.incoming"
    }

    override fun createReactActivityDelegate(): ReactActivityDelegate {
        return object : ReactActivityDelegate(this, mainComponentName) {
            /**
             * The timestamp is taken when the delegate asks for launch options and is handed to
             * JavaScript together with the activity name.
             */
            override fun getLaunchOptions(): Bundle {
                return Bundle().apply {
                    putLong("bootTimestampInMS", System.currentTimeMillis())
                    putString("activityClassName", "IncomingCallActivity")
                }
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Any receiver registered for the action "onConfigurationChanged" gets the new
        // Configuration as the "newConfig" extra.
        Intent("onConfigurationChanged").also { intent ->
            intent.putExtra("newConfig", newConfig)
            sendBroadcast(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // start without restoring the saved instance state
        super.onCreate(null)
        window.decorView.apply {
            // Hides the navigation bar, and with IMMERSIVE_STICKY a swipe reveals it only briefly.
            systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        }
    }

    // swallow the assertion React Native raises when pausing an activity that is not the current one
    override fun onPause() {
        try {
            super.onPause()
        } catch (err: AssertionError) {
            logger.log(
                Level.SEVERE,
                "React Native error : Pausing an activity that is not the current activity"
            )
        }
    }

    fun configureLockScreen() {
        // API 27 and above use the activity methods, and older versions use the equivalent window
        // flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true)
            setTurnScreenOn(true)
        } else {
            window.addFlags(
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        or WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
            )
        }
    }

    override fun onStart() {
        super.onStart()
        // Called on every start rather than only on create, so the lock screen settings are
        // applied again whenever the activity returns to the foreground.
        configureLockScreen()
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN or WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        // on API 26 wake the screen up if it is off
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            val displayManager =
                getSystemService(DISPLAY_SERVICE) as DisplayManager
            // Only the first display is checked.
            val display = displayManager.displays[0]
            val isScreenOff =
                display.state == Display.STATE_OFF
            if (isScreenOff) {
                val powerManager =
                    getSystemService(POWER_SERVICE) as PowerManager
                val wakeLock = powerManager.newWakeLock(
                    PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                            or PowerManager.FULL_WAKE_LOCK
                            or PowerManager.ACQUIRE_CAUSES_WAKEUP,
                    localClassName
                )
                // The system releases the lock after 5000 ms, so the code makes no release call.
                wakeLock.acquire(5000)
            }
        }
    }

    override fun onStop() {
        super.onStop()
        // close once the window lost focus and no calls remain
        hasWindowFocus?.takeIf { value -> !value && !hasActiveCalls() }?.also {
            finish()
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        hasWindowFocus = hasFocus
    }

    /**
     * Counts every connection in the map whatever its state, so a held call also keeps the
     * activity open.
     */
    private fun hasActiveCalls() =
        VoiceConnectionService.getConnections().size > 0

}
