/*
 * Stores a few app settings in a private SharedPreferences file and exposes them to React Native
 * JavaScript as the "RNSharedPreferences" native module. Private get/set helpers wrap each read
 * and write with a debug log. The React methods either resolve a promise or, when marked blocking,
 * return straight to JavaScript. The two boolean flags are read from storage into fields once, at
 * construction, so their getters report those startup values. The environment string is read from
 * storage on every call.
 */
package com.mivilin.rnlocalstorage

import android.content.Context
import android.util.Log
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.module.annotations.ReactModule

@ReactModule(name = SharedPreferences.NAME)
class SharedPreferences(context: ReactApplicationContext) :
  ReactContextBaseJavaModule(context) {
  /**
   * The file name is the package name plus PREFERENCE_NAME, for example
   * com.example.app_preferences. It must be declared above the flag fields because Kotlin runs
   * initializers in order, and those fields read through it.
   */
  private val sharedPreferences =
    context.getSharedPreferences(context.packageName + PREFERENCE_NAME, Context.MODE_PRIVATE)

  override fun getName(): String {
    return NAME
  }

  /**
   * Read once at construction. setWithoutTelecomManager persists a new value but leaves this field
   * unchanged for this instance.
   */
  val isWithoutTelecom: Boolean = getBooleanValue(WITHOUT_TELECOM_MANAGER)
  private val isWithShortExpiryAuthToken: Boolean = getBooleanValue(SHORT_EXPIRY_TOKEN)

  private fun getBooleanValue(key: String): Boolean {
    // A key that was never written reads as false.
    val value = sharedPreferences.getBoolean(key, false)
    Log.d(TAG, "Getting current value of $key: $value")
    return value
  }

  private fun getStringValue(key: String): String? {
    // A key that was never written reads as null, which the getters pass on to JavaScript.
    val value = sharedPreferences.getString(key, null)
    Log.d(TAG, "Getting current value of $key: $value")
    return value
  }

  private fun setBooleanValue(key: String, newValue: Boolean) {
    Log.d(TAG, "Setting current value of $key: $newValue")
    val sharedPreferencesEditor = sharedPreferences.edit()
    sharedPreferencesEditor.putBoolean(key, newValue)
    // commit writes synchronously, so the value is stored before the caller resolves its promise.
    sharedPreferencesEditor.commit()
  }

  private fun setStringValue(key: String, newValue: String?) {
    Log.d(TAG, "Setting current value of $key: $newValue")
    val sharedPreferencesEditor = sharedPreferences.edit()
    sharedPreferencesEditor.putString(key, newValue)
    sharedPreferencesEditor.commit()
  }


  // region React methods
  @ReactMethod
  fun setWithoutTelecomManager(isWithoutTelecom: Boolean, promise: Promise) {
    setBooleanValue(WITHOUT_TELECOM_MANAGER, isWithoutTelecom)
    // PROMISE_VOID is null, so JavaScript receives null.
    promise.resolve(PROMISE_VOID)
  }

  @ReactMethod
  fun isWithoutTelecomManager(promise: Promise) {
    promise.resolve(isWithoutTelecom)
  }

  @ReactMethod
  fun setEnvironment(env: String, promise: Promise) {
    synchronouslySetEnvironment(env)
    promise.resolve(PROMISE_VOID)
  }

  @ReactMethod
  fun getEnvironment(promise: Promise) {
    promise.resolve(synchronouslyGetEnvironment())
  }

  /**
   * Blocking methods run on the JavaScript thread and hand their result back directly instead of
   * through a promise.
   */
  @ReactMethod(isBlockingSynchronousMethod = true)
  fun synchronouslySetEnvironment(env: String) {
    setStringValue(CURRENT_ENV_KEY, env)
  }

  @ReactMethod(isBlockingSynchronousMethod = true)
  fun isShortExpiryAuthToken(): Boolean {
    return isWithShortExpiryAuthToken
  }
  @ReactMethod
  fun setWithShortExpiryAuthToken(isShortExpiryAuthToken: Boolean, promise: Promise) {
    setBooleanValue(SHORT_EXPIRY_TOKEN, isShortExpiryAuthToken)
    promise.resolve(PROMISE_VOID)
  }

  @ReactMethod(isBlockingSynchronousMethod = true)
  fun synchronouslyGetEnvironment(): String? {
    return getStringValue(CURRENT_ENV_KEY)
  }
  // endregion

  companion object {
    const val NAME = "RNSharedPreferences"
    const val CURRENT_ENV_KEY = "currentEnv"
    const val WITHOUT_TELECOM_MANAGER = "withoutTelecom"
    const val SHORT_EXPIRY_TOKEN = "withShortExpiryAuthToken"
    const val PREFERENCE_NAME = "_preferences"

    private const val TAG = "RNLocalStorageModule"
    private val PROMISE_VOID: String? = null
  }
}
