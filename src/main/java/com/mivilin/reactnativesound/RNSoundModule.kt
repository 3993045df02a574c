/*
 * Exposes a promise-based sound API to React Native JavaScript, keeping one SoundInstance per
 * numeric key in the sounds map and driving its MediaPlayer. prepare creates and stores an entry,
 * and later calls find it by the same key; they reject the optional promise when the entry or its
 * player is missing. Sounds that do not mix with others take audio focus through AudioFocusManager
 * in play and may give it up in pause, stop, completion or reset. The module also receives focus
 * changes itself and pauses or resumes whichever key focusedPlayerKey holds. State changes are
 * reported through AudioRouteEvents.emitPlaybackState, and onCatalystInstanceDestroy releases
 * every entry and restores the audio mode.
 */
package com.mivilin.reactnativesound

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.media.MediaPlayer
import android.util.Log
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import melvaria.MelvaRiaManager
import util.MathUtils
import sound.AudioFocusManager
import sound.SoundInstance
import events.AudioRouteEvents
import java.util.HashMap
import java.util.Timer

/**
 * Acts as the focus-change listener it hands to AudioFocusManager, so focus callbacks and JS calls
 * act on the same sounds map and flags.
 */
class RNSoundModule(context: ReactApplicationContext) : ReactContextBaseJavaModule(context), AudioManager.OnAudioFocusChangeListener {
    private val melvaRiaManager: MelvaRiaManager
    private val audioManager: AudioManager
    private val focusLock = Any()
    /**
     * Set when a focus request comes back delayed and cleared on any loss or gain; together with
     * resumeOnFocusGain it decides whether AUDIOFOCUS_GAIN restarts playback.
     */
    private var playbackDelayed = false
    /**
     * True only after a transient loss, so a later gain resumes the sound; a permanent loss clears
     * it.
     */
    private var resumeOnFocusGain = false
    /**
     * Keyed by the JS-supplied Double; prepare overwrites an existing key after releasing it, and
     * release and destroy remove entries.
     */
    private var sounds: MutableMap<Double, SoundInstance> = HashMap()
    private val soundFocusManager: AudioFocusManager

    /**
     * Assigned only in play once playback is authorized, and not cleared by release, so it can
     * name a key no longer in sounds; lookups through it then give null.
     */
    private var focusedPlayerKey: Double? = null
    private var context: ReactApplicationContext
    private val noisyReceiver: BroadcastReceiver
    /**
     * Created on first use by a deferred start in play; because it is not a daemon, its thread
     * stays alive after that first scheduling.
     */
    private val timer by lazy { Timer("SettingUp", false) }

    /**
     * audioManager, melvaRiaManager and noisyReceiver must exist before AudioFocusManager is
     * built, since it takes all of them plus this listener.
     */
    init {
        this.context = context
        audioManager = this.context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        melvaRiaManager = MelvaRiaManager(this.context)
        AudioRouteEvents.setReactContext(this.context)

        // On ACTION_AUDIO_BECOMING_NOISY, for example when headphones are unplugged, pauses the
        // focused sound with no promise; other actions are only logged.
        noisyReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                Log.d(LOG_TAG, "noisyReceiver onReceive")
                val action = intent.action
                if (action == AudioManager.ACTION_AUDIO_BECOMING_NOISY) {
                    Log.d(LOG_TAG, "noisyReceiver onReceive intent action ACTION_AUDIO_BECOMING_NOISY ")
                    focusedPlayerKey?.let { this@RNSoundModule.pause(it, null) }
                }
            }
        }
        soundFocusManager = AudioFocusManager(this.context, melvaRiaManager, noisyReceiver, this)

    }

    /**
     * Built fresh on each play for that key. A non-looping finish gives up focus only when the
     * sound does not mix and is still the focused key, so a sound that ends after another key took
     * focus does not drop that key's focus.
     */
    private fun getOnCompletionListener(key: Double): MediaPlayer.OnCompletionListener {
        Log.d(LOG_TAG, "getOnCompletionListener for ${key.toInt()}")
        return MediaPlayer.OnCompletionListener { player: MediaPlayer ->
            if (!player.isLooping) {
                val sound = sounds[key]
                if (sound != null && !sound.isMixWithOthers && key == focusedPlayerKey)
                    soundFocusManager.abandonFocus(sound.isUseAudioRouting)
                AudioRouteEvents.emitPlaybackState(key, false, true)
            } else {
                AudioRouteEvents.emitPlaybackState(key, true, false)
            }
        }
    }

    /**
     * Only AUDIOFOCUS_REQUEST_GRANTED returns true. DELAYED also returns false but sets
     * playbackDelayed, so a later AUDIOFOCUS_GAIN calls play on whatever focusedPlayerKey holds at
     * that time. Callers hold focusLock around it.
     */
    private fun isPlaybackAuthorized(focusRequestResult: Int): Boolean {
        Log.d(LOG_TAG, "check isPlaybackAuthorized: $focusRequestResult")
        var playbackGranted = false
        when (focusRequestResult) {
            AudioManager.AUDIOFOCUS_REQUEST_FAILED -> {
                Log.d(LOG_TAG, "requesting audio FAILED")
            }
            AudioManager.AUDIOFOCUS_REQUEST_GRANTED -> {
                Log.d(LOG_TAG, "requesting audio GRANTED")
                playbackGranted = true
            }
            AudioManager.AUDIOFOCUS_REQUEST_DELAYED -> {
                Log.d(LOG_TAG, "requesting audio DELAYED")
                playbackDelayed = true;
            }
            else -> {
                Log.w(LOG_TAG, "requesting audio result was not recognized $focusRequestResult, playing will not be authorized")
            }
        }
        return playbackGranted
    }

    @ReactMethod
    fun getAvailableMelvaRia(promise: Promise) {
        Log.d(LOG_TAG, "getAvailableMelvaRia ${melvaRiaManager.getAvailableRoutesWritableArray()}")
        promise.resolve(melvaRiaManager.getAvailableRoutesWritableArray())
    }

    /**
     * Exported to JS as a constant map with the single entry IsAndroid = true.
     */
    override fun getConstants(): MutableMap<String, Any> {
        val constants: MutableMap<String, Any> = HashMap()
        constants["IsAndroid"] = true
        return constants
    }

    @ReactMethod
    fun getCurrentAudioRoute(promise: Promise) {
        Log.d(LOG_TAG, "getCurrentAudioRoute: ${melvaRiaManager.getCurrentRoute()} ")
        promise.resolve(melvaRiaManager.getCurrentRoute())
    }

    /**
     * MediaPlayer reports milliseconds, so the position is scaled to seconds; for example 2500 ms
     * resolves as 2.5.
     */
    @ReactMethod
    fun getCurrentTime(key: Double, promise: Promise) {
        Log.d(LOG_TAG, "getCurrentTime key:${key.toInt()},");
        try {
            val sound: SoundInstance? = sounds[key]
            var player: MediaPlayer? = null
            // The also block both tests the player and stores it in player, which is why the later
            // !! is taken after this check.
            if (sound != null && sound.player.also { player = it } != null) {
                Log.d(LOG_TAG, "setCurrentTime ${key.toInt()}, sec:${player!!.currentPosition * 0.001}")
                promise.resolve(player!!.currentPosition * 0.001)
            } else {
                throw (Error("sound or media player is null"))
            }
        } catch (e: Error) {
            Log.e(LOG_TAG, "getCurrentTime failed with exception ${e.message}")
            promise.reject(e)
        }
    }

    override fun getName(): String {
        return MODULE_NAME
    }

    /**
     * Resolves the music stream level as a fraction of its maximum; for example level 7 of 15
     * gives about 0.467. When promise is null nothing is read.
     */
    @ReactMethod
    fun getSystemVolume(promise: Promise?) {
        promise?.let {
            try {
                val maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
                val volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)

                promise.resolve(volume.toFloat() / maxVolume)
            } catch (ex: Exception) {
                promise.reject(ex)
            }
        }
    }

    /**
     * Starts the device listener that onCatalystInstanceDestroy stops again.
     */
    override fun initialize() {
        Log.d(LOG_TAG, "initialize Module")
        super.initialize()
        melvaRiaManager.startDeviceListener()
    }

    /**
     * Every change is ignored while the focused sound mixes with others. The loss cases pause the
     * focused key without a promise, and a gain resumes it only if the delayed or resume flag was
     * set.
     */
    override fun onAudioFocusChange(focusChange: Int) {
        Log.d(LOG_TAG, "onAudioFocusChange: $focusChange")
        val sound = focusedPlayerKey?.let { sounds[it] }
        if (sound != null && sound.isMixWithOthers) {
            return
        }
        when (focusChange) {
            // A sound marked isMayDuck keeps playing, and so does the case where no focused entry
            // exists; any other sound is paused.
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> {
                Log.d(LOG_TAG, "AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK")
                val sound = focusedPlayerKey?.let { sounds[it] }
                // Is going to play with ducking true, won't interrupt the playback
                if (sound == null || sound.isMayDuck) {
                    return
                }
                focusedPlayerKey?.let { pause(it, null) }
            }
            // resumeOnFocusGain is set before pausing, so the matching AUDIOFOCUS_GAIN will call
            // play again.
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> {
                Log.d(LOG_TAG, "AUDIOFOCUS_LOSS_TRANSIENT")
                // Pause playback but keep resources, we'll resume any minute!
                synchronized(focusLock) {
                    resumeOnFocusGain = true
                    playbackDelayed = false
                }
                focusedPlayerKey?.let { pause(it, null) }
            }
            // Clears both flags, so a later gain does not restart this sound.
            AudioManager.AUDIOFOCUS_LOSS -> {
                Log.d(LOG_TAG, "AUDIOFOCUS_LOSS")
                synchronized(focusLock) {
                    resumeOnFocusGain = false
                    playbackDelayed = false
                }
                // Loose focus Completely, pause playback
                focusedPlayerKey?.let { pause(it, null) }
            }
            // Flags are cleared under the lock before play, which, for a non-mixing sound,
            // requests focus again.
            AudioManager.AUDIOFOCUS_GAIN -> {
                Log.d(LOG_TAG, "AUDIOFOCUS_GAIN")
                if (playbackDelayed || resumeOnFocusGain) {
                    synchronized(focusLock) {
                        playbackDelayed = false
                        resumeOnFocusGain = false
                    }
                    focusedPlayerKey?.let { play(it, null) }
                }
            }
        }
    }

    /**
     * Walks the map with an explicit iterator so entries can be removed while iterating without a
     * ConcurrentModificationException; each is reset and released before removal.
     */
    override fun onCatalystInstanceDestroy() {
        val iterator = sounds.iterator()
        while (iterator.hasNext()) {
            val sound = iterator.next().value
            sound.reset(focusedPlayerKey, soundFocusManager, false)
            sound.release()
            iterator.remove()
        }
        melvaRiaManager.restoreAudioMode()
        melvaRiaManager.stopDeviceListener();
    }

    @ReactMethod
    fun pause(key: Double, promise: Promise?) {
        Log.d(LOG_TAG, "pause: ${key.toInt()}")
        try {
            val sound: SoundInstance?
            var player: MediaPlayer? = null
            if (sounds[key].also { sound = it } != null && sound!!.player.also { player = it } != null) {
                if (player!!.isPlaying) {
                    player.pause()
                    Log.d(LOG_TAG, "pause: sound ${key.toInt()} paused")
                    if (sound!!.isReleaseFocusOnPause && !sound!!.isMixWithOthers
                            && key == focusedPlayerKey
                    ) {
                        soundFocusManager.abandonFocus(sound!!.isUseAudioRouting)
                    }
                }
                promise?.resolve(true)
                AudioRouteEvents.emitPlaybackState(key, false, false)
            } else {
                throw (Error("pause: pause failed, error: sound or media player is null"))
            }
        } catch (e: Error) {
            promise?.reject(e)
            Log.e(LOG_TAG, "pause: pause failed with exception ${e.message}")
        }
    }

    @ReactMethod
    fun play(key: Double, promise: Promise?) {
        Log.d(LOG_TAG, "play: ${key.toInt()}")
        try {
            val sound: SoundInstance?
            var player: MediaPlayer? = null
            if (sounds[key].also { sound = it } != null && sound!!.player.also { player = it } != null) {
                // Returns early, so no focus request, listener change or state event happens for a
                // repeated play.
                if (sound!!.isPlaying) {
                    Log.w(LOG_TAG, "play: player ${key.toInt()} is already playing")
                    promise?.resolve(true)
                    return
                }

                Log.d(LOG_TAG, "play: player ${key.toInt()}, check if requesting audio focus required")
                var playbackAuthorized = false
                if (!sound!!.isMixWithOthers) {
                    Log.d(LOG_TAG, "play: requesting audio focus")
                    val focusResult = soundFocusManager.requestFocus(
                            sound!!.audioAttributes, sound!!.isUseAudioRouting
                    )
                    // Run under focusLock because isPlaybackAuthorized writes playbackDelayed,
                    // which onAudioFocusChange also updates.
                    synchronized(focusLock) {
                        playbackAuthorized = isPlaybackAuthorized(focusResult)
                    }

                } else {
                    // ignore authorization if another player sharing the audio channel
                    playbackAuthorized = true
                }

                if (playbackAuthorized) {
                    Log.d(LOG_TAG, "play: audio focus granted, playback Now Authorized")
                    // Set before starting so that focus changes and the noisy receiver act on this
                    // key from now on.
                    focusedPlayerKey = key
                    player!!.setOnCompletionListener(getOnCompletionListener(key))
                    // With both Bluetooth and a wired headset present, start is deferred 250 ms on
                    // the module's non-daemon Timer thread; the promise is then settled from that
                    // thread by PlaybackStartTask.
                    if (sound!!.isUseAudioRouting && melvaRiaManager.hasBluetooth() && melvaRiaManager.hasWiredHeadset()) {
                        Log.d(LOG_TAG, "play: delay for routing to bluetooth");
                        timer.schedule(PlaybackStartTask(player, promise, key), 250)
                    } else {
                        player.start()
                        promise?.resolve(true)
                        AudioRouteEvents.emitPlaybackState(key, true, false)
                        Log.d(LOG_TAG, "play: play started")
                    }
                } else {
                    throw (Error("play: playback was not Authorized"))
                }
            } else {
                throw (Error("play: play failed, error: sound or media player is null"))
            }
        } catch (e: Error) {
            Log.e(LOG_TAG, "play: play failed, error: ${e.message}")
            promise?.reject(e)
        }
    }

    @ReactMethod
    fun prepare(fileName: String, key: Double, options: ReadableMap, promise: Promise?) {
        Log.d(LOG_TAG, "prepare sound: Key:${key.toInt()} , Filename:${fileName} , Options: ${options}")
        // Releases and replaces any entry already held under this key; settling the promise is
        // left to SoundInstance.prepare.
        if (sounds.containsKey(key)) release(key, null)
        sounds[key] = SoundInstance(context, key, fileName, options)
        sounds[key]?.prepare(promise)
    }

    @ReactMethod
    fun release(key: Double, promise: Promise?) {
        Log.d(LOG_TAG, "release ${key.toInt()}")
        try {
            var sound = sounds[key]
            if (sound != null) {
                sound.reset(focusedPlayerKey, soundFocusManager, false)
                sound.release()
                sounds.remove(key)
                Log.d(LOG_TAG, "release ${key.toInt()}, release successfully")
                promise?.resolve(true)
            } else {
                Log.w(LOG_TAG, "release: sound already released");
                promise?.resolve(true)
                return
            }
        } catch (e: Error) {
            Log.e(LOG_TAG, "release failed with exception ${e.message}")
            promise?.reject(e)
        }
    }

    @ReactMethod
    fun requestAndroidPermanentFocus(promise: Promise?) {
        val locker = Object()
        
        val focusRequest = AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                .setAudioAttributes(android.media.AudioAttributes.Builder()
                        .setUsage(android.media.AudioAttributes.USAGE_MEDIA)
                        .setContentType(android.media.AudioAttributes.CONTENT_TYPE_SPEECH)
                        .build())
                .build()

        try {
            val requestResult = audioManager.requestAudioFocus(focusRequest)

            var permanentFocusGranted = false
            synchronized(locker) {
                // Only GRANTED sets the flag; FAILED, DELAYED or any other result leaves it false
                // and the promise is rejected.
                when (requestResult) {
                    AudioManager.AUDIOFOCUS_REQUEST_FAILED -> {
                        permanentFocusGranted = false
                    }
                    AudioManager.AUDIOFOCUS_REQUEST_GRANTED -> {
                        permanentFocusGranted = true
                    }
                }
            }
            if (!permanentFocusGranted) {
                throw Error("Audio Focus Requesting Failed")
            }
            promise?.resolve(permanentFocusGranted)
        } catch (e: Error) {
            promise?.reject(e)
        }
    }

    @ReactMethod
    fun reset(key: Double, promise: Promise?) {
        Log.d(LOG_TAG, "reset ${key.toInt()}")
        try {
            val sound: SoundInstance? = sounds[key]
            if (sound != null) {
                if (sound.reset(focusedPlayerKey, soundFocusManager, true)) {
                    AudioRouteEvents.emitPlaybackState(key, false, true)
                }
                promise?.resolve(true)
            } else {
                throw (Error("reset failed, error: sound is null"))
            }
        } catch (e: Error) {
            Log.e(LOG_TAG, "reset failed with exception ${e.message}")
            promise?.reject(e)
        }
    }

    @ReactMethod
    fun setCurrentAudioRoute(routeType: String) {
        Log.d(LOG_TAG, "setCurrentAudioRoute from ${melvaRiaManager.getCurrentRoute()} to  $routeType")
        melvaRiaManager.routeTo(routeType)
    }

    @ReactMethod
    fun setCurrentTime(key: Double, sec: Float, promise: Promise?) {
        Log.d(LOG_TAG, "setCurrentTime key:${key.toInt()}, sec:$sec")
        try {
            val sound: SoundInstance?
            var player: MediaPlayer? = null
            if (sounds[key].also { sound = it } != null && sound!!.player.also { player = it } != null) {
                player!!.seekTo(MathUtils.roundToInt(sec * 1000))
                promise?.resolve(true)
                Log.d(LOG_TAG, "setCurrentTime ${key.toInt()}, sec:$sec done successfully")
            } else {
                throw (Error("sound or media player is null"))
            }
        } catch (e: Error) {
            Log.e(LOG_TAG, "setCurrentTime failed with exception ${e.message}")
            promise?.reject(e)
        }
    }

    @ReactMethod
    fun setLooping(key: Double, looping: Boolean?, promise: Promise?) {
        Log.d(LOG_TAG, "setVolume key:${key.toInt()}, looping:$looping")
        try {
            val sound: SoundInstance?
            var player: MediaPlayer? = null
            if (sounds[key].also { sound = it } != null && sound!!.player.also { player = it } != null) {
                player!!.setLooping(looping!!)
                promise?.resolve(true)
                Log.d(LOG_TAG, "setLooping ${key.toInt()}, setLooping done successfully")
            } else {
                throw (Error("sound or media player is null"))
            }
        } catch (e: Error) {
            Log.e(LOG_TAG, "setLooping failed with exception ${e.message}")
            promise?.reject(e)
        }
    }

    @ReactMethod
    fun setSpeakerphone(speaker: Boolean, promise: Promise?) {
        Log.d(LOG_TAG, "setSpeakerphone speaker:${speaker}")
        try {
            melvaRiaManager.routeTo(if (speaker) "SPEAKER" else "DEFAULT")
            promise?.resolve(true)
        } catch (e: Error) {
            Log.e(LOG_TAG, "setSpeakerphone failed with exception ${e.message}")
            promise?.reject(e)
        }
    }

    @ReactMethod
    fun setSpeed(key: Double, speed: Float?, promise: Promise?) {
        Log.d(LOG_TAG, "setSpeed key:${key.toInt()}, speed:$speed")
        try {
            val sound: SoundInstance?
            var player: MediaPlayer? = null
            if (sounds[key].also { sound = it } != null && sound!!.player.also { player = it } != null) {
                player!!.playbackParams = player!!.playbackParams.setSpeed(speed!!)
                promise?.resolve(true)
                Log.d(LOG_TAG, "setSpeed ${key.toInt()}, speed:$speed done successfully")
            } else {
                throw (Error("sound or media player is null"))
            }
        } catch (e: Error) {
            Log.e(LOG_TAG, "setSpeed failed with exception ${e.message}")
            promise?.reject(e)
        }
    }

    @ReactMethod
    fun setSystemVolume(value: Float, promise: Promise?) {
        try {
            val maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
            val newVolume = MathUtils.roundToInt(maxVolume * value)
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, newVolume, 0)
            promise?.resolve(true)
        } catch (ex: Error) {
            promise?.reject(ex)
        }
    }

    @ReactMethod
    fun setVolume(key: Double, left: Float?, right: Float?, promise: Promise?) {
        Log.d(LOG_TAG, "setVolume key:${key.toInt()}, left:$left, right:$right")
        try {
            val sound: SoundInstance?
            var player: MediaPlayer? = null
            if (sounds[key].also { sound = it } != null && sound!!.player.also { player = it } != null) {
                player!!.setVolume(left!!, right!!)
                promise?.resolve(true)
            } else {
                throw (Error("sound or media player is null"))
            }
        } catch (e: Error) {
            Log.e(LOG_TAG, "setVolume failed with exception ${e.message}")
            promise?.reject(e)
        }
    }

    @ReactMethod
    fun stop(key: Double, promise: Promise?) {
        Log.d(LOG_TAG, "stop: ${key.toInt()}")
        try {
            val sound: SoundInstance?
            var player: MediaPlayer? = null
            if (sounds[key].also { sound = it } != null && sound!!.player.also { player = it } != null) {
                if (player!!.isPlaying) {
                    player!!.pause()
                    player!!.seekTo(0)
                    Log.d(LOG_TAG, "stop: sound ${key.toInt()} stopped")

                    if (!sound!!.isMixWithOthers && key == focusedPlayerKey
                    ) {

                        soundFocusManager.abandonFocus(sound!!.isUseAudioRouting)

                    }

                    AudioRouteEvents.emitPlaybackState(key, false, true)

                }
                promise?.resolve(true)
            } else {
                throw (Error("stop failed, error: sound or media player is null"))
            }
        } catch (e: Error) {
            Log.e(LOG_TAG, "stop failed with exception ${e.message}")
            promise?.reject(e)
        }
    }

    /**
     * LOG_TAG is also imported by PlaybackStartTask. MODULE_NAME is returned by getName and is the
     * name the module is registered under for JavaScript.
     */
    companion object {
        const val LOG_TAG = "RNSound/RNSoundModule"
        const val MODULE_NAME = "RNSound"
    }
}
