/*
 * Exposes React Native bridge methods that deliberately throw, placing a token-bearing URL either
 * in the top exception's message or only in its cause.
 */
package com.mivilin.gotoconnect.devoptions

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.module.annotations.ReactModule

@ReactModule(name = "RNDevOptions")
class RNDevOptionModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {

    override fun getName(): String {
        return "RNDevOptions"
    }

    companion object {
        const val TOKEN = "com.mivilin.gotoconnect://token?code=<AUTH_CODE>&state=<STATE>"
    }

    @ReactMethod
    fun nativeCrashWithToken(promise: Promise) {
        // Throws before the promise is settled, so JavaScript never receives a result.
        throw TokenCrashException("Test Android native crash with token", null)
    }

    @ReactMethod
    fun nativeCrashWithCauseHavingToken(promise: Promise) {
        // With a null message, the template yields "null " followed by the URL.
        val cause = TokenCrashException(null, null)
        throw RuntimeException("Test Android native crash with cause error having token", cause)
    }

    // Message carries a token-bearing URL, to test how crash reports handle it.
    class TokenCrashException(message: String?, override val cause: Throwable?) :
        RuntimeException("$message $TOKEN", cause)
}
