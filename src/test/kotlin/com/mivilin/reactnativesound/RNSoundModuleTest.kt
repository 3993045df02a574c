/*
 * Exercises the sound module end to end under Robolectric. It covers preparing players from
 * several kinds of source, playing under audio focus, reacting to focus changes and noisy-output
 * broadcasts, and choosing and applying audio routes from the shadow device list. Every
 * MediaPlayer the module creates is captured through the shadow create listener, so a test
 * inspects the last player made. Focus answers are set on the shadow AudioManager before a call,
 * and work the module posts is flushed by idling the main looper.
 */
package com.mivilin.reactnativesound

import android.content.Intent
import android.media.AudioAttributes
import android.media.AudioDeviceInfo
import android.media.AudioDeviceInfo.TYPE_BLUETOOTH_A2DP
import android.media.AudioDeviceInfo.TYPE_BUILTIN_EARPIECE
import android.media.AudioDeviceInfo.TYPE_BUILTIN_SPEAKER
import android.media.AudioDeviceInfo.TYPE_WIRED_HEADSET
import android.media.AudioManager
import android.media.AudioManager.AUDIOFOCUS_REQUEST_DELAYED
import android.media.AudioManager.AUDIOFOCUS_REQUEST_FAILED
import android.media.AudioManager.AUDIOFOCUS_REQUEST_GRANTED
import android.media.MediaPlayer
import android.media.PlaybackParams
import android.os.Looper
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.AudioDeviceInfoBuilder
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo
import org.robolectric.shadows.ShadowMediaPlayer.State
import org.robolectric.shadows.util.DataSource
import testing.TestPromise
import testing.events
import testing.module
import testing.reactContext

/**
 * Robolectric's player keeps no playback params; a real one does, and its synchronous prepare
 * throws on a source that never prepares.
 */
@Implements(MediaPlayer::class)
class ParamsShadowMediaPlayer : ShadowMediaPlayer() {
    /**
     * Starts as default params and is replaced whole by each setter call, so a read returns
     * exactly the last object set.
     */
    private var params = PlaybackParams()
    @Implementation protected fun getPlaybackParams() = params
    @Implementation protected fun setPlaybackParams(p: PlaybackParams) { params = p }
    /**
     * A negative preparation delay marks a source that never prepares; only then does the
     * synchronous path throw, and every other source uses the shadow's normal prepare.
     */
    @Implementation override fun prepare() = if (mediaInfo.preparationDelay < 0) throw IOException("Prepare failed.") else super.prepare()
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ParamsShadowMediaPlayer::class])
class RNSoundModuleTest {
    private val url = "https://example.com/a.mp3"
    /**
     * Filled by the create listener in setUp in creation order, so last() is the player that the
     * most recent prepare built.
     */
    private val players = mutableListOf<MediaPlayer>()
    private lateinit var am: AudioManager

    @Before
    fun setUp() {
        // Every source reports 2500 ms of duration and no preparation delay unless addMediaInfo
        // says otherwise, and focus requests are granted until a test changes the answer.
        ShadowMediaPlayer.setMediaInfoProvider { MediaInfo(2500, 0) }
        ShadowMediaPlayer.setCreateListener { p, _ -> players += p }
        am = RuntimeEnvironment.getApplication().getSystemService(AudioManager::class.java)!!
        focus(AUDIOFOCUS_REQUEST_GRANTED)
    }

    private fun rn() = module<RNSoundModule>("RNSound")
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    /**
     * Sets the result that the shadow AudioManager gives the module's focus requests.
     */
    private fun focus(result: Int) = shadowOf(am).setNextFocusRequestResponse(result)
    private fun lastRequest() = shadowOf(am).lastAudioFocusRequest
    private fun abandoned() = shadowOf(am).lastAbandonedAudioFocusRequest
    private fun call(f: (TestPromise) -> Unit) = TestPromise().also(f)
    private fun device(type: Int): AudioDeviceInfo = AudioDeviceInfoBuilder.newBuilder().setType(type).build()
    private fun devices(vararg types: Int) = shadowOf(am).setOutputDevices(types.map { device(it) })
    private fun route() = call { rn().getCurrentAudioRoute(it) }.value
    /**
     * Route from the latest onAudioRouteChanged event; this fails if none has been emitted.
     */
    private fun lastRoute() = (events("onAudioRouteChanged").last() as ReadableMap).getString("route")
    private fun lastState() = (events("onPlaybackStateChanged").last() as ReadableMap).toHashMap()
    /**
     * Keys go through the bridge as doubles, so the expected map converts the key the same way to
     * compare equal with toHashMap.
     */
    private fun state(key: Int, playing: Boolean, finished: Boolean) =
        hashMapOf<String, Any>("key" to key.toDouble(), "isPlaying" to playing, "isFinished" to finished)

    /**
     * Booleans and strings keep their type; any other value must be a Number and is stored as a
     * double.
     */
    private fun options(vararg pairs: Pair<String, Any>) = Arguments.createMap().apply {
        pairs.forEach { (k, v) ->
            when (v) {
                is Boolean -> putBoolean(k, v)
                is String -> putString(k, v)
                else -> putDouble(k, (v as Number).toDouble())
            }
        }
    }

    /**
     * Prepares the sound, idles the looper so an asynchronous prepare completes, asserts the
     * promise resolved and returns the player that prepare created.
     */
    private fun prepared(key: Double, opts: ReadableMap = options()): MediaPlayer {
        val p = call { rn().prepare(url, key, opts, it) }
        idle()
        assertTrue(p.resolved)
        return players.last()
    }

    @Test
    fun prepareLoadsEachKindOfSourceWithItsOptions() {
        // A bare name with loadSync and every player option set; the 2500 ms duration comes back
        // as 2.5 seconds.
        val raw = call {
            rn().prepare("ringback", 1.0, options("loadSync" to true, "volume" to 0.5, "isLooping" to true,
                "streamType" to "STREAM_ALARM", "usage" to "USAGE_ALARM", "contentType" to "CONTENT_TYPE_SONIFICATION"), it)
        }
        idle()
        assertEquals(2.5, (raw.value as ReadableMap).getDouble("duration"), 0.0)
        val player = shadowOf(players.last())
        assertTrue(players.last().isLooping)
        assertEquals(0.5f, player.leftVolume)
        assertEquals(AudioAttributes.USAGE_ALARM, player.audioAttributes.usage)
        assertEquals(AudioAttributes.CONTENT_TYPE_SONIFICATION, player.audioAttributes.contentType)
        assertEquals(AudioManager.STREAM_ALARM, player.audioAttributes.volumeControlStream)

        // An unknown usage string falls back to USAGE_MEDIA, and this source prepares
        // asynchronously, so the promise stays pending until the looper runs.
        val web = call { rn().prepare(url, 2.0, options("usage" to "NO_SUCH_USAGE"), it) }
        assertFalse(web.resolved)
        idle()
        assertTrue(web.resolved)
        assertEquals(AudioAttributes.USAGE_MEDIA, shadowOf(players.last()).audioAttributes.usage)

        // A plain file path and an asset path both resolve only after the looper runs.
        val file = File.createTempFile("sound", ".mp3")
        val local = call { rn().prepare(file.path, 3.0, options(), it) }
        val asset = call { rn().prepare("asset:/sounds/beep.wav", 6.0, options(), it) }
        idle()
        assertTrue(local.resolved && asset.resolved)

        // A missing local file rejects at once with FileNotFoundException, without waiting for the
        // looper.
        val missing = call { rn().prepare("/no/such/file.mp3", 4.0, options(), it) }
        assertTrue(missing.error is FileNotFoundException)

        // A player error rejects once, however often the player reports it.
        val broken = "https://example.com/broken.mp3"
        // The negative preparation delay makes this source never prepare.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(broken), MediaInfo(2500, -1))
        val failing = call { rn().prepare(broken, 5.0, options(), it) }
        shadowOf(players.last()).invokeErrorListener(1, -1004)
        shadowOf(players.last()).invokeErrorListener(1, -1004)
        assertTrue(failing.rejected)
        assertEquals(1, failing.settled)
        // With loadSync the same source fails inside the synchronous prepare, which
        // ParamsShadowMediaPlayer makes throw.
        assertTrue(call { rn().prepare(broken, 7.0, options("loadSync" to true), it) }.rejected)
    }

    @Test
    fun playAsksForTransientFocusAndEmitsItsState() {
        val player = prepared(1.0)
        val play = call { rn().play(1.0, it) }
        assertEquals(true, play.value)
        assertTrue(player.isPlaying)
        // An ordinary sound asks for transient focus.
        assertEquals(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT, lastRequest().durationHint)
        assertEquals(state(1, true, false), lastState())
        val request = lastRequest()
        // Playing a sound that is already playing resolves without a new focus request.
        assertEquals(true, call { rn().play(1.0, it) }.value)
        assertSame(request, lastRequest())

        // After a pause, a failed or delayed focus answer rejects play and leaves the player
        // stopped.
        rn().pause(1.0, null)
        focus(AUDIOFOCUS_REQUEST_FAILED)
        assertTrue(call { rn().play(1.0, it) }.rejected)
        focus(AUDIOFOCUS_REQUEST_DELAYED)
        assertTrue(call { rn().play(1.0, it) }.rejected)
        assertFalse(player.isPlaying)
        focus(AUDIOFOCUS_REQUEST_GRANTED)
        // A later gain delivered to the delayed request's listener starts the sound that request
        // was for.
        lastRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN)
        assertTrue(player.isPlaying)

        // A non-looping sound that completes gives up its focus.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000))
        assertFalse(player.isPlaying)
        assertEquals(state(1, false, true), lastState())
        assertSame(lastRequest().audioFocusRequest, abandoned())

        // mixWithOthers skips focus: play succeeds despite the failed answer, and no new request
        // is recorded.
        val mixing = prepared(2.0, options("mixWithOthers" to true))
        focus(AUDIOFOCUS_REQUEST_FAILED)
        val before = lastRequest()
        assertEquals(true, call { rn().play(2.0, it) }.value)
        assertTrue(mixing.isPlaying)
        assertSame(before, lastRequest())
    }

    @Test
    fun routedPlayWithBluetoothAndHeadsetStartsLater() {
        // Routing is on and both Bluetooth and a wired headset are present, so play neither starts
        // nor settles right away.
        val player = prepared(1.0, options("useAudioRouting" to true))
        devices(TYPE_BLUETOOTH_A2DP, TYPE_WIRED_HEADSET)
        val play = call { rn().play(1.0, it) }
        assertEquals(0, play.settled)
        assertFalse(player.isPlaying)
        val deadline = System.currentTimeMillis() + 5000
        // The delayed start is waited out in real time, polling for up to 5 seconds, rather than
        // by idling the main looper.
        while (play.settled == 0 && System.currentTimeMillis() < deadline) Thread.sleep(20)
        assertEquals(true, play.value)
        assertTrue(player.isPlaying)
        assertEquals(state(1, true, false), lastState())
        rn().release(1.0, null)
    }

    @Test
    fun pauseStopResetAndReleaseGiveUpFocus() {
        // Each way of stopping gives up focus: the abandoned request must be the same one that was
        // last requested.
        val player = prepared(1.0)
        rn().play(1.0, null)
        assertEquals(true, call { rn().pause(1.0, it) }.value)
        assertFalse(player.isPlaying)
        assertEquals(state(1, false, false), lastState())
        assertSame(lastRequest().audioFocusRequest, abandoned())

        rn().play(1.0, null)
        // 1000 ms into playback, so stop must also rewind the position to 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
        assertEquals(true, call { rn().stop(1.0, it) }.value)
        idle()
        assertFalse(player.isPlaying)
        assertEquals(0, player.currentPosition)
        assertEquals(state(1, false, true), lastState())
        assertSame(lastRequest().audioFocusRequest, abandoned())

        rn().play(1.0, null)
        // reset returns the player to IDLE and reports the sound as finished.
        assertEquals(true, call { rn().reset(1.0, it) }.value)
        assertEquals(State.IDLE, shadowOf(player).state)
        assertEquals(state(1, false, true), lastState())
        assertSame(lastRequest().audioFocusRequest, abandoned())

        // The first release ends the player; a second release still resolves, but pause, stop and
        // reset on a released key reject.
        assertEquals(true, call { rn().release(1.0, it) }.value)
        assertEquals(State.END, shadowOf(player).state)
        assertEquals(true, call { rn().release(1.0, it) }.value)
        assertTrue(call { rn().pause(1.0, it) }.rejected)
        assertTrue(call { rn().stop(1.0, it) }.rejected)
        assertTrue(call { rn().reset(1.0, it) }.rejected)

        val other = prepared(2.0)
        // Destroying the catalyst instance releases every remaining player, sets the audio mode
        // back to normal and stops reacting to device changes, so adding a device afterwards emits
        // nothing.
        am.mode = AudioManager.MODE_IN_COMMUNICATION
        rn().onCatalystInstanceDestroy()
        assertEquals(State.END, shadowOf(other).state)
        assertEquals(AudioManager.MODE_NORMAL, am.mode)
        val seen = events("onAvailableDevicesChanged").size
        shadowOf(am).addOutputDevice(device(TYPE_BLUETOOTH_A2DP), true)
        assertEquals(seen, events("onAvailableDevicesChanged").size)
    }

    @Test
    fun playerSettersActOnAPreparedSoundOnly() {
        val player = prepared(1.0)
        // Each setter resolves true on a prepared key and takes effect on its player.
        assertEquals(true, call { rn().setVolume(1.0, 0.2f, 0.3f, it) }.value)
        assertEquals(0.2f, shadowOf(player).leftVolume)
        assertEquals(0.3f, shadowOf(player).rightVolume)
        assertEquals(true, call { rn().setLooping(1.0, true, it) }.value)
        assertTrue(player.isLooping)
        assertEquals(true, call { rn().setSpeed(1.0, 1.5f, it) }.value)
        assertEquals(1.5f, player.playbackParams.speed)
        // Times are in seconds: 1.25 becomes a 1250 ms seek after the looper runs, and
        // getCurrentTime converts back.
        assertEquals(true, call { rn().setCurrentTime(1.0, 1.25f, it) }.value)
        idle()
        assertEquals(1250, player.currentPosition)
        assertEquals(1.25, call { rn().getCurrentTime(1.0, it) }.value as Double, 1e-9)

        // Key 9 was never prepared, so every setter and getter rejects.
        assertTrue(call { rn().setVolume(9.0, 0.2f, 0.3f, it) }.rejected)
        assertTrue(call { rn().setLooping(9.0, true, it) }.rejected)
        assertTrue(call { rn().setSpeed(9.0, 1.5f, it) }.rejected)
        assertTrue(call { rn().setCurrentTime(9.0, 1f, it) }.rejected)
        assertTrue(call { rn().getCurrentTime(9.0, it) }.rejected)
    }

    @Test
    fun systemVolumeIsTheMusicStreamsShare() {
        // Volume is reported as a share of the music stream maximum; with a maximum of 15, level 6
        // reads as 0.4.
        val max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        am.setStreamVolume(AudioManager.STREAM_MUSIC, 6, 0)
        assertEquals(6f / max, call { rn().getSystemVolume(it) }.value)
        assertEquals(true, call { rn().setSystemVolume(0.5f, it) }.value)
        // Setting 0.5 must land on (max + 1) / 2; with a maximum of 15 that is 8, the same as
        // rounding 7.5 up.
        assertEquals((max + 1) / 2, am.getStreamVolume(AudioManager.STREAM_MUSIC))
    }

    @Test
    fun permanentFocusResolvesOnlyWhenGranted() {
        // Permanent focus asks for AUDIOFOCUS_GAIN and resolves only when granted.
        assertEquals(true, call { rn().requestAndroidPermanentFocus(it) }.value)
        assertEquals(AudioManager.AUDIOFOCUS_GAIN, lastRequest().durationHint)
        focus(AUDIOFOCUS_REQUEST_FAILED)
        assertTrue(call { rn().requestAndroidPermanentFocus(it) }.rejected)
    }

    @Test
    fun focusLossesPauseAndNoisyOutputPauses() {
        // Kept focus: the system only reports a gain to a listener that still holds its request.
        val player = prepared(1.0, options("releaseFocusOnPause" to false))
        // Always targets the latest focus request's listener, which belongs to the sound that last
        // asked for focus.
        val change = { c: Int -> lastRequest().listener.onAudioFocusChange(c) }
        rn().play(1.0, null)
        change(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT)
        assertFalse(player.isPlaying)
        change(AudioManager.AUDIOFOCUS_GAIN)
        assertTrue(player.isPlaying)
        // A permanent loss pauses, and a following gain does not resume; a loss that allows
        // ducking also pauses a sound without mayDuck.
        change(AudioManager.AUDIOFOCUS_LOSS)
        change(AudioManager.AUDIOFOCUS_GAIN)
        assertFalse(player.isPlaying)
        rn().play(1.0, null)
        change(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK)
        assertFalse(player.isPlaying)

        // mayDuck keeps playing through a loss that allows ducking, but the noisy-output broadcast
        // pauses it once the looper runs.
        val ducking = prepared(2.0, options("mayDuck" to true))
        rn().play(2.0, null)
        change(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK)
        assertTrue(ducking.isPlaying)
        reactContext().sendBroadcast(Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY))
        idle()
        assertFalse(ducking.isPlaying)

        // A mixing sound holds no focus, so a loss sent to the previous sound's listener leaves it
        // playing.
        val mixing = prepared(3.0, options("mixWithOthers" to true))
        rn().play(3.0, null)
        change(AudioManager.AUDIOFOCUS_LOSS)
        assertTrue(mixing.isPlaying)
    }

    @Test
    fun routesAreStoredAndAppliedOnlyWhileARoutedSoundHoldsFocus() {
        // With speaker, earpiece and wired headset present, the headset is the current route, and
        // the available list leaves out the earpiece, with one map per route.
        devices(TYPE_BUILTIN_SPEAKER, TYPE_BUILTIN_EARPIECE, TYPE_WIRED_HEADSET)
        assertEquals("WIRED_HEADSET", route())
        val available = call { rn().getAvailableMelvaRia(it) }.value as ReadableArray
        assertEquals(listOf("SPEAKER", "WIRED_HEADSET"), (0 until available.size()).map { available.getMap(it)!!.getString("route") })
        assertEquals("BUILTIN_SPEAKER", available.getMap(0)!!.getString("type"))
        assertTrue(available.getMap(0)!!.hasKey("id") && available.getMap(0)!!.hasKey("productName"))

        val activity = reactContext().currentActivity!!
        val stream = activity.volumeControlStream
        // Choosing the speaker only stores the route and announces it; speakerphone stays off
        // until a routed sound holds focus.
        assertEquals(true, call { rn().setSpeakerphone(true, it) }.value)
        assertEquals("SPEAKER", route())
        assertEquals("SPEAKER", lastRoute())
        assertFalse(am.isSpeakerphoneOn)

        prepared(1.0, options("useAudioRouting" to true))
        // Playing a routed sound applies the stored speaker route and points the volume keys at
        // the music stream.
        rn().play(1.0, null)
        assertTrue(am.isSpeakerphoneOn)
        assertEquals(AudioManager.STREAM_MUSIC, activity.volumeControlStream)
        // Earpiece switches to communication mode and the voice-call stream; Bluetooth then turns
        // SCO on and returns to normal mode.
        rn().setCurrentAudioRoute("EARPIECE")
        assertEquals("EARPIECE", lastRoute())
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, am.mode)
        assertFalse(am.isSpeakerphoneOn)
        assertEquals(AudioManager.STREAM_VOICE_CALL, activity.volumeControlStream)
        rn().setCurrentAudioRoute("BLUETOOTH")
        assertTrue(am.isBluetoothScoOn)
        assertEquals(AudioManager.MODE_NORMAL, am.mode)

        // Stopping the routed sound undoes the routing and restores the activity's earlier volume
        // stream; clearing speakerphone then falls back to the wired headset.
        rn().stop(1.0, null)
        assertFalse(am.isBluetoothScoOn)
        assertEquals(stream, activity.volumeControlStream)
        rn().setSpeakerphone(false, null)
        assertEquals("WIRED_HEADSET", lastRoute())
    }

    @Test
    fun deviceChangesPickTheRouteAndEmitTheDevices() {
        devices(TYPE_BUILTIN_EARPIECE, TYPE_BUILTIN_SPEAKER)
        rn()
        // Counted after the module exists, so only the three device changes below are measured.
        val seen = events("onAvailableDevicesChanged").size
        val bluetooth = device(TYPE_BLUETOOTH_A2DP)
        // Each added or removed device emits a route change and a device list: the headset and
        // then Bluetooth take the route, and removing Bluetooth hands it back to the headset.
        shadowOf(am).addOutputDevice(device(TYPE_WIRED_HEADSET), true)
        assertEquals("WIRED_HEADSET", lastRoute())
        shadowOf(am).addOutputDevice(bluetooth, true)
        assertEquals("BLUETOOTH", lastRoute())
        val payload = events("onAvailableDevicesChanged").last() as ReadableMap
        // Four devices: earpiece, speaker, headset and Bluetooth.
        assertEquals(4, payload.getArray("devices")!!.size())
        shadowOf(am).removeOutputDevice(bluetooth, true)
        assertEquals("WIRED_HEADSET", lastRoute())
        assertEquals(seen + 3, events("onAvailableDevicesChanged").size)
    }

    @Test
    fun constantsSayAndroid() {
        assertEquals(true, rn().constants["IsAndroid"])
    }
}
