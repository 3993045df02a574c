/*
 * Tests RNAudioModule's promise-based methods under Robolectric: route queries and changes against
 * the mask and route stored in VoiceConnectionService, loading and playing call sounds through one
 * player per sound type, and the rules that decide whether the incoming ringtone sounds and
 * vibrates. Each player's SoundPool is reached by reflection through the module's soundsManager,
 * and its shadow, which also records stop calls, is told whether each sound loaded. Calls created
 * through Telecom and the service's route values are reset after each test.
 */
package com.mivilin.callkeep.audioManagement

import android.app.NotificationChannel
import android.app.NotificationManager
import android.media.AudioManager
import android.media.SoundPool
import android.os.Bundle
import android.os.Vibrator
import android.telecom.DisconnectCause
import android.telecom.TelecomManager
import com.facebook.react.bridge.ReadableMap
import com.mivilin.callkeep.CallConnection
import com.mivilin.callkeep.RNCallKeepModule
import com.mivilin.callkeep.VoiceConnectionService
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.AudioDeviceInfoBuilder
import org.robolectric.shadows.ShadowSoundPool
import org.robolectric.shadows.ShadowTelecomManager.CallRequestMode
import org.robolectric.util.ReflectionHelpers.getField
import testing.TestPromise
import testing.events
import testing.module
import testing.reactContext

/** ShadowSoundPool that also records stop(). */
@Implements(SoundPool::class)
class StopRecordingSoundPool : ShadowSoundPool() {
    /**
     * Stream ids passed to stop, kept per pool so each player's stops are counted on their own.
     */
    val stopped = mutableListOf<Int>()

    @Implementation
    protected fun stop(streamID: Int) {
        stopped += streamID
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [StopRecordingSoundPool::class])
class RNAudioModuleTest {
    private val m = module<RNAudioModule>("RNAudioModule")
    private val ctx = reactContext()
    private val audio = ctx.getSystemService(AudioManager::class.java)!!
    private val vibrator = shadowOf(ctx.getSystemService(Vibrator::class.java))
    private val notifications = ctx.getSystemService(NotificationManager::class.java)!!
    private val uuids = mutableListOf<String>()

    @After
    fun resetService() {
        uuids.forEach { VoiceConnectionService.endConnection(it, DisconnectCause(DisconnectCause.LOCAL), null) }
        // The mask and route are held by the service, not the module, so they are set back to 0
        // for the next test.
        VoiceConnectionService.setAudioRouteMask(0)
        VoiceConnectionService.setAudioRoute(0)
    }

    private fun call(f: (TestPromise) -> Unit) = TestPromise().also(f)

    private fun raw(name: String) = ctx.resources.getIdentifier(name, "raw", ctx.packageName)

    /**
     * Follows soundsManager, then the named player, then its soundPool by reflection, and returns
     * that pool's shadow.
     */
    private fun pool(player: String): StopRecordingSoundPool =
        Shadow.extract(getField<Any>(getField<Any>(getField(m, "soundsManager"), player), "soundPool"))

    /** Initializes the sounds and reports each load as [ok]. */
    private fun init(ok: Boolean = true, ringing: String = "ringback", channel: String = "calls"): TestPromise {
        // Only a channel named calls bypasses Do Not Disturb, which the ringtone rules test relies
        // on.
        notifications.createNotificationChannel(
            NotificationChannel(channel, channel, NotificationManager.IMPORTANCE_HIGH).apply { setBypassDnd(channel == "calls") })
        val json = """{"CALL_INCOMING_RINGTONE":"ringtone_xylo","CALL_RINGING":"$ringing","CALL_ENDED":"hangup","CALL_WAITING":"call_waiting"}"""
        val p = call { m.initializeSoundsManager(json, false, true, channel, it) }
        // Each player's pool is told its sound loaded or failed to, and the ringing player is
        // always sent ringback, whatever name the map gave it.
        mapOf("ringtonePlayer" to "ringtone_xylo", "ringingPlayer" to "ringback", "endedPlayer" to "hangup", "callWaitingPlayer" to "call_waiting")
            .forEach { (player, name) -> pool(player).notifyResourceLoaded(raw(name), ok) }
        return p
    }

    private fun loops(player: String, name: String) = pool(player).getResourcePlaybacks(raw(name)).map { it.loop }

    /** Telecom has VoiceConnectionService create the call. */
    private fun incomingCall(uuid: String, registered: Boolean): CallConnection {
        val telecom = ctx.getSystemService(TelecomManager::class.java)!!
        // With all requests allowed, VoiceConnectionService has the connection ready to look up by
        // uuid straight after the call.
        shadowOf(telecom).setCallRequestMode(CallRequestMode.ALLOW_ALL)
        telecom.addNewIncomingCall(RNCallKeepModule.getPhoneAccountHandle(), Bundle().apply {
            putString("callUUID", uuid); putString("EXTRA_CALLER_NAME", "Ann")
            putBoolean("EXTRA_IS_REGISTERED_WITH_TELECOM_SERVICE", registered)
        })
        // Recorded so resetService ends it.
        uuids += uuid
        return VoiceConnectionService.getConnection(uuid)!!
    }

    @Test
    fun routesOfferedToJsFollowTheServiceMask() {
        VoiceConnectionService.setAudioRouteMask(15)
        VoiceConnectionService.setAudioRoute(8)
        fun routes() = (call { m.getAvailableMelvaRia(it) }.value as ReadableMap).getArray("routes")!!.toArrayList()
        // Mask 15 holds all four routes, listed as Bluetooth 2, earpiece 1, wired headset 4 and
        // speaker 8; Bluetooth availability is true here and false at mask 0.
        assertEquals(listOf(2.0, 1.0, 4.0, 8.0), routes())
        assertEquals(true, call { m.getBluetoothDevicesAvailability(it) }.value)
        assertEquals(8, call { m.getAudioRoute(it) }.value)
        VoiceConnectionService.setAudioRouteMask(0)
        assertEquals(listOf<Any>(), routes())
        assertEquals(false, call { m.getBluetoothDevicesAvailability(it) }.value)
    }

    @Test
    fun changeAudioRouteRoutesConnectionsOrRejects() {
        // Device types 1 and 2 are the built-in earpiece and speaker; mask 9 is earpiece 1 plus
        // speaker 8.
        shadowOf(audio).setOutputDevices(listOf(1, 2).map { AudioDeviceInfoBuilder.newBuilder().setType(it).build() })
        VoiceConnectionService.setAudioRouteMask(9)
        VoiceConnectionService.setAudioRoute(1)
        val a = incomingCall("a", true)
        a.setActive()
        // For a call registered with Telecom, the change marks the connection but leaves the
        // speakerphone off and the service route at 1.
        assertEquals(8, call { m.changeAudioRoute(8, it) }.value)
        assertTrue(getField(a, "routeChanging"))
        assertFalse(audio.isSpeakerphoneOn)
        assertEquals(1, VoiceConnectionService.getAudioRoute())

        val b = incomingCall("b", false)
        // For an unregistered call the module applies the route itself, turning on the
        // speakerphone and setting the service route to 8.
        assertEquals(8, call { m.changeAudioRoute(8, it) }.value)
        assertTrue(getField(b, "routeChanging"))
        assertTrue(audio.isSpeakerphoneOn)
        assertEquals(8, VoiceConnectionService.getAudioRoute())

        // Route 2 is not in mask 9, so the promise rejects.
        assertEquals("RouteNotFound", call { m.changeAudioRoute(2, it) }.code)
    }

    @Test
    fun initializeSoundsManagerLoadsSoundsAndRejectsBadJson() {
        // An unknown ringing name still resolves, and playing CALL_RINGING loops the ringback
        // resource without end (loop -1).
        assertEquals(true, init(ringing = "no_such_sound").value)
        assertEquals(1, events("RINGTONE_LOADED").size)
        call { m.playSound("CALL_RINGING", it) }
        assertEquals(listOf(-1), loops("ringingPlayer", "ringback"))
        // After initializing again with failed loads, play and stop reach nothing on the ringing
        // pool: no playbacks and no stops.
        init(ok = false)
        call { m.playSound("CALL_RINGING", it) }
        call { m.stopSound("CALL_RINGING", it) }
        assertEquals(listOf<Int>(), loops("ringingPlayer", "ringback") + pool("ringingPlayer").stopped)

        // Types left out of the map load their built-in sound.
        assertEquals(true, call { m.initializeSoundsManager("""{"CALL_RINGING":"ringback"}""", false, true, "calls", it) }.value)
        // Unparsable JSON and an unknown type key both reject.
        assertTrue(call { m.initializeSoundsManager("{", false, true, "calls", it) }.rejected)
        assertTrue(call { m.initializeSoundsManager("""{"CALL_HOLD":"x"}""", false, true, "calls", it) }.rejected)
    }

    @Test
    fun playAndStopSoundsByName() {
        init()
        assertEquals(true, call { m.playSound("CALL_INCOMING_RINGTONE", it) }.value)
        // The ringtone loops and vibrates in five 1000 ms steps repeating from index 1; one stop
        // ends both.
        assertEquals(listOf(-1), loops("ringtonePlayer", "ringtone_xylo"))
        assertTrue(vibrator.isVibrating)
        assertArrayEquals(longArrayOf(1000, 1000, 1000, 1000, 1000), vibrator.pattern)
        assertEquals(1, vibrator.repeat)
        call { m.stopSound("CALL_INCOMING_RINGTONE", it) }
        assertEquals(1, pool("ringtonePlayer").stopped.size)
        assertTrue(vibrator.isCancelled)

        call { m.playSound("CALL_RINGING", it) }
        call { m.stopSound("CALL_RINGING", it) }
        assertEquals(listOf(-1), loops("ringingPlayer", "ringback"))
        assertEquals(1, pool("ringingPlayer").stopped.size)

        call { m.playSound("CALL_ENDED", it) }
        // CALL_ENDED plays only after playSound returns, so the test polls every 9 ms for up to 5
        // s; it plays once (loop 0).
        assertEquals(listOf<Int>(), loops("endedPlayer", "hangup"))
        val end = System.currentTimeMillis() + 5000
        while (loops("endedPlayer", "hangup").isEmpty() && System.currentTimeMillis() < end) Thread.sleep(9)
        assertEquals(listOf(0), loops("endedPlayer", "hangup"))
        call { m.stopSound("CALL_ENDED", it) }
        assertEquals(1, pool("endedPlayer").stopped.size)

        // A null type resolves false, while an unknown type rejects.
        assertEquals(false, call { m.playSound(null, it) }.value)
        assertEquals(false, call { m.stopSound(null, it) }.value)
        assertTrue(call { m.playSound("CALL_HOLD", it) }.rejected)
        assertTrue(call { m.stopSound("CALL_HOLD", it) }.rejected)
    }

    @Test
    fun silentAndVibrateResolveTheManagersValues() {
        // Each setter resolves with the value it stored, which the getter then returns.
        assertEquals(true, call { m.setSilent(true, it) }.value)
        assertEquals(true, call { m.getSilent(it) }.value)
        assertEquals(false, call { m.setVibrateWhileRinging(false, it) }.value)
        assertEquals(false, call { m.getVibrateWhileRinging(it) }.value)
    }

    @Test
    fun ringtoneRulesAndCallWaiting() {
        init()
        val v = ctx.getSystemService(Vibrator::class.java)!!
        // Clears earlier playbacks and vibration, plays the ringtone, and returns whether the
        // sound played and whether the phone vibrates.
        fun ring(): List<Boolean> {
            pool("ringtonePlayer").clearPlayed(); v.cancel()
            call { m.playSound("CALL_INCOMING_RINGTONE", it) }
            return listOf(pool("ringtonePlayer").wasResourcePlayed(raw("ringtone_xylo")), vibrator.isVibrating)
        }
        assertEquals(listOf(true, true), ring())
        // Turning vibration off while ringing still lets the stop end it.
        m.setVibrateWhileRinging(false, TestPromise())
        call { m.stopSound("CALL_INCOMING_RINGTONE", it) }
        assertFalse(vibrator.isVibrating)
        m.setVibrateWhileRinging(true, TestPromise())
        m.setSilent(true, TestPromise())
        // The silent flag mutes only the sound and the vibrate flag controls only vibration;
        // vibrate ringer mode keeps vibration, and silent ringer mode removes both.
        assertEquals(listOf(false, true), ring())
        m.setSilent(false, TestPromise())
        m.setVibrateWhileRinging(false, TestPromise())
        assertEquals(listOf(true, false), ring())
        m.setVibrateWhileRinging(true, TestPromise())
        audio.ringerMode = AudioManager.RINGER_MODE_VIBRATE
        assertEquals(listOf(false, true), ring())
        audio.ringerMode = AudioManager.RINGER_MODE_SILENT
        assertEquals(listOf(false, false), ring())
        audio.ringerMode = AudioManager.RINGER_MODE_NORMAL
        // Under priority Do Not Disturb the calls channel, which bypasses it, still rings and
        // vibrates; after initializing on the quiet channel, which does not, neither happens.
        notifications.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_PRIORITY)
        assertEquals(listOf(true, true), ring())
        init(channel = "quiet")
        assertEquals(listOf(false, false), ring())

        notifications.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_ALL)
        // During a call (MODE_IN_CALL) the ringtone stays off and the call waiting sound loops
        // instead, and stopping the ringtone stops that sound.
        audio.mode = AudioManager.MODE_IN_CALL
        assertEquals(listOf(false, false), ring())
        assertEquals(listOf(-1), loops("callWaitingPlayer", "call_waiting"))
        call { m.stopSound("CALL_INCOMING_RINGTONE", it) }
        assertEquals(1, pool("callWaitingPlayer").stopped.size)
    }
}
