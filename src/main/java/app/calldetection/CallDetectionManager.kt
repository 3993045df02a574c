package app.calldetection

import android.content.Context
import android.media.AudioManager
import com.facebook.react.bridge.ReactApplicationContext

/**
 * Tells whether the device is in a call, from the audio mode.
 */
class CallDetectionManager(private val reactContext: ReactApplicationContext) {
    val isInActiveCall: Boolean
        get() {
            val mode = (reactContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager).mode
            return mode == AudioManager.MODE_IN_CALL || mode == AudioManager.MODE_IN_COMMUNICATION
        }
}
