/*
 * Checks which intents make the notification-settings module emit notificationClick. Only intents
 * with the notification-preferences category count, whether they arrive as a new intent or start a
 * main activity.
 */
package com.mivilin.gotoconnect.notificationsettings

import android.app.Notification
import android.content.Intent
import com.mivilin.gotoconnect.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import testing.events
import testing.launchMain
import testing.module

@RunWith(RobolectricTestRunner::class)
class OutsideNotificationSettingModuleTest {
    @Test
    fun settingsIntentsEmitClick() {
        val fromSettings = Intent().addCategory(Notification.INTENT_CATEGORY_NOTIFICATION_PREFERENCES)
        val controller = launchMain()
        val m = module<OutsideNotificationSettingModule>("OutsideNotificationSetting")
        // A launcher intent emits nothing, so the single event comes from the settings intent that
        // follows.
        controller.newIntent(Intent().addCategory(Intent.CATEGORY_LAUNCHER))
        controller.newIntent(fromSettings)
        assertEquals(1, events("notificationClick").size)
        // An activity started by the settings intent emits no event on its own; the click is sent
        // once triggerOnMainActivityStart runs, and both events carry a null payload.
        Robolectric.buildActivity(MainActivity::class.java, fromSettings).setup()
        m.triggerOnMainActivityStart()
        assertEquals(listOf(null, null), events("notificationClick"))
    }
}
