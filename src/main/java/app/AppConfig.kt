package app

import com.facebook.react.soloader.OpenSourceMergedSoMapping
import com.facebook.soloader.ExternalSoMapping

/**
 * The start-up configuration the activities hand to NativeInitializer.
 */
object AppConfig {
    @JvmField
    val config: AppConfig = this

    /** The native library mapping SoLoader is initialised with, the one MainApplication uses. */
    val soMapping: ExternalSoMapping = OpenSourceMergedSoMapping
}
