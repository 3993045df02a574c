/*
 * Lets JavaScript place a phone call directly by starting an ACTION_CALL intent for a tel: URI
 * from the current activity. The promise resolves "Success" once the activity is started.
 * Otherwise it rejects with one of three codes: an empty number, no current activity, or a failure
 * while starting.
 */
package com.mivilin.callkeep.devicePhoneCall

import android.content.Intent
import android.net.Uri
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

class RNDevicePhoneCall(private var context: ReactApplicationContext) : ReactContextBaseJavaModule(context) {
    override fun getName(): String {
        return MODULE_NAME
    }

    @ReactMethod
    fun initiateDevicePhoneCall(dialString: String, promise: Promise) {
        if(dialString.isEmpty()) {
            promise.reject(E_EMPTY_NUMBER, "The given number is empty")
            return
        }

        val activity = reactApplicationContext.currentActivity

        activity?.let {
            // The number is inserted unencoded, so "555 1234" becomes "tel:555 1234".
            // normalizeScheme only lowercases the scheme part.
            val url = "tel:$dialString"
            try {
                val uri = Uri.parse(url).normalizeScheme()
                val intent = Intent(Intent.ACTION_CALL, uri)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                it.startActivity(intent);
                promise.resolve(SUCCESS)
            } catch (ex: Exception) {
                promise.reject(E_OPEN_URL_FAILED, "Open activity for URL: $url failed with error: $ex")
            }
        }
        // Runs only when there is no current activity. When one exists, the let block has already
        // settled the promise.
        activity ?: promise.reject(E_ACTIVITY_DOES_NOT_EXIST, "Activity doesn't exist")
    }

    companion object {
        const val MODULE_NAME: String = "RNDevicePhoneCall"
        const val LOG_TAG = MODULE_NAME
        const val SUCCESS: String = "Success"
        const val E_EMPTY_NUMBER: String = "E_EMPTY_NUMBER"
        const val E_ACTIVITY_DOES_NOT_EXIST:String = "E_ACTIVITY_DOES_NOT_EXIST"
        const val E_OPEN_URL_FAILED:String = "E_OPEN_URL_FAILED"
    }
}
