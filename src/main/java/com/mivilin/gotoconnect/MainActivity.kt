/*
 * Main React Native host activity for the component "gotoconnect". onCreate enables the WebRTC
 * media projection option and runs native initialization before the React activity starts, and it
 * ignores saved state. Configuration changes are passed to the React instance and broadcast, and a
 * change in the locale string rebuilds the React context. lastLocale lives in the companion
 * object, so every instance in the process shares it.
 */
package com.mivilin.gotoconnect

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import app.AppConfig
import com.facebook.react.ReactActivity
import com.facebook.react.ReactActivityDelegate
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint
import com.oney.WebRTCModule.WebRTCModuleOptions
import app.react.activity.FlagReactActivityDelegate
import initializer.NativeInitializer

class MainActivity : ReactActivity() {
    override fun getMainComponentName(): String? {
        return "gotoconnect"
    }

    override fun createReactActivityDelegate(): ReactActivityDelegate {
        // The delegate receives the new-architecture flags from DefaultNewArchitectureEntryPoint,
        // and the launch options also report turboModules as false to JavaScript.
        return object : FlagReactActivityDelegate(
            this,
            mainComponentName!!,
            DefaultNewArchitectureEntryPoint.fabricEnabled,
            DefaultNewArchitectureEntryPoint.concurrentReactEnabled
        ) {
            override fun getLaunchOptions(): Bundle {
                return Bundle().apply {
                    putString("activityClassName", "MainActivity")
                    putLong("bootTimestampInMS", System.currentTimeMillis())
                    putBoolean("turboModules", false)
                }
            }
        }
    }

    override fun invokeDefaultOnBackPressed() {
        // When JavaScript does not handle back, the task moves to the background instead of
        // finishing the activity, so the React instance stays alive.
        moveTaskToBack(true);
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        reactInstanceManager.onConfigurationChanged(this, newConfig)
        Intent("onConfigurationChanged").also { intent ->
            intent.putExtra("newConfig", newConfig)
            sendBroadcast(intent)
        }
        // Switching from en_US to de_DE differs from lastLocale, so the new value is stored and
        // the React context is recreated. A rotation keeps the same string and triggers nothing
        // extra.
        newConfig.locale.toString().let {
            if(it != lastLocale) {
                lastLocale = it
                reactInstanceManager.recreateReactContextInBackground()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate, which starts the React activity delegate.
        WebRTCModuleOptions.getInstance().enableMediaProjectionService = true
        NativeInitializer.initialize(
            this,
            AppConfig
        )
        super.onCreate(null)
        // Recorded after super.onCreate, so the first configuration change is compared against the
        // locale the activity started with.
        lastLocale = resources.configuration.locale.toString()
    }

    companion object {
        private var lastLocale: String? = null
    }
}
