/*
 * Starts the share activity directly and checks that native initialization ran and that its
 * delegate loads the share component. It then runs the shared configuration-change assertions on
 * the same controller.
 */
package com.mivilin.gotoconnect.share

import initializer.NativeInitializer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import testing.assertConfigurationChanges

@RunWith(RobolectricTestRunner::class)
class ShareActivityTest {
    @Test
    fun loadsTheShareComponentAndRecreatesTheContextOnANewLocale() {
        val controller = Robolectric.buildActivity(ShareActivity::class.java).setup()
        assertTrue(NativeInitializer.initialized)
        assertEquals("gotoconnect.share", controller.get().reactActivityDelegate.mainComponentName)
        assertConfigurationChanges(controller)
    }
}
