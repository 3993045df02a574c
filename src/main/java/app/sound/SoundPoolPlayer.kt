/*
 * Wraps one SoundPool that preloads a sound per configured type and then plays or stops it by
 * type. The constructor builds the pool, installs the completion listener and starts loading each
 * type in soundTypesMap, resolving the configured raw resource name or else a built-in default
 * name. Loading is asynchronous: the listener matches the returned sample id to its SoundResource
 * and marks it loaded, and play and stop ignore a type until then. play records the stream id that
 * stop later ends.
 */
package app.sound

import android.media.AudioAttributes
import android.media.SoundPool
import android.util.Log
import com.facebook.react.bridge.ReactContext

/**
 * Loads the given sound types into a SoundPool and plays or stops them by type.
 */
class SoundPoolPlayer(
    private val appContext: ReactContext,
    maxStreams: Int,
    attributes: AudioAttributes?,
    private val soundTypesMap: Map<SoundType, String?>,
    onLoaded: (() -> Unit)?,
) {
    private val soundPool: SoundPool
    /**
     * Keyed by sound type; written only in init, then read by the load listener, play and stop.
     */
    private val loadedSounds: HashMap<SoundType, SoundResource> = HashMap()
    private val loadListener: SoundPool.OnLoadCompleteListener

    init {
        soundPool =
            SoundPool.Builder().setMaxStreams(maxStreams)
                .setAudioAttributes(attributes)
                .build()
        loadListener =
            SoundPool.OnLoadCompleteListener { pool, sampleId, status ->
                onLoadComplete(
                    attributes,
                    onLoaded,
                    pool,
                    sampleId,
                    status
                )
            }
        Log.i("SampleCallSoundPool", "init ($soundTypesMap)")
        // The listener is installed before any load call is made, so completions of the loads
        // below reach it.
        soundPool.setOnLoadCompleteListener(loadListener)
        for (soundType in soundTypesMap.keys) {
            val sound = loadSound(soundType)
            if (sound != null) {
                loadedSounds[soundType] = sound
            }
        }
        Log.i("SampleCallSoundPool", "init done, sounds loaded: (" + loadedSounds.size + ")")
    }

    private fun loadSound(soundType: SoundType): SoundResource? {
        Log.d("SampleCallSoundPool", "initializeSoundByType $soundType")
        var id =
            appContext.getResources().getIdentifier(
                soundTypesMap[soundType].orEmpty(),
                "raw",
                appContext.getPackageName()
            )
        // An id of 0 means no raw resource has that name, or no name was given, so the built-in
        // default name for the type is tried.
        if (id == 0) {
            id =
                appContext.getResources().getIdentifier(soundFileNames[soundType], "raw", appContext.getPackageName())
        }
        val sound = SoundResource(id)
        // SoundPool treats loop 0 as a single play and -1 as endless repeat, so the ended tone
        // plays once while every other type repeats until stop is called.
        when (soundType) {
            SoundType.CALL_ENDED -> sound.loop = 0
            else -> sound.loop = -1
        }
        // load returns the sample id at once while decoding continues in the background; the same
        // id later arrives in onLoadComplete, which is how the finished load is matched back to
        // this resource.
        sound.soundId = soundPool.load(appContext, sound.resourceId, sound.priority)
        Log.d(
            "SampleCallSoundPool",
            "initializeSoundByType done id: " + sound.soundId + " resource:" + sound.resourceId
        )
        return sound
    }

    private fun onLoadComplete(
        attributes: AudioAttributes?,
        onLoaded: (() -> Unit)?,
        soundPool: SoundPool?,
        sampleId: Int,
        status: Int
    ) {
        // Linear search over the loaded resources by sample id; an id not found here is ignored
        // without logging or calling onLoaded.
        val sound = loadedSounds.values.stream().filter { candidate: SoundResource ->
            candidate.soundId == sampleId
        }.findFirst().orElse(null)
        if (sound != null) {
            Log.d(
                "SampleCallSoundPool",
                "onLoadListener: sound loaded stream:$attributes id:$sampleId status:$status"
            )
            // Status 0 is success; on any other status the resource stays unloaded, yet onLoaded
            // below still runs, so the readiness callback fires even for a failed load.
            if (status == 0) {
                sound.loaded = true
            }
            if (onLoaded != null) {
                onLoaded()
            }
        }
    }

    fun play(soundType: SoundType) {
        Log.i("SampleCallSoundPool", "play ($soundType)")
        // Returns quietly for a type that was never configured or whose load has not yet
        // succeeded, so an early play is dropped, not queued.
        val sound = loadedSounds[soundType]
        if (sound != null) {
            if (!sound.loaded) {
                return
            }
            // Only the latest stream id is kept per type, so stop can end just that one.
            sound.streamId =
                soundPool.play(
                    sound.soundId,
                    sound.volume,
                    sound.volume,
                    sound.priority,
                    sound.loop,
                    sound.rate
                )
            Log.i("SampleCallSoundPool", "played streamId: " + sound.streamId)
        }
    }

    fun release() {
        soundPool.release()
    }

    fun stop(soundType: SoundType) {
        Log.i("SampleCallSoundPool", "stop ($soundType)")
        val sound = loadedSounds[soundType]
        if (sound != null) {
            if (!sound.loaded) {
                return
            }
            val streamId = sound.streamId
            // streamId is still unset if play never ran for this type, and then nothing is
            // stopped.
            if (streamId != null) {
                soundPool.stop(streamId)
                Log.i("SampleCallSoundPool", "stopped streamId: $streamId")
            }
        }
    }

    companion object {
        /**
         * Fallback raw resource names, used when the configured name for a type does not resolve
         * to a resource.
         */
        private val soundFileNames: HashMap<SoundType, String> =
            hashMapOf(
                SoundType.CALL_RINGING to "ringback",
                SoundType.CALL_ENDED to "hangup",
                SoundType.CALL_WAITING to "call_waiting",
                SoundType.CALL_INCOMING_RINGTONE to "ringtone_xylo"
            )
    }
}
