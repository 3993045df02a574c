/*
 * Checks that the keyboard-adjust module switches the main activity's soft input mode between pan
 * and resize. It also checks that a call made after the activity is destroyed leaves the last mode
 * in place.
 */
package com.mivilin.gotoconnect.adjustkeyboard

import android.view.WindowManager.LayoutParams.*
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.launchMain
import testing.module

@RunWith(RobolectricTestRunner::class)
class AndroidKeyboardAdjustModuleTest {
    @Test
    fun setsSoftInputMode() {
        val controller = launchMain()
        val m = module<AndroidKeyboardAdjustModule>("AndroidKeyboardAdjust")
        // Only the adjust bits are compared, so other state held in softInputMode does not affect
        // the result.
        val mode = { controller.get().window.attributes.softInputMode and SOFT_INPUT_MASK_ADJUST }
        m.setAdjustPan()
        val pan = mode()
        m.setAdjustResize()
        controller.pause().stop().destroy()
        m.setAdjustPan()
        assertEquals(SOFT_INPUT_ADJUST_PAN to SOFT_INPUT_ADJUST_RESIZE, pan to mode())
    }
}
