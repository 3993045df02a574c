/*
 * Exercises the call-keeping module and VoiceConnectionService under Robolectric, with a shadow
 * TelecomManager told to allow or deny each request, and checks connection states, the events sent
 * to JavaScript, audio routing, conferences, the proximity wake lock and the package's module
 * list. VoiceConnectionService keeps its connections, audio route and proximity manager at class
 * level, so start resets the route and endCalls ends every remaining connection and turns VoIP off
 * before the next test. Private fields the checks need are read through ReflectionHelpers.
 */
package com.mivilin.callkeep

import android.content.Context
import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorManager
import android.media.AudioManager
import android.os.PowerManager
import android.telecom.CallAudioState
import android.telecom.CallAudioState.ROUTE_BLUETOOTH
import android.telecom.CallAudioState.ROUTE_EARPIECE
import android.telecom.Connection
import android.telecom.DisconnectCause
import android.telecom.PhoneAccount
import android.telecom.TelecomManager
import android.telephony.TelephonyManager
import android.view.WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
import android.view.WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
import app.telecom.ConnectConference
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.mivilin.callkeep.devicePhoneCall.RNDevicePhoneCall
import com.mivilin.gotoconnect.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor
import org.robolectric.util.ReflectionHelpers
import testing.TestPromise
import testing.events
import testing.launchMain
import testing.module
import testing.reactContext

/** Records the routes a connection asks Telecom to switch to. */
@Implements(Connection::class)
class ShadowRouteConnection {
    @Implementation
    fun setAudioRoute(route: Int) {
        routes.add(route)
    }

    companion object {
        /**
         * Shared by every connection and kept across tests, so the test that uses this shadow
         * clears it first.
         */
        val routes = ArrayList<Int>()
    }
}

@RunWith(RobolectricTestRunner::class)
class CallKeepTest {
    /**
     * Getters, so each use looks the service or module up again rather than keeping one from
     * construction.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val sensors get() = shadowOf(app.getSystemService(SensorManager::class.java))
    private val telecom get() = app.getSystemService(TelecomManager::class.java)!!
    private val keep get() = module<RNCallKeepModule>("RNCallKeep")
    private lateinit var sensor: Sensor
    private lateinit var main: ActivityController<MainActivity>

    @Before
    fun start() {
        VoiceConnectionService.setAudioRoute(0)
        // A proximity sensor with a maximum range of 5, so in the wake lock test a reading of 0 is
        // near and 5 is far.
        sensor = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY)
        shadowOf(sensor).setMaximumRange(5f)
        sensors.addSensor(sensor)
        main = launchMain()
    }

    @After
    fun endCalls() {
        // Keys are copied first because ending a call removes it from the connections map.
        VoiceConnectionService.getConnections().keys.toList().forEach { keep.endCall(it, true) }
        keep.setVoip(false)
    }

    private fun incoming(uuid: String?, name: String = "Ann", routes: ArrayList<Double>? = null): CallConnection {
        // Routes, when given, reach the module as a ReadableArray of doubles; the shadow Telecom
        // then allows the request, which creates the connection.
        keep.displayIncomingCall(uuid, name, routes?.let { Arguments.createArray().apply { it.forEach(::pushDouble) } })
        return shadowOf(telecom).allowIncomingCall(shadowOf(telecom).lastIncomingCall) as CallConnection
    }

    private fun outgoing(uuid: String?, allow: Boolean): Connection? {
        keep.startCall(uuid, "123", "Bo")
        val call = shadowOf(telecom).lastOutgoingCall
        if (allow) return shadowOf(telecom).allowOutgoingCall(call)
        shadowOf(telecom).denyOutgoingCall(call)
        return null
    }

    private fun last(name: String) = events(name).last() as ReadableMap
    private fun uuids(name: String) = events(name).map { (it as ReadableMap).getString("callUUID") }
    /**
     * proximityManager is a static field of VoiceConnectionService, read by reflection.
     */
    private fun proximity(): ProximityManager = ReflectionHelpers.getStaticField(VoiceConnectionService::class.java, "proximityManager")
    private fun proximityLockOn(): Boolean = ReflectionHelpers.getField(proximity(), "proximityScreenLockEnabled")

    @Test
    fun incomingCallRingsAndIsAnswered() {
        val account = telecom.getPhoneAccount(RNCallKeepModule.getPhoneAccountHandle())
        assertEquals(PhoneAccount.CAPABILITY_SELF_MANAGED, account.capabilities)
        incoming("u1")
        val other = incoming("u2")
        val call = incoming("u3", "Dave u1")
        assertEquals(Connection.STATE_RINGING, call.state)
        assertEquals(Connection.PROPERTY_SELF_MANAGED, call.connectionProperties)
        assertTrue(call.audioModeIsVoip)
        assertSame(call, VoiceConnectionService.getConnection("u3"))
        // u3's conferenceables hold u2 but not u1, whose uuid appears in u3's caller name "Dave
        // u1".
        assertEquals(listOf(other), call.conferenceables)

        keep.answerIncomingCall("u3")
        // An unknown uuid is ignored, so each answer event is sent once.
        keep.answerIncomingCall("none")
        assertEquals(Connection.STATE_ACTIVE, call.state)
        assertEquals(listOf("u3"), uuids("didAnswerCall"))
        assertEquals(listOf("u3"), uuids("shouldActivateAudio"))
        val calls = TestPromise().also(keep::getCalls).value as ReadableArray
        val states = (0 until calls.size()).associate { calls.getMap(it).getString("callUUID") to calls.getMap(it).getInt("state") }
        assertEquals(mapOf("u1" to Connection.STATE_RINGING, "u2" to Connection.STATE_RINGING, "u3" to Connection.STATE_ACTIVE), states)
    }

    @Test
    fun endingCallsRemovesThemAndTheLastCleansUp() {
        // Registered by hand so the test can see the last call unregister it.
        proximity().registerProximityListener()
        val window = main.get().window
        window.addFlags(FLAG_SHOW_WHEN_LOCKED or FLAG_TURN_SCREEN_ON)
        val calls = listOf(incoming("r"), incoming("d"), incoming("a"))
        // The first two endings leave the lock-screen flag and the proximity listener in place;
        // only ending the last call clears both window flags and unregisters the listener.
        calls[0].onReject()
        calls[1].onDisconnect()
        assertEquals(FLAG_SHOW_WHEN_LOCKED, window.attributes.flags and FLAG_SHOW_WHEN_LOCKED)
        assertTrue(sensors.hasListener(proximity()))
        calls[2].onAbort()

        assertEquals(listOf(DisconnectCause.REJECTED, DisconnectCause.LOCAL, DisconnectCause.CANCELED), calls.map { it.disconnectCause.code })
        assertEquals(listOf("r", "d", "a"), uuids("didEndCall"))
        assertTrue(VoiceConnectionService.getConnections().isEmpty())
        assertEquals(0, window.attributes.flags and (FLAG_SHOW_WHEN_LOCKED or FLAG_TURN_SCREEN_ON))
        assertFalse(sensors.hasListener(proximity()))
    }

    @Test
    fun callWithoutUuidIsNotStoredAndAudioIsRestoredOnlyKeepingFocus() {
        // A null uuid still goes through Telecom but is not stored, and the module logs an ERROR
        // event.
        incoming(null)
        assertTrue(VoiceConnectionService.getConnections().isEmpty())
        assertEquals("callUUID is null", last("CallKeepLog").getString("message"))
        assertEquals("ERROR", last("CallKeepLog").getString("level"))

        val audio = app.getSystemService(AudioManager::class.java)!!
        audio.mode = AudioManager.MODE_IN_COMMUNICATION
        // The mode returns to normal only once the last call, z, ends with false; ending x with
        // true, and y while z remains, leaves communication mode in place.
        incoming("x")
        keep.endCall("x", true)
        incoming("y")
        incoming("z")
        keep.endCall("y", false)
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.mode)
        keep.endCall("z", false)
        assertEquals(AudioManager.MODE_NORMAL, audio.mode)
    }

    @Test
    fun outgoingCallDialsAndDeniedCallsEnd() {
        val call = outgoing("o1", true)!!
        assertEquals(Connection.STATE_DIALING, call.state)
        assertTrue(sensors.hasListener(proximity()))
        assertEquals(listOf("o1"), uuids("didStartCall"))
        assertEquals(listOf("o1"), uuids("shouldActivateAudio"))

        outgoing("o2", false)
        // Denied calls with a null or empty uuid report "unavailable" and log nothing; only o2
        // produces an ERROR log, whose message ends in its uuid.
        outgoing(null, false)
        outgoing("", false)
        assertEquals(listOf("o2", "unavailable", "unavailable"), uuids("didEndCall"))
        val logs = events("CallKeepLog").map { (it as ReadableMap).getString("level") to it.getString("message")!!.endsWith("o2") }
        assertEquals(listOf("ERROR" to true), logs)
    }

    @Test
    fun callActionsSendTheirEvents() {
        val call = incoming("h")
        call.onAnswer()
        val conference = ConnectConference(RNCallKeepModule.getPhoneAccountHandle())
        conference.addConnection(call)
        // While the call is in a conference, onHold leaves it ACTIVE; after removal it moves to
        // HOLDING. These three hold requests produce two didHoldCall events.
        call.onHold()
        assertEquals(Connection.STATE_ACTIVE, call.state)
        keep.setOnHold("h", true)
        conference.removeConnection(call)
        call.onHold()
        assertEquals(Connection.STATE_HOLDING, call.state)
        assertEquals(listOf("h", "h"), uuids("didHoldCall"))
        keep.setOnHold("h", false)
        assertEquals(Connection.STATE_ACTIVE, call.state)
        assertEquals(listOf("h"), uuids("didUnholdCall"))
        call.onPlayDtmfTone('7')
        assertEquals("7", last("didSendDTMF").getString("digits"))
        call.onSilence()
        assertEquals(listOf("h"), uuids("didSilence"))

        // Only changes of the muted flag send events: true, true, false, false gives one mute and
        // one unmute event.
        for (muted in listOf(true, true, false, false)) call.onCallAudioStateChanged(CallAudioState(muted, ROUTE_EARPIECE, ROUTE_EARPIECE))
        assertEquals(listOf("h"), uuids("didMuteCall"))
        assertEquals(listOf("h"), uuids("didUnmuteCall"))
    }

    @Test
    @Config(shadows = [ShadowRouteConnection::class])
    fun telecomAudioStateSwitchesToPriorityRouteOrIsPublished() {
        ShadowRouteConnection.routes.clear()
        val mask = ROUTE_EARPIECE or ROUTE_BLUETOOTH
        // The priority routes are 8 (speaker) then 2 (Bluetooth); mask 3 lacks 8, so Bluetooth is
        // picked, and since it differs from the current earpiece route the connection asks Telecom
        // to switch instead of publishing anything.
        val call = incoming("p", routes = arrayListOf(8.0, 2.0))
        call.onCallAudioStateChanged(CallAudioState(false, ROUTE_EARPIECE, mask))
        assertEquals(listOf(ROUTE_BLUETOOTH), ShadowRouteConnection.routes)
        assertTrue(events("audioRouteDidChange").isEmpty())

        // Once Telecom reports the chosen route, it is published, the mask is stored in the
        // service and the proximity lock is off.
        call.onCallAudioStateChanged(CallAudioState(false, ROUTE_BLUETOOTH, mask))
        assertEquals(ROUTE_BLUETOOTH, last("audioRouteDidChange").getInt("output"))
        assertEquals(mask, VoiceConnectionService.getAudioRouteMask())
        assertFalse(proximityLockOn())

        val plain = incoming("q")
        // Without priority routes the current route is published as it is; the proximity screen
        // lock is on for the earpiece and off for ROUTE_WIRED_OR_EARPIECE (5), and no route
        // request is made.
        plain.onCallAudioStateChanged(CallAudioState(false, ROUTE_EARPIECE, mask))
        assertEquals(ROUTE_EARPIECE, last("audioRouteDidChange").getInt("output"))
        assertTrue(proximityLockOn())
        plain.onCallAudioStateChanged(CallAudioState(false, CallAudioState.ROUTE_WIRED_OR_EARPIECE, mask))
        assertEquals(2, events("audioRouteDidChange").size)
        assertEquals(CallAudioState.ROUTE_WIRED_OR_EARPIECE, VoiceConnectionService.getAudioRoute())
        assertFalse(proximityLockOn())
        assertEquals(listOf(ROUTE_BLUETOOTH), ShadowRouteConnection.routes)
    }

    @Test
    fun conferenceMergesSplitsAndEnds() {
        val first = incoming("c1")
        val second = incoming("c2")
        first.onAnswer()
        second.onAnswer()
        first.onHold()
        // Merging the held c1 with c2 puts both in one conference and makes c1 ACTIVE again.
        keep.conferenceCalls("c1", "c2")
        val conference = first.conference!!
        assertSame(conference, second.conference)
        assertEquals(Connection.STATE_ACTIVE, first.state)
        val merge = last("didMergeCall")
        assertEquals("c1", merge.getString("callUUID"))
        assertEquals("c2", merge.getString("callUUIDToGroupWith"))

        // Splitting on c1 ends the conference, holds both calls and sends didSplitCall for c2
        // only.
        keep.splitCall("c1")
        assertNull(first.conference ?: second.conference)
        assertEquals(listOf(Connection.STATE_HOLDING, Connection.STATE_HOLDING), listOf(first.state, second.state))
        assertEquals(Connection.STATE_DISCONNECTED, conference.state)
        assertEquals(listOf("c2"), uuids("didSplitCall"))

        keep.setVoip(true)
        // In VoIP mode the merge still forms a conference but sends no didMergeCall; unknown uuids
        // passed to split and end change nothing.
        keep.conferenceCalls("c1", "c2")
        assertEquals(1, events("didMergeCall").size)
        val voip = first.conference!!
        keep.splitCall("nope")
        keep.endConference("nope")
        assertSame(voip, second.conference)
        // Ending the conference by c2 removes both calls and disconnects it.
        keep.endConference("c2")
        assertNull(first.conference ?: second.conference)
        assertEquals(Connection.STATE_DISCONNECTED, voip.state)
    }

    @Test
    fun proximityHoldsTheScreenOffLockWhileEnabled() {
        val manager = proximity()
        manager.registerProximityListener()
        val lock: PowerManager.WakeLock = ReflectionHelpers.getField(manager, "proximityLock")
        assertEquals(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, ReflectionHelpers.getField<Int>(lock, "mFlags"))
        fun read(distance: Float) = sensors.sendSensorEventToListeners(
            SensorEventBuilder.newBuilder().setSensor(sensor).setValues(floatArrayOf(distance)).build())

        // With a maximum range of 5, a reading of 0 acquires the lock and 5 releases it. Disabling
        // stops new acquisitions but does not release a lock already held, even on a far reading;
        // only unregistering releases it and removes the listener.
        read(0f)
        assertTrue(lock.isHeld)
        read(5f)
        assertFalse(lock.isHeld)
        manager.disableProximityScreenLock()
        read(0f)
        assertFalse(lock.isHeld)
        manager.enableProximityScreenLock()
        read(0f)
        manager.disableProximityScreenLock()
        read(5f)
        assertTrue(lock.isHeld)
        manager.unRegisterProximityListener()
        assertFalse(lock.isHeld)
        assertFalse(sensors.hasListener(manager))
    }

    @Test
    fun packageGivesItsModulesTheTelephonyFlag() {
        val context = reactContext()
        assertTrue(module<Any>("RNCallKeep") is RNCallKeepModule)
        val phone = shadowOf(app.getSystemService(TelephonyManager::class.java))
        fun flag(): Boolean {
            val modules = CallKeepPackage().createNativeModules(context)
            assertEquals(listOf("RNCallKeep", "RNAudioModule", "RNDevicePhoneCall"), modules.map { it.name })
            // Reads the flag from the second module, RNAudioModule. It is true for a GSM,
            // voice-capable device, and turning voice capability off, setting the phone type to
            // none or setting withoutTelecom each makes it false.
            return ReflectionHelpers.getField(modules[1], "hasTelecomService")
        }

        phone.setPhoneType(TelephonyManager.PHONE_TYPE_GSM)
        phone.setVoiceCapable(true)
        assertTrue(flag())
        phone.setVoiceCapable(false)
        assertFalse(flag())
        phone.setVoiceCapable(true)
        phone.setPhoneType(TelephonyManager.PHONE_TYPE_NONE)
        assertFalse(flag())
        phone.setPhoneType(TelephonyManager.PHONE_TYPE_GSM)
        // withoutTelecom goes into the file named after the package plus "_preferences", the
        // default shared preferences file.
        app.getSharedPreferences(app.packageName + "_preferences", Context.MODE_PRIVATE).edit().putBoolean("withoutTelecom", true).commit()
        assertFalse(flag())
    }

    @Test
    fun devicePhoneCallStartsTheDialerCall() {
        val phoneCall = module<RNDevicePhoneCall>("RNDevicePhoneCall")
        fun call(number: String) = TestPromise().also { phoneCall.initiateDevicePhoneCall(number, it) }

        // An empty number rejects before any intent is started.
        assertEquals("E_EMPTY_NUMBER", call("").code)
        assertEquals("Success", call("555").value)
        val intent = shadowOf(main.get()).nextStartedActivity
        assertEquals(Intent.ACTION_CALL, intent.action)
        assertEquals("tel:555", intent.dataString)
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, intent.flags and Intent.FLAG_ACTIVITY_NEW_TASK)

        // With activity checks on and the main activity's intent filters cleared, starting the
        // call intent fails and the promise rejects.
        shadowOf(app).checkActivities(true)
        shadowOf(app.packageManager).clearIntentFilterForActivity(main.get().componentName)
        assertEquals("E_OPEN_URL_FAILED", call("555").code)
        main.pause().stop().destroy()
        assertEquals("E_ACTIVITY_DOES_NOT_EXIST", call("555").code)
    }
}
