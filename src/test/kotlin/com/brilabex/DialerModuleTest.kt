/*
 * Checks DialerModule key handling under Robolectric: mapped keys play a 150 ms DTMF tone,
 * releasing a key stops it, and both the ringer mode and the system DTMF setting can keep a press
 * silent. The tone generator shadow counts stopTone calls in a companion field that the tests
 * share.
 */
package com.brilabex

import android.media.AudioManager
import android.media.ToneGenerator
import android.media.ToneGenerator.*
import android.provider.Settings.System
import android.view.KeyEvent.*
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowToneGenerator
import testing.launchMain
import testing.module
import testing.reactContext

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [DialerModuleTest.StopCountingToneGenerator::class])
class DialerModuleTest {
    @Implements(ToneGenerator::class)
    class StopCountingToneGenerator : ShadowToneGenerator() {
        @Implementation
        fun stopTone() {
            stops++
        }

        companion object {
            /**
             * Static, so the count carries over between tests in the same run.
             */
            var stops = 0
        }
    }

    @Test
    fun keysPlayTheirToneAndReleaseStopsIt() {
        val dialer = module<DialerModule>("Dialer")
        val played = { ShadowToneGenerator.getPlayedTones().map { it.type() to it.duration().toMillis() } }
        // KEYCODE_A has no tone, so three presses yield two tones.
        listOf(KEYCODE_5, KEYCODE_POUND, KEYCODE_A).forEach(dialer::keyPressed)
        assertEquals(listOf(TONE_DTMF_5 to 150L, TONE_DTMF_P to 150L), played())
        dialer.keyReleased()
        assertEquals(1, StopCountingToneGenerator.stops)
        val audio = reactContext().getSystemService(AudioManager::class.java)!!
        // In vibrate ringer mode the press plays nothing.
        audio.ringerMode = AudioManager.RINGER_MODE_VIBRATE
        dialer.keyPressed(KEYCODE_1)
        audio.ringerMode = AudioManager.RINGER_MODE_NORMAL
        System.putInt(reactContext().contentResolver, System.DTMF_TONE_WHEN_DIALING, 0)
        // With the system DTMF setting off, the press plays nothing and the release does not call
        // stopTone, so the counts stay at 2 and 1.
        dialer.keyPressed(KEYCODE_1)
        dialer.keyReleased()
        assertEquals(2, played().size)
        assertEquals(1, StopCountingToneGenerator.stops)
    }

    @Test
    fun keysPlayWithNoActivityOnScreen() {
        val dialer = module<DialerModule>("Dialer")
        launchMain().pause().stop().destroy()
        dialer.keyPressed(KEYCODE_7)
        assertEquals(listOf(TONE_DTMF_7), ShadowToneGenerator.getPlayedTones().map { it.type() })
    }
}
