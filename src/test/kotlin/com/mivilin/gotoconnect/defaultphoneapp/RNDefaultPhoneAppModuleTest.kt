/*
 * Checks that the default-phone-app module emits the number from dial and call intents as
 * phoneNumberEvent, whether the intent started the activity or arrived later as a new intent.
 */
package com.mivilin.gotoconnect.defaultphoneapp

import android.content.Intent
import android.net.Uri
import com.facebook.react.bridge.ReadableMap
import com.mivilin.gotoconnect.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import testing.events
import testing.module

@RunWith(RobolectricTestRunner::class)
class RNDefaultPhoneAppModuleTest {
    @Test
    fun dialAndCallEmitNumber() {
        val controller = Robolectric.buildActivity(MainActivity::class.java,
            Intent(Intent.ACTION_DIAL, Uri.parse("tel:100"))).setup()
        val m = module<RNDefaultPhoneAppModule>("RNDefaultPhoneApp")
        // The tel:100 intent that launched the activity is emitted only after this call, while
        // ACTION_VIEW with a tel URI below emits nothing, giving two events in order.
        m.readyToListen()
        controller.newIntent(Intent(Intent.ACTION_CALL, Uri.parse("tel:200")))
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("tel:300")))
        assertEquals(listOf("tel:100", "tel:200"), events("phoneNumberEvent").map { (it as ReadableMap).getString("url") })
    }
}
