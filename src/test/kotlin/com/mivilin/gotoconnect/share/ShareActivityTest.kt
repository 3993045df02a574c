package com.mivilin.gotoconnect.share

import android.content.res.Configuration
import com.facebook.react.ReactApplication
import initializer.NativeInitializer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class ShareActivityTest {
    @Test
    fun loadsTheShareComponentAndRecreatesTheContextOnANewLocale() {
        val controller = Robolectric.buildActivity(ShareActivity::class.java).setup()
        assertTrue(NativeInitializer.initialized)
        assertEquals("gotoconnect.share", controller.get().reactActivityDelegate.mainComponentName)

        val app = RuntimeEnvironment.getApplication()
        val manager = (app as ReactApplication).a().reactInstanceManager
        val first = manager.currentReactContext
        val rotated = Configuration(controller.get().resources.configuration)
        rotated.orientation = Configuration.ORIENTATION_LANDSCAPE
        controller.configurationChange(rotated)
        assertEquals("onConfigurationChanged", shadowOf(app).broadcastIntents.last().action)
        assertSame(first, manager.currentReactContext)
        controller.configurationChange(Configuration(rotated).apply { setLocale(Locale.GERMANY) })
        assertNotSame(first, manager.currentReactContext)
    }
}
