/*
 * Checks that makeNightAware writes the app-wide AppCompat night mode into the application's
 * resource configuration. This happens only below API level S and only for forced yes or no; any
 * other mode, or a newer level, leaves the configuration untouched.
 */
package com.pririmex.digital.theming

import android.content.res.Configuration
import android.os.Build
import androidx.appcompat.app.AppCompatDelegate
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class AppNightModeTest {
    @Test
    fun forcesYesOrNoBelowS() {
        val context = RuntimeEnvironment.getApplication()
        val realSdk = Build.VERSION.SDK_INT
        // Sets the default mode and fakes SDK_INT by reflection, then restores both in finally so
        // a failure cannot leak a fake level or mode into later tests. It returns only the night
        // bits of uiMode.
        fun nightAfter(mode: Int, sdk: Int): Int {
            AppCompatDelegate.setDefaultNightMode(mode)
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
            try {
                AppNightMode().makeNightAware(context)
            } finally {
                ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", realSdk)
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_UNSPECIFIED)
            }
            return context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
        }
        assertEquals(Configuration.UI_MODE_NIGHT_YES, nightAfter(AppCompatDelegate.MODE_NIGHT_YES, 30))
        assertEquals(Configuration.UI_MODE_NIGHT_NO, nightAfter(AppCompatDelegate.MODE_NIGHT_NO, 30))
        // Any other mode, or API level S and later, leaves the configuration as it is.
        assertEquals(Configuration.UI_MODE_NIGHT_NO, nightAfter(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, 30))
        assertEquals(Configuration.UI_MODE_NIGHT_NO, nightAfter(AppCompatDelegate.MODE_NIGHT_YES, 35))
    }
}
