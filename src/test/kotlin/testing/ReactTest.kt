package testing

import android.app.Activity
import android.content.res.Configuration
import androidkeystore.AndroidKeyStoreProvider
import com.facebook.react.ReactApplication
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.mivilin.gotoconnect.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.security.Security
import java.util.Locale

/** Launches MainActivity through the manifest, as Android does, with the device key store the platform has. */
fun launchMain(): ActivityController<MainActivity> {
    if (Security.getProvider("AndroidKeyStore") == null) Security.addProvider(AndroidKeyStoreProvider())
    return Robolectric.buildActivity(MainActivity::class.java).setup()
}

/** The running app's React context; launches MainActivity first if the app has none yet. */
fun reactContext(): ReactApplicationContext {
    val host = (RuntimeEnvironment.getApplication() as ReactApplication).reactNativeHost
    if (!host.hasInstance() || host.reactInstanceManager.currentReactContext == null) launchMain()
    return host.reactInstanceManager.currentReactContext!!
}

/** A native module of the running app, found by the name JS uses. */
inline fun <reified T> module(name: String): T = reactContext().getNativeModule(name) as T

/** Payloads the app emitted to JS under [name], oldest first. */
fun events(name: String): List<Any?> =
    reactContext().emittedEvents.filter { it.first == name }.map { it.second }

/**
 * Changes the activity's configuration as Android does: a rotation is broadcast as
 * "onConfigurationChanged" and keeps the React context; a new locale re-creates it once.
 */
fun assertConfigurationChanges(controller: ActivityController<out Activity>) {
    val app = RuntimeEnvironment.getApplication()
    val manager = (app as ReactApplication).reactNativeHost.reactInstanceManager
    val first = manager.currentReactContext
    val rotated = Configuration(controller.get().resources.configuration)
    rotated.orientation = Configuration.ORIENTATION_LANDSCAPE
    controller.configurationChange(rotated)
    val broadcast = shadowOf(app).broadcastIntents.last()
    assertEquals("onConfigurationChanged", broadcast.action)
    assertEquals(rotated, broadcast.getParcelableExtra("newConfig", Configuration::class.java))
    assertSame(first, manager.currentReactContext)

    val french = Configuration(rotated).apply { setLocale(Locale.FRANCE) }
    controller.configurationChange(french)
    val second = manager.currentReactContext
    assertNotSame(first, second)
    controller.configurationChange(Configuration(french).apply { orientation = Configuration.ORIENTATION_PORTRAIT })
    assertSame(second, manager.currentReactContext)
}

/** A promise as JS sees it: what settled it, and how often it was settled. */
class TestPromise : Promise {
    var value: Any? = null
    var code: String? = null
    var message: String? = null
    var error: Throwable? = null
    var resolved = false
    var rejected = false
    var settled = 0

    override fun resolve(value: Any?) {
        this.value = value; resolved = true; settled++
    }

    override fun reject(code: String?, message: String?) = fail(code, message, null)
    override fun reject(code: String?, throwable: Throwable?) = fail(code, throwable?.message, throwable)
    override fun reject(code: String?, message: String?, throwable: Throwable?) = fail(code, message, throwable)
    override fun reject(throwable: Throwable?) = fail(null, throwable?.message, throwable)

    private fun fail(code: String?, message: String?, throwable: Throwable?) {
        this.code = code; this.message = message; error = throwable; rejected = true; settled++
    }
}
