package keystore

import android.content.Context
import android.util.Log

object Logger {
    private var tag = "Logger"

    /** Logs under the app's package name from then on. */
    @JvmStatic
    fun init(context: Context) {
        tag = context.packageName
    }

    @JvmStatic
    fun log(message: String) {
        Log.d(tag, message)
    }
}
