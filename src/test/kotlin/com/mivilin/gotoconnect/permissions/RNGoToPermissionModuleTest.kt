package com.mivilin.gotoconnect.permissions

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testing.TestPromise
import testing.module

@RunWith(RobolectricTestRunner::class)
class RNGoToPermissionModuleTest {
    private val app = RuntimeEnvironment.getApplication()
    private fun editor(n: Int) = ComponentName("com.miui.securitycenter",
        "com.miui.permcenter.permissions." + listOf("", "App")[n] + "PermissionsEditorActivity")

    /** Installs editor [n] with the intent filter MIUI declares for it. */
    private fun install(n: Int) = shadowOf(app.packageManager).addIntentFilterForActivity(editor(n),
        IntentFilter("miui.intent.action.APP_PERM_EDITOR").apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("package") })

    @Test
    fun miuiEditorIsFoundOpenedOrRejected() {
        val m = module<RNGoToPermissionModule>("RNGoToPermissions")
        shadowOf(app).checkActivities(true)
        val absent = TestPromise().also { m.isMIUIIntentAvailable(it) }
        val none = TestPromise().also { m.openMIUIPermissionScreen(it) }
        assertEquals(false, absent.value)
        assertEquals("ACTIVITY_NOT_FOUND", none.code)

        install(1)
        assertEquals(true, TestPromise().also { m.isMIUIIntentAvailable(it) }.value)
        m.openMIUIPermissionScreen(TestPromise())
        val started = shadowOf(app).nextStartedActivity
        assertEquals(editor(1), started.component)
        assertEquals(app.packageName, started.getStringExtra("extra_pkgname"))

        install(0)
        m.openMIUIPermissionScreen(TestPromise())
        assertEquals(editor(0), shadowOf(app).nextStartedActivity.component)
    }
}
