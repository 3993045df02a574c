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
    private val fromSettings = Intent(Intent.ACTION_MAIN).addCategory(Notification.INTENT_CATEGORY_NOTIFICATION_PREFERENCES)

    @Test
    fun notificationSettingsIntentsEmitNotificationClick() {
        val controller = launchMain()
        val m = module<OutsideNotificationSettingModule>("OutsideNotificationSetting")
        m.triggerOnMainActivityStart()
        controller.newIntent(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER))
        controller.newIntent(Intent(Intent.ACTION_VIEW))
        assertEquals(0, events("notificationClick").size)
        controller.newIntent(fromSettings)
        assertEquals(listOf(null), events("notificationClick"))
        Robolectric.buildActivity(MainActivity::class.java, fromSettings).setup()
        m.triggerOnMainActivityStart()
        assertEquals(listOf(null, null), events("notificationClick"))
    }
}
