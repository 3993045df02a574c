/*
 * Translates option strings from JS into AudioManager stream types and into AudioAttributes usages
 * and content types. Each function is an exact, case-sensitive string match with its own fallback,
 * so a new option needs a new branch here.
 */
package sound

import android.media.AudioAttributes
import android.media.AudioManager

/**
 * Maps the option names JS passes to the Android constants of the same name. An unknown name gives
 * the default SoundInstance uses when the option is absent.
 */
internal object AudioEnumMapper {
    /**
     * A null or unmatched name falls back to STREAM_MUSIC. For example, "stream_ring" in lower
     * case gives STREAM_MUSIC, not STREAM_RING.
     */
    fun streamType(name: String?) =
        when (name) {
            "STREAM_VOICE_CALL" -> AudioManager.STREAM_VOICE_CALL
            "STREAM_SYSTEM" -> AudioManager.STREAM_SYSTEM
            "STREAM_RING" -> AudioManager.STREAM_RING
            "STREAM_MUSIC" -> AudioManager.STREAM_MUSIC
            "STREAM_ALARM" -> AudioManager.STREAM_ALARM
            "STREAM_NOTIFICATION" -> AudioManager.STREAM_NOTIFICATION
            "STREAM_DTMF" -> AudioManager.STREAM_DTMF
            "STREAM_ACCESSIBILITY" -> AudioManager.STREAM_ACCESSIBILITY
            else -> AudioManager.STREAM_MUSIC
        }

    /**
     * A null or unmatched name falls back to USAGE_MEDIA, so USAGE_UNKNOWN is chosen only by its
     * exact name.
     */
    fun usage(name: String?) =
        when (name) {
            "USAGE_UNKNOWN" -> AudioAttributes.USAGE_UNKNOWN
            "USAGE_MEDIA" -> AudioAttributes.USAGE_MEDIA
            "USAGE_VOICE_COMMUNICATION" -> AudioAttributes.USAGE_VOICE_COMMUNICATION
            "USAGE_VOICE_COMMUNICATION_SIGNALLING" -> AudioAttributes.USAGE_VOICE_COMMUNICATION_SIGNALLING
            "USAGE_ALARM" -> AudioAttributes.USAGE_ALARM
            "USAGE_NOTIFICATION" -> AudioAttributes.USAGE_NOTIFICATION
            "USAGE_NOTIFICATION_RINGTONE" -> AudioAttributes.USAGE_NOTIFICATION_RINGTONE
            "USAGE_NOTIFICATION_EVENT" -> AudioAttributes.USAGE_NOTIFICATION_EVENT
            "USAGE_ASSISTANCE_ACCESSIBILITY" -> AudioAttributes.USAGE_ASSISTANCE_ACCESSIBILITY
            "USAGE_ASSISTANCE_NAVIGATION_GUIDANCE" -> AudioAttributes.USAGE_ASSISTANCE_NAVIGATION_GUIDANCE
            "USAGE_ASSISTANCE_SONIFICATION" -> AudioAttributes.USAGE_ASSISTANCE_SONIFICATION
            "USAGE_GAME" -> AudioAttributes.USAGE_GAME
            "USAGE_ASSISTANT" -> AudioAttributes.USAGE_ASSISTANT
            else -> AudioAttributes.USAGE_MEDIA
        }

    /**
     * A null or unmatched name gives CONTENT_TYPE_MUSIC, which goes with the STREAM_MUSIC and
     * USAGE_MEDIA fallbacks above.
     */
    fun contentType(name: String?) =
        when (name) {
            "CONTENT_TYPE_UNKNOWN" -> AudioAttributes.CONTENT_TYPE_UNKNOWN
            "CONTENT_TYPE_SPEECH" -> AudioAttributes.CONTENT_TYPE_SPEECH
            "CONTENT_TYPE_MUSIC" -> AudioAttributes.CONTENT_TYPE_MUSIC
            "CONTENT_TYPE_MOVIE" -> AudioAttributes.CONTENT_TYPE_MOVIE
            "CONTENT_TYPE_SONIFICATION" -> AudioAttributes.CONTENT_TYPE_SONIFICATION
            else -> AudioAttributes.CONTENT_TYPE_MUSIC
        }
}
