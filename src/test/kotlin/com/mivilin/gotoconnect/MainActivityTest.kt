package com.mivilin.gotoconnect

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import com.facebook.react.ReactApplication
import com.facebook.react.config.ReactFeatureFlags
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint
import com.facebook.soloader.SoLoader
import initializer.NativeInitializer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import org.wonday.orientation.OrientationActivityLifecycle
import java.util.Locale
import testing.launchMain

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun launchStartsTheAppAndLoadsTheMainComponent() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is MainApplication)
        assertTrue(SoLoader.isInitialized())
        assertFalse(ReactFeatureFlags.useTurboModules)
        val callbacks: List<Any> = ReflectionHelpers.getField(app, "mActivityLifecycleCallbacks")
        assertTrue(callbacks.contains(OrientationActivityLifecycle.a()))

        val activity = launchMain().get()
        assertTrue(NativeInitializer.initialized)
        val delegate = activity.reactActivityDelegate
        assertEquals("gotoconnect", delegate.mainComponentName)
        val options = delegate.appProperties
        assertEquals("MainActivity", options.getString("activityClassName"))
        assertTrue(options.getLong("bootTimestampInMS") > 0)
        assertFalse(options.getBoolean("turboModules", true))
        assertEquals(DefaultNewArchitectureEntryPoint.b(), delegate.isFabricLoaded)

        val context = (app as ReactApplication).a().reactInstanceManager.currentReactContext!!
        val names = context.nativeModules.map { it.name }
        println("Started ${app.javaClass.simpleName}; native modules: $names; view managers: " +
            app.a().reactInstanceManager.viewManagers.map { it.name })
        assertEquals(activity, context.currentActivity)
    }

    @Test
    fun backPressMovesTheTaskToTheBack() {
        val activity = launchMain().get()
        activity.onBackPressed()
        assertTrue(shadowOf(activity).isTaskMovedToBack)
    }

    @Test
    fun configurationChangeIsBroadcastAndANewLocaleRecreatesTheContextOnce() {
        val controller = launchMain()
        val app = RuntimeEnvironment.getApplication()
        val manager = (app as ReactApplication).a().reactInstanceManager
        val first = manager.currentReactContext
        val rotated = Configuration(controller.get().resources.configuration)
        rotated.orientation = Configuration.ORIENTATION_LANDSCAPE
        controller.configurationChange(rotated)
        val broadcast = shadowOf(app).broadcastIntents.last()
        assertEquals("onConfigurationChanged", broadcast.action)
        assertEquals(Configuration.ORIENTATION_LANDSCAPE,
            broadcast.getParcelableExtra("newConfig", Configuration::class.java)!!.orientation)
        assertSame(first, manager.currentReactContext)

        val french = Configuration(rotated).apply { setLocale(Locale.FRANCE) }
        controller.configurationChange(french)
        val second = manager.currentReactContext
        assertNotSame(first, second)
        controller.configurationChange(Configuration(french).apply { orientation = Configuration.ORIENTATION_PORTRAIT })
        assertSame(second, manager.currentReactContext)
    }

    @Test
    fun receiversRegisteredThroughTheApplicationAreExported() {
        val app = RuntimeEnvironment.getApplication()
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {}
        }
        app.registerReceiver(receiver, IntentFilter("gotoconnect.test"))
        val registered = shadowOf(app).registeredReceivers.single { it.broadcastReceiver == receiver }
        assertEquals(Context.RECEIVER_EXPORTED, registered.flags and Context.RECEIVER_EXPORTED)
    }
}
