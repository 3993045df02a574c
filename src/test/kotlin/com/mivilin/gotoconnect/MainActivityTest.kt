/*
 * Launches the main React Native activity under Robolectric and checks application startup, the
 * launch options given to the React delegate, back handling, configuration changes and receiver
 * registration. Launching and the configuration assertions come from shared helpers, so each test
 * starts from the application Robolectric creates and an activity built by launchMain.
 */
package com.mivilin.gotoconnect

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.facebook.react.ReactApplication
import com.facebook.react.config.ReactFeatureFlags
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint
import com.facebook.soloader.SoLoader
import initializer.NativeInitializer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import org.wonday.orientation.OrientationActivityLifecycle
import testing.assertConfigurationChanges
import testing.launchMain

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun launchStartsTheAppAndLoadsTheMainComponent() {
        // These checks need only the application, which Robolectric has already created, so they
        // run before any activity is launched.
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is MainApplication)
        assertTrue(SoLoader.isInitialized())
        assertFalse(ReactFeatureFlags.useTurboModules)
        // The lifecycle callback list is private in Application, so it is read by reflection under
        // its field name.
        val callbacks: List<Any> = ReflectionHelpers.getField(app, "mActivityLifecycleCallbacks")
        assertTrue(callbacks.contains(OrientationActivityLifecycle.getInstance()))

        val activity = launchMain().get()
        assertTrue(NativeInitializer.initialized)
        val delegate = activity.reactActivityDelegate
        assertEquals("gotoconnect", delegate.mainComponentName)
        val options = delegate.appProperties
        assertEquals("MainActivity", options.getString("activityClassName"))
        // Any positive timestamp passes; the exact boot time is not pinned.
        assertTrue(options.getLong("bootTimestampInMS") > 0)
        // The default of true means a missing key would fail the check, so the option must be
        // present and false.
        assertFalse(options.getBoolean("turboModules", true))
        // Fabric loading must match whatever the entry point enabled rather than a fixed value.
        assertEquals(DefaultNewArchitectureEntryPoint.fabricEnabled, delegate.isFabricLoaded)

        // The non-null assertion fails the test if no React context exists by the time launch
        // returns.
        val context = (app as ReactApplication).reactNativeHost.reactInstanceManager.currentReactContext!!
        val names = context.nativeModules.map { it.name }
        // Printed for inspection only; nothing is asserted on these lists.
        println("Started ${app.javaClass.simpleName}; native modules: $names; view managers: " +
            app.reactNativeHost.reactInstanceManager.viewManagers.map { it.name })
        assertEquals(activity, context.currentActivity)
    }

    @Test
    fun backPressMovesTheTaskToTheBack() {
        val activity = launchMain().get()
        // The result is read from the shadow's moved-to-back flag rather than isFinishing, so the
        // activity is expected to stay alive in the background.
        activity.onBackPressed()
        assertTrue(shadowOf(activity).isTaskMovedToBack)
    }

    @Test
    fun configurationChangeIsBroadcastAndANewLocaleRecreatesTheContextOnce() {
        assertConfigurationChanges(launchMain())
    }

    @Test
    fun receiversRegisteredThroughTheApplicationAreExported() {
        val app = RuntimeEnvironment.getApplication()
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {}
        }
        // The receiver is registered without flags, and the check below expects the application's
        // registerReceiver to add RECEIVER_EXPORTED on its own.
        app.registerReceiver(receiver, IntentFilter("gotoconnect.test"))
        val registered = shadowOf(app).registeredReceivers.single { it.broadcastReceiver == receiver }
        // Masking with RECEIVER_EXPORTED lets other flags be set without failing the check.
        assertEquals(Context.RECEIVER_EXPORTED, registered.flags and Context.RECEIVER_EXPORTED)
    }
}
