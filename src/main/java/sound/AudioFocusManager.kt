/*
 * Manages transient audio focus for playback and the receiver for audio becoming noisy, such as
 * headphones being unplugged. requestFocus builds and stores a focus request from the caller's
 * attributes. When focus is granted, it registers the noisy receiver and can ask MelvaRiaManager
 * to activate its route. abandonFocus later gives up that same stored request, unregisters the
 * receiver and can restore the audio mode. The stored request and the registration flag are the
 * only state shared between the two calls.
 */
package sound

import android.content.BroadcastReceiver
import android.content.Context
import android.content.IntentFilter
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.util.Log
import melvaria.MelvaRiaManager

internal class AudioFocusManager(
    private val context: Context,
    private val melvaRiaManager: MelvaRiaManager,
    private val noisyReceiver: BroadcastReceiver,
    private val focusChangeListener: AudioManager.OnAudioFocusChangeListener,
) {
    /**
     * Set by every requestFocus whether or not focus was granted, and cleared only when abandoning
     * succeeds; abandonAudioFocusRequest needs this same object.
     */
    private var focusRequest: AudioFocusRequest? = null
    /**
     * Lets unregisterNoisyReceiver skip Context.unregisterReceiver when nothing is registered,
     * because unregistering an unregistered receiver throws IllegalArgumentException.
     */
    private var noisyReceiverRegistered = false

    private val noisyIntentFilter = IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY)
    private val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager

    /**
     * Asks for transient gain and accepts delayed gain, so the grant may arrive later through
     * focusChangeListener; not pausing when ducked lets the system lower this audio itself.
     */
    private fun buildFocusRequest(focusAttributes: AudioAttributes): AudioFocusRequest {
        Log.d(TAG, " Build Focus Request")
        return AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
            .setOnAudioFocusChangeListener(focusChangeListener)
            .setAudioAttributes(focusAttributes)
            .setAcceptsDelayedFocusGain(true)
            .setWillPauseWhenDucked(false)
            .build()
    }

    private fun registerNoisyReceiver() {
        Log.v(TAG, "registerNoisyReceiver")
        context.registerReceiver(noisyReceiver, noisyIntentFilter)
        noisyReceiverRegistered = true
    }

    private fun unregisterNoisyReceiver() {
        Log.v(TAG, "unRegisterNoisyReceiver")
        if (noisyReceiverRegistered) context.unregisterReceiver(noisyReceiver)
        noisyReceiverRegistered = false
    }

    /**
     * Returns the audio manager's code, starting from AUDIOFOCUS_REQUEST_FAILED; only
     * AUDIOFOCUS_REQUEST_GRANTED registers the receiver and may activate the route, so a delayed
     * answer does neither.
     */
    fun requestFocus(playbackAttributes: AudioAttributes, activateRoute: Boolean): Int {
        var result = AudioManager.AUDIOFOCUS_REQUEST_FAILED
        Log.d(TAG, " Requesting Focus")
        focusRequest = buildFocusRequest(playbackAttributes)
        if (focusRequest != null) {
            result = audioManager.requestAudioFocus(focusRequest!!)
            if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                registerNoisyReceiver()
                Log.d(TAG, "Audio Focus Granted Requesting to Activate Audio Route: $activateRoute")
                if (activateRoute) {
                    melvaRiaManager.activateRoute(true)
                }
            }
            Log.d(TAG, "Audio Focus Requested with Result $result")
        } else {
            Log.d(TAG, "Audio Focus Requesting Failed")
        }
        return result
    }

    /**
     * Works only on the request stored by requestFocus. The request is cleared and the receiver, if
     * registered, unregistered only when abandoning succeeds, so after a failure both remain for a
     * later call.
     */
    fun abandonFocus(restoreAudioRoute: Boolean) {
        var result: Int
        Log.d(TAG, " Abandoning Focus")
        if (focusRequest != null) {
            result = audioManager.abandonAudioFocusRequest(focusRequest!!)
            if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                focusRequest = null
                unregisterNoisyReceiver()
                Log.d(TAG, "Audio Focus Abandoned Successfully Requesting To Restore Audio Route: $restoreAudioRoute")
                if (restoreAudioRoute) {
                    melvaRiaManager.restoreAudioMode()
                }
                return
            }
            Log.d(TAG, "Audio Focus Abandoning Failed")
        }
        Log.d(TAG, "Audio Focus Abandoning Failed")
    }

    companion object {
        private const val TAG = "RNSound/AudioFocusManager"
    }
}
