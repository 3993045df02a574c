package testing

import com.facebook.react.ReactApplication
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.mivilin.gotoconnect.MainActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController

/** Launches MainActivity through the manifest, as Android does. */
fun launchMain(): ActivityController<MainActivity> =
    Robolectric.buildActivity(MainActivity::class.java).setup()

/** The running app's React context; launches MainActivity first if the app has none yet. */
fun reactContext(): ReactApplicationContext {
    val host = (RuntimeEnvironment.getApplication() as ReactApplication).a()
    if (!host.hasInstance() || host.reactInstanceManager.currentReactContext == null) launchMain()
    return host.reactInstanceManager.currentReactContext!!
}

/** A native module of the running app, found by the name JS uses. */
inline fun <reified T> module(name: String): T = reactContext().getNativeModule(name) as T

/** Payloads the app emitted to JS under [name], oldest first. */
fun events(name: String): List<Any?> =
    reactContext().emittedEvents.filter { it.first == name }.map { it.second }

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
