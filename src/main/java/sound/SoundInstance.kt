/*
 * Holds one sound identified by a numeric key and reads its playback options from a React Native
 * map, falling back to defaults. prepare creates a MediaPlayer, resolves the file name to a data
 * source and starts synchronous or asynchronous preparation. The caller's promise is rejected
 * directly when no source can be set or preparation throws. Otherwise a prepared listener resolves
 * it with the duration in seconds, or an error listener rejects it with the error codes. reset
 * stops and resets the player and, in one case, abandons focus through AudioFocusManager; release
 * frees the player.
 */
package sound

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer
import android.util.Log
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReadableMap
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException

internal class SoundInstance(
    private val context: Context,
    val key: Double,
    private val fileName: String,
    options: ReadableMap
) {
    private var mediaPlayer: MediaPlayer? = null
    private var audioRoute: String?

    // options
    val streamType: Int =
        if (options.hasKey("streamType")) AudioEnumMapper.streamType(options.getString("streamType")) else AudioManager.STREAM_MUSIC
    /**
     * Like streamType, each option takes its default only when its key is missing; a present key
     * is passed to AudioEnumMapper or read directly.
     */
    val usage: Int =
        if (options.hasKey("usage")) AudioEnumMapper.usage(options.getString("usage")) else AudioAttributes.USAGE_MEDIA
    val contentType: Int =
        if (options.hasKey("contentType")) AudioEnumMapper.contentType(options.getString("contentType")) else AudioAttributes.CONTENT_TYPE_MUSIC
    private val mixWithOthers =
        if (options.hasKey("mixWithOthers")) options.getBoolean("mixWithOthers") else false
    /**
     * Defaults to true, while the other boolean options default to false.
     */
    private val releaseFocusOnPause =
        if (options.hasKey("releaseFocusOnPause")) options.getBoolean("releaseFocusOnPause") else true
    /**
     * Makes prepare call the blocking MediaPlayer.prepare instead of prepareAsync.
     */
    private val loadSync =
        if (options.hasKey("loadSync")) options.getBoolean("loadSync") else false
    private val useAudioRouting =
        if (options.hasKey("useAudioRouting")) options.getBoolean("useAudioRouting") else false
    private val isLooping =
        if (options.hasKey("isLooping")) options.getBoolean("isLooping") else false
    /**
     * The map's double is narrowed to Float, then applied to both channels in prepare; 1.0f is
     * used when the key is absent.
     */
    val volume = if (options.hasKey("volume")) options.getDouble("volume")
        .toFloat() else 1.0f
    private var defaultAudioRoute: String? =
        if (options.hasKey("defaultAudioRoute")) options.getString("defaultAudioRoute") else null
    private val mayDuck =
        if (options.hasKey("mayDuck")) options.getBoolean("mayDuck") else false

    val player: MediaPlayer?
        get() = mediaPlayer

    /**
     * Builds a new AudioAttributes on every read from the legacy stream type, usage and content
     * type; prepare applies it to the player.
     */
    val audioAttributes: AudioAttributes
        get() = AudioAttributes.Builder()
            .setLegacyStreamType(streamType)
            .setUsage(usage)
            .setContentType(contentType)
            .build()

    val isMixWithOthers: Boolean
        get() = mixWithOthers

    val isReleaseFocusOnPause: Boolean
        get() = releaseFocusOnPause

    val isLoadSync: Boolean
        get() = loadSync

    val isUseAudioRouting: Boolean
        get() = useAudioRouting

    /**
     * False when no player exists, e.g. before prepare or after prepare rejected an unusable
     * source.
     */
    val isPlaying: Boolean
        get() = if (player != null) player!!.isPlaying else false

    val isMayDuck: Boolean
        get() = mayDuck

    init {
        audioRoute = defaultAudioRoute
    }

    /**
     * Tries sources in a fixed order: a raw resource with that name, then http or https URLs, then
     * asset:/ paths, then an existing file path. Returns true only when setDataSource succeeded.
     * For example "asset:/sounds/a.mp3" opens "sounds/a.mp3" from the assets, while a name
     * matching a raw resource is never treated as a URL or file.
     */
    private fun prepareDataSource(): Boolean {
        var validSource = false
        val mediaPlayer = mediaPlayer
        if (mediaPlayer == null) {
            return false
        }

        val soundResId = context.resources.getIdentifier(
            fileName,
            "raw",
            context.packageName
        )
        // getIdentifier returns 0 when no raw resource has this name, which moves the lookup on to
        // the other source kinds.
        if (soundResId != 0) {
            try {
                val assetFileDescriptor = context.resources.openRawResourceFd(soundResId)
                mediaPlayer.setDataSource(
                    assetFileDescriptor.fileDescriptor,
                    assetFileDescriptor.startOffset,
                    assetFileDescriptor.length
                )
                // Closed once setDataSource has returned; if setDataSource throws an IOException,
                // it is logged and validSource stays false.
                assetFileDescriptor.close()
                validSource = true
                Log.d(TAG, "prepareDataSource: resource $fileName")
            } catch (e: IOException) {
                Log.e(TAG, "Exception", e)
            }
        } else if (fileName.startsWith("http://") || fileName.startsWith("https://")) {
            Log.i(TAG, fileName)
            try {
                mediaPlayer.setDataSource(fileName)
                validSource = true
                Log.d(TAG, "prepareDataSource: url $fileName")
            } catch (e: IOException) {
                Log.e(TAG, "Exception", e)
            }
        } else if (fileName.startsWith("asset:/")) {
            try {
                val descriptor = context.assets.openFd(fileName.replace("asset:/", ""))
                mediaPlayer.setDataSource(
                    descriptor.fileDescriptor,
                    descriptor.startOffset,
                    descriptor.length
                )
                descriptor.close()
                validSource = true
                Log.d(TAG, "prepareDataSource: asset $fileName")
            } catch (e: IOException) {
                Log.e(TAG, "Exception", e)
            }
        } else {
            /* If not https://, http://, asset:/ or res name, it should be a file */
            val file = File(fileName)
            // A missing file leaves validSource false without logging here, so prepare reports it
            // as resource not found.
            if (file.exists()) {
                try {
                    mediaPlayer.setDataSource(fileName)
                    validSource = true
                    Log.d(TAG, "prepareDataSource: file $fileName")
                } catch (e: IOException) {
                    Log.e(TAG, "Exception", e)
                }
            }
        }

        return validSource
    }

    /**
     * Always replaces any earlier player with a new one. On an unusable source the promise is
     * rejected and the player released and set to null, so release() and reset() then find no
     * player.
     */
    fun prepare(promise: Promise?) {
        mediaPlayer = MediaPlayer()
        val mediaPlayer = mediaPlayer
        if (mediaPlayer == null) {
            return
        }
        Log.d(TAG, "prepareSound: MediaPlayer Created")
        val validSource = prepareDataSource()
        if (!validSource) {
            Log.d(TAG, "prepareSound failed, resource not found $key:$fileName")
            // Every unusable source is rejected as FileNotFoundException, including a URL or asset
            // whose setDataSource threw an IOException.
            promise?.reject(FileNotFoundException("resource not found: $fileName"))
            mediaPlayer.release()
            this.mediaPlayer = null
            return
        }
        mediaPlayer.setOnPreparedListener(preparedListenerFactory(promise))
        mediaPlayer.setOnErrorListener(errorListenerFactory(promise))
        mediaPlayer.setAudioAttributes(audioAttributes)
        mediaPlayer.setVolume(volume, volume)
        mediaPlayer.setLooping(isLooping)
        try {
            // Exceptions are logged and reject the promise; otherwise settling it is left to the
            // prepared and error listeners.
            if (loadSync) {
                mediaPlayer.prepare()
            } else {
                mediaPlayer.prepareAsync()
            }
        } catch (e: Exception) {
            Log.e(TAG, "Exception", e)
            promise?.reject(e)
        }
    }

    /**
     * Held as factory references so each prepare call gets new listeners, each with its own guard
     * flag, bound to that call's promise.
     */
    private val preparedListenerFactory: (promise: Promise?) -> MediaPlayer.OnPreparedListener =
        PreparedListenerFactory::createListener
    private val errorListenerFactory: (promise: Promise?) -> MediaPlayer.OnErrorListener =
        ErrorListenerFactory::createListener

    fun release() {
        // Throws Error when no player exists, e.g. after prepare rejected an unusable source.
        val mediaPlayer = mediaPlayer ?: throw Error("release failed, error: media player is null")
        mediaPlayer.release()
    }

    /**
     * Returns true only when the player was playing and has been stopped. In both cases the player
     * is reset to idle and needs a new source and preparation before it plays again. Focus is
     * abandoned only for a sound that does not mix with others and whose key equals the given key:
     * with this.key 3.0, a key of 3.0 abandons focus, while null or 4.0 keeps it. The audio mode
     * is restored only when the sound uses audio routing. With no player it returns false, or
     * throws when errorOnFail is true.
     */
    fun reset(key: Double?, soundFocusManager: AudioFocusManager, errorOnFail: Boolean): Boolean {
        val player = player
        if (player != null) {
            if (player.isPlaying) {
                player.stop()
                if (!isMixWithOthers) {
                    if (this.key == key) {
                        soundFocusManager.abandonFocus(isUseAudioRouting)
                    }
                }
                player.reset()
                return true
            } else {
                player.reset()
                return false
            }
        } else if (errorOnFail) {
            throw Error("reset failed, error: media player is null")
        }
        return false
    }

    private object PreparedListenerFactory {
        class PreparedListener(private val promise: Promise?) :
            MediaPlayer.OnPreparedListener {
            private var promiseResolved = false

            /**
             * The flag, checked under the listener's lock, makes this listener resolve its promise
             * at most once even if onPrepared fires again.
             */
            @Synchronized
            override fun onPrepared(mp: MediaPlayer) {
                Log.d(
                    TAG,
                    "getOnPreparedListener: onPrepared promiseResolved: $promiseResolved"
                )
                if (promiseResolved) {
                    return
                }
                promiseResolved = true
                val props = Arguments.createMap()
                // MediaPlayer reports milliseconds, so multiplying by .001 gives seconds: 2500 ms
                // becomes 2.5.
                props.putDouble("duration", mp.duration * .001)
                promise?.resolve(props)
                Log.d(TAG, "getOnPreparedListener: onPrepared Done")
            }
        }

        fun createListener(promise: Promise?): MediaPlayer.OnPreparedListener {
            return PreparedListener(promise)
        }
    }

    private object ErrorListenerFactory {
        class ErrorListener(private val promise: Promise?) :
            MediaPlayer.OnErrorListener {
            private var promiseRejected = false

            @Synchronized
            override fun onError(mp: MediaPlayer, what: Int, extra: Int): Boolean {
                Log.d(
                    TAG,
                    "onErrorListener: onError promiseRejected $promiseRejected"
                )
                if (promiseRejected) {
                    return true
                }
                promiseRejected = true
                val props = Arguments.createMap()
                props.putInt("what", what)
                props.putInt("extra", extra)
                // The what and extra codes reach JavaScript only inside the message text, through
                // the map's string form.
                promise?.reject(Error("Error Preparing the Sound:$props"))
                return true
            }
        }

        fun createListener(promise: Promise?): MediaPlayer.OnErrorListener {
            return ErrorListener(promise)
        }
    }

    companion object {
        private const val TAG = "RNSound/SoundInstance"
    }
}
