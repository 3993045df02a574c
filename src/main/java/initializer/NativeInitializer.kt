package initializer

import android.content.Context
import app.AppConfig
import com.facebook.soloader.SoLoader

/**
 * The native set-up a ReactActivity needs before its onCreate: SoLoader, once per process.
 */
object NativeInitializer {
    var initialized = false
        private set

    @JvmStatic
    @Synchronized
    fun initialize(context: Context, config: AppConfig) {
        if (initialized) return
        SoLoader.init(context, config.soMapping)
        initialized = true
    }
}
