package app.sound

/**
 * The call sounds, named as JS names them.
 */
enum class SoundType {
    CALL_INCOMING_RINGTONE,
    CALL_RINGING,
    CALL_ENDED,
    CALL_WAITING
}
