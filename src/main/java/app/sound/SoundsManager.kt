/*
 * Plays and stops call sounds, vibrates for incoming calls and moves call audio between wired
 * headset, Bluetooth, earpiece and speaker. initialize parses a JSON map of sound names and builds
 * four single-sound SoundPoolPlayers; play and stop then dispatch on SoundType, with the incoming
 * ringtone gated by app flags, ringer mode and Do Not Disturb. routeAudio changes AudioManager
 * state and registers a device callback that re-routes when outputs change, reporting route and
 * mask to VoiceConnectionService. The audio state seen at construction is kept for
 * restoreAudioState.
 */
package app.sound

import android.app.NotificationManager
import android.content.Context
import android.media.AudioAttributes
import android.media.AudioDeviceCallback
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.os.VibrationEffect
import android.os.Vibrator
import android.telecom.CallAudioState
import android.util.Log
import app.calldetection.CallDetectionManager
import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.ReadableArray
import com.mivilin.callkeep.VoiceConnectionService
import java.util.Timer
import java.util.TimerTask
import org.json.JSONObject

class SoundsManager(
        private val reactContext: ReactContext,
        private val callDetectionManager: CallDetectionManager
) {
    /**
     * The four players stay null until initialize runs createPlayers; each one loads and plays a
     * single sound type.
     */
    private var ringtonePlayer: SoundPoolPlayer? = null
    private var ringingPlayer: SoundPoolPlayer? = null
    private var endedPlayer: SoundPoolPlayer? = null
    private var callWaitingPlayer: SoundPoolPlayer? = null
    /**
     * routeAudio unregisters the previous callback before registering a new one, so only the
     * latest is kept here.
     */
    private var audioDeviceCallback: AudioDeviceChangeCallback? = null
    /**
     * Read by preferredRouteType, where the first entry present among current outputs wins;
     * setRouteTypes can replace the list.
     */
    private var routeTypes: List<Int> =
            listOf(
                    CallAudioState.ROUTE_WIRED_HEADSET, // INFO: Wired headset high priority
                    CallAudioState.ROUTE_BLUETOOTH, // INFO: Bluetooth
                    CallAudioState.ROUTE_EARPIECE, // INFO: Earpiece
                    CallAudioState.ROUTE_SPEAKER // INFO: Speaker low priority
            )
    /**
     * Channel whose Do Not Disturb bypass setting decides ringing while DND is on; initialize
     * overwrites this default.
     */
    private var callsChannelId: String = "default_incoming_calls_channel_id"
    /**
     * Created on first use by a delayed CALL_ENDED play; the timer runs its tasks one at a time on
     * a single non-daemon thread.
     */
    private val endedSoundTimer by lazy { Timer("play ended sound", false) }

    /**
     * Starting values follow the device ringer mode at construction until initialize or the
     * setters replace them. audioManager and vibrator are getters without backing fields, so
     * calling them here, above their declarations, is valid.
     */
    private var appVibrate: Boolean = this.hasVibrator() && this.isRingerModeVibrate()
    private var appSilent: Boolean = !this.isRingerModeAudible()

    /**
     * Snapshot taken when the manager is built, before routeAudio changes mode, speakerphone or
     * SCO; restoreAudioState writes it back.
     */
    private val originalAudioMode: Int = this.audioManager.mode
    private val originalSpeakerphone: Boolean = this.audioManager.isSpeakerphoneOn
    private val originalBluetoothSco: Boolean = this.audioManager.isBluetoothScoOn

    /**
     * Each key must be a SoundType constant name, since valueOf throws IllegalArgumentException
     * otherwise, and malformed JSON throws JSONException. For example {"CALL_ENDED":"bye"} maps
     * CALL_ENDED to bye; a type left out reaches its player as a null name, so the player's
     * default sound is used.
     */
    private fun parseSoundMap(soundMapJson: String): HashMap<SoundType, String> {
        val soundMap = HashMap<SoundType, String>()
        val soundMapJsonObj = JSONObject(soundMapJson)
        val iter = soundMapJsonObj.keys()
        while (iter.hasNext()) {
            val key = iter.next()
            val value = soundMapJsonObj.getString(key)
            val soundType = SoundType.valueOf(key)
            soundMap[soundType] = value
        }
        return soundMap
    }

    private fun playRingtone() {
        Log.i("SampleCallSoundsManager", "playRingtone")
        // During an active call only the call-waiting tone plays; vibration and the app, ringer
        // and DND checks are skipped.
        if (callDetectionManager.isInActiveCall) {
            Log.i(
                    "SampleCallSoundsManager",
                    "playRingtone inActiveCall, playing CALL_WAITING"
            )
            if (callWaitingPlayer != null) {
                callWaitingPlayer!!.play(SoundType.CALL_WAITING)
            }
        } else {
            Log.i(
                    "SampleCallSoundsManager", "playRingtone NoActive Call, " +
                            "audioManager.ringerMode { ${this.audioManager.getRingerMode()} }, " +
                            "notificationManager.currentInterruptionFilter { ${this.notificationManager.currentInterruptionFilter} }, " +
                            "hasVibrator { ${this.hasVibrator()} }, " +
                            "appVibrate { ${this.appVibrate} }, " +
                            "appSilent { ${this.appSilent} }, " +
                            "ringerModeVibrate { ${this.isRingerModeVibrate()} }, " +
                            "ringerModePlayRingTone { ${this.isRingerModeAudible()} }, " +
                            "isNativeDNDEnabled , { ${this.isNativeDndEnabled} }, " +
                            "hasDndException { ${this.hasDndException()} }, " +
                            "canVibrate { ${this.canVibrate()} }, " + "canPlayRingtone { ${this.canPlayRingtone()} }"
            )

            // Vibration and ringtone are decided independently, so in normal ringer mode with
            // appVibrate on and appSilent off both happen at once.
            if (canVibrate()) {
                val attributes =
                        AudioAttributes.Builder()
                                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                                .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                                .build()
                vibrator.vibrate(vibrationEffect, attributes)
            }

            if (canPlayRingtone()) {
                ringtonePlayer?.play(SoundType.CALL_INCOMING_RINGTONE)
            }
        }
    }

    private fun stopRingtone() {
        Log.i("SampleCallSoundsManager", "stopRingtone")
        // Both tones are stopped because playRingtone may have started either one, depending on
        // the call state at that time.
        callWaitingPlayer?.stop(SoundType.CALL_WAITING)
        ringtonePlayer?.stop(SoundType.CALL_INCOMING_RINGTONE)
        // Cancelled whatever appVibrate is now, since it may have been turned off while vibrating.
        vibrator.cancel()
    }

    /**
     * Folds device types into the four CallAudioState routes: wired headset, headphones and USB
     * headset all count as wired, SCO and A2DP both as Bluetooth; any other type yields 0, which
     * getOutputRouteTypes drops.
     */
    private fun mapDeviceType(info: AudioDeviceInfo): Int {
        return when (info.type) {
            AudioDeviceInfo.TYPE_WIRED_HEADSET -> CallAudioState.ROUTE_WIRED_HEADSET
            AudioDeviceInfo.TYPE_WIRED_HEADPHONES -> CallAudioState.ROUTE_WIRED_HEADSET
            AudioDeviceInfo.TYPE_BUILTIN_EARPIECE -> CallAudioState.ROUTE_EARPIECE
            AudioDeviceInfo.TYPE_BUILTIN_SPEAKER -> CallAudioState.ROUTE_SPEAKER
            AudioDeviceInfo.TYPE_BLUETOOTH_SCO -> CallAudioState.ROUTE_BLUETOOTH
            AudioDeviceInfo.TYPE_BLUETOOTH_A2DP -> CallAudioState.ROUTE_BLUETOOTH
            AudioDeviceInfo.TYPE_USB_HEADSET -> CallAudioState.ROUTE_WIRED_HEADSET
            else -> 0 // not supported
        }
    }

    private val audioManager: AudioManager
        get() = reactContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager

    /**
     * May hold duplicates, for example [EARPIECE, SPEAKER, BLUETOOTH, BLUETOOTH] when both SCO and
     * A2DP outputs exist; callers only test membership or OR the values, so duplicates do not
     * change results.
     */
    private fun getOutputRouteTypes(): List<Int> {
        return audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS)
                .map { mapDeviceType(it) }
                .filter { it != 0 }
    }

    /**
     * With DND active the channel must also be allowed to bypass it. Example: ringer normal and
     * appSilent false gives false with DND on and no bypass, but true with DND off.
     */
    private fun canPlayRingtone(): Boolean {
        return if (this.isNativeDndEnabled) {
            this.hasDndException() && !this.appSilent && this.isRingerModeAudible()
        } else {
            !this.appSilent && this.isRingerModeAudible()
        }
    }

    /**
     * Requires vibrator hardware, appVibrate and a ringer mode of normal or vibrate, plus the
     * channel bypass when DND is active.
     */
    private fun canVibrate(): Boolean {
        return if (this.isNativeDndEnabled) {
            this.hasDndException() &&
                    this.hasVibrator() &&
                    this.appVibrate &&
                    this.isRingerModeVibrate()
        } else {
            this.hasVibrator() && this.appVibrate && this.isRingerModeVibrate()
        }
    }

    /**
     * The channel named by callsChannelId is read directly, so it is expected to exist.
     */
    private fun hasDndException(): Boolean {
        return this.notificationManager.getNotificationChannel(this.callsChannelId).canBypassDnd()
    }

    private fun hasVibrator(): Boolean {
        return (vibrator.hasVibrator())
    }

    private val notificationManager: NotificationManager
        get() = reactContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    /**
     * Only silent and vibrate modes count as inaudible; any unrecognised mode is treated as
     * audible.
     */
    private fun isRingerModeAudible(): Boolean {
        when (audioManager.ringerMode) {
            AudioManager.RINGER_MODE_NORMAL -> {
                return (true)
            }
            AudioManager.RINGER_MODE_SILENT -> {
                return (false)
            }
            AudioManager.RINGER_MODE_VIBRATE -> {
                return (false)
            }
            else -> {
                return (true)
            }
        }
    }

    /**
     * Unlike isRingerModeAudible, an unrecognised mode counts as not vibrating, so normal and
     * vibrate are the only modes that allow it.
     */
    private fun isRingerModeVibrate(): Boolean {
        when (audioManager.ringerMode) {
            AudioManager.RINGER_MODE_NORMAL -> {
                return (true)
            }
            AudioManager.RINGER_MODE_SILENT -> {
                return (false)
            }
            AudioManager.RINGER_MODE_VIBRATE -> {
                return (true)
            }
            else -> {
                return (false)
            }
        }
    }

    private val vibrationEffect: VibrationEffect
        get() = VibrationEffect.createWaveform(VIBRATION_PATTERN, 1)

    private val vibrator: Vibrator
        get() = reactContext.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator

    /**
     * Existing players are released before being replaced, so calling initialize again does not
     * leave old pools alive. Each player gets one sound type, its own audio attributes and the
     * configured name, or null when the JSON left that type out. Only the ringtone player receives
     * onRingToneReady, so that callback reports the ringtone load alone.
     */
    private fun createPlayers(
            soundTypesJson: String,
            onRingToneReady: (() -> Unit)?
    ) {
        val soundTypes = parseSoundMap(soundTypesJson)
        listOfNotNull(callWaitingPlayer, ringtonePlayer, ringingPlayer, endedPlayer).forEach { it.release() }
        // The call-waiting and ringing players use the voice-call legacy stream, the ended player
        // the notification stream, and the ringtone player sets no legacy stream, only ringtone
        // usage.
        callWaitingPlayer =
                SoundPoolPlayer(
                        reactContext,
                        1,
                        AudioAttributes.Builder()
                                .setLegacyStreamType(AudioManager.STREAM_VOICE_CALL)
                                .setUsage(AudioAttributes.USAGE_NOTIFICATION_COMMUNICATION_REQUEST)
                                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                                .build(),
                        java.util.HashMap<SoundType, String?>(
                                mapOf(
                                        Pair<SoundType, String?>(
                                                SoundType.CALL_WAITING,
                                                soundTypes[SoundType.CALL_WAITING]
                                        )
                                )
                        ),
                        null
                )
        ringtonePlayer =
                SoundPoolPlayer(
                        reactContext,
                        1,
                        AudioAttributes.Builder()
                                .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                                .build(),
                        java.util.HashMap<SoundType, String?>(
                                mapOf(
                                        Pair<SoundType, String?>(
                                                SoundType.CALL_INCOMING_RINGTONE,
                                                soundTypes[SoundType.CALL_INCOMING_RINGTONE]
                                        )
                                )
                        ),
                        onRingToneReady
                )
        ringingPlayer =
                SoundPoolPlayer(
                        reactContext,
                        1,
                        AudioAttributes.Builder()
                                .setLegacyStreamType(AudioManager.STREAM_VOICE_CALL)
                                .setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
                                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                                .build(),
                        java.util.HashMap<SoundType, String?>(
                                mapOf(
                                        (Pair<SoundType, String?>(
                                                SoundType.CALL_RINGING,
                                                soundTypes[SoundType.CALL_RINGING]
                                        ))
                                )
                        ),
                        null
                )
        endedPlayer =
                SoundPoolPlayer(
                        reactContext,
                        1,
                        AudioAttributes.Builder()
                                .setLegacyStreamType(AudioManager.STREAM_NOTIFICATION)
                                .setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION_SIGNALLING)
                                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                                .build(),
                        java.util.HashMap<SoundType, String?>(
                                mapOf(
                                        (Pair<SoundType, String?>(
                                                SoundType.CALL_ENDED,
                                                soundTypes[SoundType.CALL_ENDED]
                                        ))
                                )
                        ),
                        null
                )
    }

    /**
     * INTERRUPTION_FILTER_ALL is 1; priority (2), none (3) and alarms (4) all count as DND on,
     * while unknown (0) and ALL count as off.
     */
    private val isNativeDndEnabled: Boolean
        get() = this.notificationManager.currentInterruptionFilter > NotificationManager.INTERRUPTION_FILTER_ALL

    /**
     * CALL_WAITING falls to the warning branch here; it plays only through CALL_INCOMING_RINGTONE
     * while a call is active.
     */
    fun play(soundType: SoundType) {
        when (soundType) {
            SoundType.CALL_INCOMING_RINGTONE -> this.playRingtone()
            SoundType.CALL_ENDED -> {
                // The task holds the player captured at scheduling time rather than reading
                // endedPlayer when it runs.
                val endedPlayer = this.endedPlayer
                if (endedPlayer != null) {
                    // Plays 750 ms later on the manager's one timer thread.
                    endedSoundTimer.schedule(
                            PlayEndedSoundTask(endedPlayer),
                            750L
                    )
                }
            }
            SoundType.CALL_RINGING -> ringingPlayer?.play(soundType)
            else ->
                    Log.w(
                            "SampleCallSoundsManager",
                            "play $soundType : Unknown Sound to play"
                    )
        }
    }

    /**
     * Mode is restored first, then SCO is started or stopped to match the snapshot before the SCO
     * and speakerphone flags are set.
     */
    fun restoreAudioState() {
        val audioManager = this.audioManager
        audioManager.mode = this.originalAudioMode
        if (this.originalBluetoothSco) audioManager.startBluetoothSco()
        else audioManager.stopBluetoothSco()
        audioManager.isBluetoothScoOn = this.originalBluetoothSco
        audioManager.isSpeakerphoneOn = this.originalSpeakerphone
    }

    /**
     * These two setters only change the flags; canPlayRingtone and canVibrate read them again on
     * each playRingtone, so changes apply from the next ring.
     */
    fun setAppSilent(silent: Boolean) {
        this.appSilent = silent
    }

    fun setAppVibrate(vibrate: Boolean) {
        this.appVibrate = vibrate
    }

    // Returns the route that was actually applied.
    fun routeAudio(routeType: Int): Int {
        // Outputs are captured before the mode switch, and every branch decides from this list.
        val previousRouteTypes: List<Int> = this.getOutputRouteTypes()
        this.audioManager.mode = AudioManager.MODE_IN_COMMUNICATION

        var finalRouteType = CallAudioState.ROUTE_WIRED_HEADSET
        // Examples: EARPIECE requested with a headset plugged in returns WIRED_HEADSET and drops
        // SCO if on; without a headset it returns EARPIECE. BLUETOOTH requested with no Bluetooth
        // output turns the speaker off and returns BLUETOOTH without starting SCO. Any unlisted
        // value returns SPEAKER without touching the speakerphone.
        when (routeType) {
            CallAudioState.ROUTE_BLUETOOTH -> {
                this.audioManager.setSpeakerphoneOn(false)
                if (previousRouteTypes.contains(CallAudioState.ROUTE_BLUETOOTH)) {
                    this.audioManager.startBluetoothSco()
                    this.audioManager.setBluetoothScoOn(true)
                }
                finalRouteType = CallAudioState.ROUTE_BLUETOOTH
            }
            CallAudioState.ROUTE_EARPIECE,
            CallAudioState.ROUTE_WIRED_HEADSET,
            CallAudioState.ROUTE_WIRED_OR_EARPIECE -> {
                this.audioManager.setSpeakerphoneOn(false)
                if (previousRouteTypes.contains(CallAudioState.ROUTE_WIRED_HEADSET)) {
                    if (this.audioManager.isBluetoothScoOn()) {
                        this.audioManager.stopBluetoothSco()
                        this.audioManager.setBluetoothScoOn(false)
                    }
                } else {
                    finalRouteType = CallAudioState.ROUTE_EARPIECE
                }
            }
            CallAudioState.ROUTE_SPEAKER -> {
                // SCO is switched off here only when a wired output is also present; otherwise it
                // is left as it was.
                if (previousRouteTypes.contains(CallAudioState.ROUTE_WIRED_HEADSET) &&
                                this.audioManager.isBluetoothScoOn()
                ) {
                    this.audioManager.stopBluetoothSco()
                    this.audioManager.setBluetoothScoOn(false)
                }
                this.audioManager.setSpeakerphoneOn(true)
                finalRouteType = CallAudioState.ROUTE_SPEAKER
            }
            else -> finalRouteType = CallAudioState.ROUTE_SPEAKER
        }

        // Remove existing callback if any
        if (this.audioDeviceCallback != null) {
            this.audioManager.unregisterAudioDeviceCallback(this.audioDeviceCallback)
        }

        // Update state
        this.audioDeviceCallback = AudioDeviceChangeCallback(finalRouteType)
        // A null handler delivers the callbacks on the main looper. The callback stores
        // finalRouteType, so removing a device of that route triggers a fallback.
        this.audioManager.registerAudioDeviceCallback(this.audioDeviceCallback, null)
        return finalRouteType
    }

    /**
     * Stopping CALL_INCOMING_RINGTONE also stops the call-waiting tone and vibration. For
     * CALL_ENDED only a stream already playing is stopped; a play still waiting on the timer is
     * not cancelled.
     */
    fun stop(soundType: SoundType) {
        Log.i("SampleCallSoundsManager", "stop soundType:$soundType")
        when (soundType) {
            SoundType.CALL_INCOMING_RINGTONE -> this.stopRingtone()
            SoundType.CALL_RINGING -> ringingPlayer?.stop(soundType)
            SoundType.CALL_ENDED -> endedPlayer?.stop(soundType)
            else ->
                    Log.w(
                            "SampleCallSoundsManager",
                            "stop $soundType : Unknown Sound to stop"
                    )
        }
    }

    fun getAppSilent(): Boolean {
        return this.appSilent
    }

    fun getAppVibrate(): Boolean {
        return this.appVibrate
    }

    /**
     * Example with the default order: outputs earpiece, speaker and Bluetooth give
     * ROUTE_BLUETOOTH. first throws NoSuchElementException when no listed route is among the
     * outputs.
     */
    val preferredRouteType: Int
        get() {
            val outputRouteTypes = this.getOutputRouteTypes()
            return routeTypes.first { value: Int -> outputRouteTypes.contains(value) }
        }

    /**
     * Bitwise OR of the routes present; with ROUTE_EARPIECE 1, ROUTE_BLUETOOTH 2 and ROUTE_SPEAKER
     * 8 connected the mask is 11. reduce throws on an empty list, so at least one supported output
     * is expected.
     */
    val routeMask: Int
        get() {
            return this.getOutputRouteTypes()
                    .reduce { prev: Int, curr: Int ->
                        prev or curr
                    }
        }

    /**
     * Numbers from a React Native array arrive as Double through toArrayList, so they are
     * converted to Int and non-number entries are dropped; a null array keeps the current order.
     * The preferred route is published first, routeAudio then takes its request from
     * VoiceConnectionService.getAudioRoute, and the mask is published last.
     */
    fun setRouteTypes(routeTypes: ReadableArray? = null) {
        this.routeTypes =
                routeTypes?.toArrayList()
                        ?.filterIsInstance<Double>()
                        ?.map { it.toInt() }
                        ?: this.routeTypes
        VoiceConnectionService.setAudioRoute(this.preferredRouteType)
        this.routeAudio(VoiceConnectionService.getAudioRoute())
        VoiceConnectionService.setAudioRouteMask(this.routeMask)
    }

    /**
     * Must run before play(); until then the players are null and play does nothing.
     */
    fun initialize(
            types: String,
            appSilent: Boolean,
            appVibrate: Boolean,
            callsChannelId: String,
            onRingToneReady: () -> Unit
    ) {
        // These overwrite the ringer-derived starting flags; the players are then rebuilt from the
        // JSON map.
        this.appSilent = appSilent
        this.appVibrate = appVibrate
        this.callsChannelId = callsChannelId
        this.createPlayers(types, onRingToneReady)
    }

    /**
     * Registered by routeAudio with the route it applied; it switches route when a headset or
     * Bluetooth output arrives or when a device of that route goes away.
     */
    private inner class AudioDeviceChangeCallback(
            private val routeType: Int
    ) : AudioDeviceCallback() {
        /**
         * The service is told the requested route, not the value routeAudio returns, and the mask
         * is recomputed from current outputs. routeAudio also registers a new callback, which is
         * why callers unregister this one first.
         */
        private fun switchRoute(newRouteType: Int) {
            routeAudio(newRouteType)
            VoiceConnectionService.setAudioRoute(newRouteType)
            VoiceConnectionService.setAudioRouteMask(
                    this@SoundsManager.routeMask
            )
        }

        override fun onAudioDevicesAdded(addedDevices: Array<AudioDeviceInfo>?) {
            super.onAudioDevicesAdded(addedDevices)
            // An added list equal to the last one seen is skipped; devices lives in the companion
            // object, so this memory is shared by every callback and manager instance.
            if (addedDevices != null && !addedDevices.contentEquals(devices)) {
                devices = addedDevices
                for (device in addedDevices) {
                    val addedRouteType: Int = mapDeviceType(device)
                    // Only a headset or Bluetooth addition that differs from the service's current
                    // route and also shows up among current outputs qualifies. Example: plugging
                    // in a wired headset while on speaker switches to WIRED_HEADSET; the first
                    // qualifying device ends the loop.
                    if ((addedRouteType == CallAudioState.ROUTE_BLUETOOTH ||
                                    addedRouteType == CallAudioState.ROUTE_WIRED_HEADSET) &&
                                    addedRouteType !=
                                            VoiceConnectionService.getAudioRoute()
                    ) {
                        if (getOutputRouteTypes().contains(addedRouteType)) {
                            audioManager
                                    .unregisterAudioDeviceCallback(this)
                            switchRoute(addedRouteType)
                            break
                        }
                    }
                }
            }
        }

        override fun onAudioDevicesRemoved(removedDevices: Array<AudioDeviceInfo>?) {
            super.onAudioDevicesRemoved(removedDevices)
            if (removedDevices != null) {
                for (device in removedDevices) {
                    // Example: routed to Bluetooth and the Bluetooth device disconnects; with the
                    // default order and only earpiece and speaker left, the fallback is EARPIECE.
                    if (mapDeviceType(device) == routeType) {
                        audioManager.unregisterAudioDeviceCallback(this)
                        switchRoute(this@SoundsManager.preferredRouteType)
                        break
                    }
                }
            }
        }
    }

    /**
     * Runs on the timer thread and plays the ended tone through the player it was given.
     */
    class PlayEndedSoundTask constructor(private val soundPlayer: SoundPoolPlayer) :
            TimerTask() {
        override fun run() {
            soundPlayer.play(SoundType.CALL_ENDED)
        }
    }

    companion object {
        /**
         * Timings in ms alternate off and on, starting with off: off 1000, on 1000, off 1000, on
         * 1000, off 1000. With repeat index 1 the first second is silent, then one second on and
         * one second off repeat until cancelled.
         */
        private val VIBRATION_PATTERN =
                longArrayOf(
                        1000,
                        1000,
                        1000,
                        1000,
                        1000
                )

        /**
         * Last added-device list seen by any AudioDeviceChangeCallback; it starts empty, so the
         * first non-empty list always passes the equality check.
         */
        private var devices: Array<AudioDeviceInfo> = emptyArray()
    }
}
