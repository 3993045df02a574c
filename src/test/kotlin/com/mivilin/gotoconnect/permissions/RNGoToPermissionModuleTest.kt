/*
 * Checks how the permissions module finds and opens a permission editor activity through the
 * package manager. With nothing registered, the module reports the editor unavailable and rejects
 * opening with ACTIVITY_NOT_FOUND. Two editor class names are then registered one at a time for
 * the editor action, and each time the editor must be found and started with this package's name
 * as an extra.
 */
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
    @Test
    fun editorFoundOpenedOrRejected() {
        val app = RuntimeEnvironment.getApplication()
        val m = module<RNGoToPermissionModule>("RNGoToPermissions")
        val available = { TestPromise().also(m::isMIUIIntentAvailable).value }
        val open = { TestPromise().also(m::openMIUIPermissionScreen).code }
        // Makes startActivity throw for intents that no registered activity handles, which
        // produces the rejection below.
        shadowOf(app).checkActivities(true)
        assertEquals(false, available())
        assertEquals("ACTIVITY_NOT_FOUND", open())
        // The App-prefixed editor is added first; in the second pass both editors are registered,
        // and the unprefixed one must be the one started.
        for (prefix in listOf("App", "")) {
            val editor = ComponentName("com.miui.securitycenter", "com.miui.permcenter.permissions.${prefix}PermissionsEditorActivity")
            shadowOf(app.packageManager).addActivityIfNotPresent(editor)
            shadowOf(app.packageManager).addIntentFilterForActivity(editor, IntentFilter("miui.intent.action.APP_PERM_EDITOR")
                .apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("package") })
            assertEquals(true, available())
            open()
            val started = shadowOf(app).nextStartedActivity
            assertEquals(editor to app.packageName, started.component to started.getStringExtra("extra_pkgname"))
        }
    }
}
