package app.sound

/**
 * A raw sound resource with its SoundPool sample and playback settings.
 */
class SoundResource(val resourceId: Int) {
    var soundId: Int = 0
    var streamId: Int? = null
    var loop: Int = 0
    var loaded: Boolean = false
    var volume: Float = 1f
    var priority: Int = 1
    var rate: Float = 1f
}
