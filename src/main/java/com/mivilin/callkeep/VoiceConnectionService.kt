/*
 * An Android ConnectionService that builds CallConnection objects for incoming and outgoing
 * self-managed calls. Its companion keeps process-wide state: a UUID-keyed registry of live
 * connections, conferences keyed by a call UUID, the last reported audio route and mask, and the
 * React context and ProximityManager from init. Calls enter the registry in createConnection and
 * leave in endConnection. When the registry empties, lock-screen flags on the current activity are
 * cleared and the proximity listener is unregistered. CallConnection reports route changes to
 * setAudioRoute, which notifies JavaScript and toggles the proximity screen lock.
 */
package com.mivilin.callkeep

import android.app.Activity
import android.telecom.CallAudioState
import android.telecom.Connection
import android.telecom.ConnectionRequest
import android.telecom.ConnectionService
import android.telecom.DisconnectCause
import android.telecom.PhoneAccountHandle
import android.telecom.TelecomManager
import android.util.Log
import android.view.WindowManager
import app.sound.SoundsManager
import app.telecom.ConnectConference
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.WritableMap

class VoiceConnectionService : ConnectionService() {
    class CallNotFoundException(callUUID: String?) : Exception("CALL_NOT_FOUND - Call $callUUID not found")

    companion object VoiceConnectionCompanion {
        private var reactContext: ReactApplicationContext? = null
        private var instance: VoiceConnectionService? = null
        private var proximityManager: ProximityManager? = null
        private var isVoip: Boolean = false

        private var audioRoute = 0
        private var audioRouteMask = 0

        /**
         * Keyed by the callUUID extra. A request without one is never registered, and a repeated
         * UUID replaces the earlier entry.
         */
        private val connections = HashMap<String, CallConnection>()
        /**
         * A null or unknown UUID returns null.
         */
        fun getConnection(callUUID: String?): CallConnection? {
            return connections[callUUID]
        }
        @Throws(CallNotFoundException::class)
        fun getConnectionOrThrow(callUUID: String?): CallConnection {
            return getConnection(callUUID) ?: throw CallNotFoundException(callUUID)
        }
        /**
         * Returns the registry map itself rather than a copy, so callers see later additions and
         * removals.
         */
        fun getConnections(): Map<String, CallConnection> {
            return connections
        }

        fun getAudioRoute(): Int {
            return audioRoute
        }

        fun getAudioRouteMask(): Int {
            return audioRouteMask
        }

        /**
         * Until this runs, endConnection skips screen-flag cleanup and the proximity calls here do
         * nothing, because both references are used through ?.
         */
        fun init(reactContext: ReactApplicationContext, proximityManager: ProximityManager) {
            this.reactContext = reactContext
            this.proximityManager = proximityManager
        }

        /**
         * Each conference is keyed by the callUUID of the second connection passed to
         * createConference.
         */
        private val conferences = HashMap<String, ConnectConference>()
        private var logTag = "CONNECTION_SERVICE"

        /**
         * Either lookup may give null, and both results are passed on unchanged. Nothing happens
         * if no service instance has been constructed.
         */
        fun conferenceCalls(call1Uuid: String, call2Uuid: String) {
            val firstCall = getConnection(call1Uuid)
            val secondCall = getConnection(call2Uuid)
            if (instance != null)
                instance!!.onConference(firstCall, secondCall)
        }

        /**
         * Finds the conference containing the call, removes each of its connections, then
         * disconnects it with the given cause, destroys it and forgets it. Does nothing when no
         * conference contains the UUID.
         */
        fun endConference(callUuid: String, cause: DisconnectCause) {
            val conferenceId = findConferenceId(callUuid) ?: return
            val conference = conferences[conferenceId]
            if (conference != null) {
                for (connection in conference.connections) {
                    conference.removeConnection(connection)
                }
                conference.setDisconnected(cause)
                conference.destroy()
                conferences.remove(conferenceId)
            }
        }

        /**
         * The empty-registry cleanup runs even when the UUID was not found, so ending an unknown
         * call while none remain still clears the screen flags and the proximity listener. Audio
         * state is restored only when removeAudioFocus is false and a SoundsManager is given.
         */
        fun endConnection(callUUID: String?, cause: DisconnectCause, soundsManager: SoundsManager?, removeAudioFocus: Boolean = true) {
            val connection = getConnection(callUUID)
            if (connection != null) {
                connection.setDisconnected(cause)
                connection.destroy()
                connections.remove(callUUID)
            }

            if (connections.size == 0) {
                if (!removeAudioFocus && soundsManager != null) {
                    soundsManager.restoreAudioState()
                }
                // Window flags are changed on the UI thread through runOnUiThread. Nothing happens
                // when there is no current activity.
                reactContext?.currentActivity?.let { activity ->
                    activity.runOnUiThread { clearScreenFlags(activity) }
                }
                proximityManager?.unRegisterProximityListener()
            }
        }

        fun setVoip(voip: Boolean) {
            isVoip = voip
        }

        /**
         * Acts only on an actual change. For example, going from ROUTE_EARPIECE to ROUTE_SPEAKER
         * emits audioRouteDidChange with output ROUTE_SPEAKER and disables the proximity screen
         * lock. ROUTE_WIRED_OR_EARPIECE is stored but not emitted.
         */
        fun setAudioRoute(route: Int) {
            if (audioRoute != route) {
                audioRoute = route
                if (audioRoute != CallAudioState.ROUTE_WIRED_OR_EARPIECE) {
                    CallEventDispatcher.sendEvent("audioRouteDidChange", null, createAudioRouteMap(audioRoute))
                }
                if (audioRoute == CallAudioState.ROUTE_EARPIECE) {
                    proximityManager?.enableProximityScreenLock()
                } else {
                    proximityManager?.disableProximityScreenLock()
                }
            }
        }

        fun setAudioRouteMask(mask: Int) {
            audioRouteMask = mask
        }

        /**
         * The first connection is captured before the loop, because the loop removes and separates
         * every connection. After the conference is disconnected, destroyed and forgotten,
         * didSplitCall carries that first connection's callUUID extra.
         */
        fun splitConnection(callUuid: String, disconnectCause: DisconnectCause) {
            val conferenceId = findConferenceId(callUuid) ?: return
            val conference = conferences[conferenceId]
            if (conference != null) {
                val connections = conference.connections
                val activeConn = connections[0]
                for (conn in connections) {
                    conference.removeConnection(conn)
                    conference.onSeparate(conn)
                }
                conference.setDisconnected(disconnectCause)
                conference.destroy()
                conferences.remove(conferenceId)
                CallEventDispatcher.sendEvent("didSplitCall", activeConn.extras.getString("callUUID"), null)
            }
        }

        /**
         * A linear scan over all conferences; the first one reporting the UUID wins.
         */
        private fun findConferenceId(callUuid: String): String? {
            for (key in conferences.keys) {
                val conference = conferences[key]
                if (conference != null && conference.hasCallUuid(callUuid)) return key
            }
            return null
        }

        private fun createAudioRouteMap(output: Int): WritableMap {
            val audioRouteMap = Arguments.createMap()
            audioRouteMap.putInt("output", output)
            return audioRouteMap
        }

        private fun clearScreenFlags(activity: Activity) {
            activity.window.clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED)
            activity.window.clearFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON)
        }
    }

    /**
     * The most recently constructed service becomes the instance that conferenceCalls forwards to.
     */
    init {
        instance = this
    }

    /**
     * For VoIP, merging is flagged only for the duration of onMerge.
     */
    override fun onConference(connection1: Connection?, connection2: Connection?) {
        super.onConference(connection1, connection2)

        val conference = createConference(connection1, connection2)

        if (isVoip) {
            conference.setMerging(true)
        }
        conference.onMerge()
        if (isVoip) {
            conference.setMerging(false)
        }
    }

    /**
     * connection2 must be non-null and carry a callUUID extra, or the !! throws. It is added
     * before connection1, and its UUID becomes the conference key.
     */
    private fun createConference(connection1: Connection?, connection2: Connection?): ConnectConference {
        val conference = ConnectConference(RNCallKeepModule.getPhoneAccountHandle())
        conference.setConnectionProperties(Connection.PROPERTY_SELF_MANAGED)
        conference.setConnectionCapabilities(
            Connection.CAPABILITY_HOLD or Connection.CAPABILITY_MERGE_CONFERENCE or
                    Connection.CAPABILITY_SWAP_CONFERENCE or Connection.CAPABILITY_MUTE or
                    Connection.CAPABILITY_MANAGE_CONFERENCE
        )
        conference.addConnection(connection2)
        conference.addConnection(connection1)
        val callUuid = connection2!!.extras.getString("callUUID")!!
        conferences[callUuid] = conference
        return conference
    }

    /**
     * Incoming calls are only set ringing. Unlike outgoing calls, no event is sent and the
     * proximity listener is not registered here.
     */
    override fun onCreateIncomingConnection(
        connectionManagerPhoneAccount: PhoneAccountHandle,
        request: ConnectionRequest
    ): Connection {
        val connection = createConnection(request)
        connection.setRinging()
        return connection
    }

    override fun onCreateOutgoingConnectionFailed(
        phoneAccountHandle: PhoneAccountHandle?,
        connectionRequest: ConnectionRequest
    ) {
        // A missing or empty UUID still produces didEndCall, with the literal "unavailable" as its
        // callUUID.
        val callUuid = connectionRequest.extras.getString("callUUID")
        if (callUuid == null || callUuid.isEmpty()) {
            CallEventDispatcher.sendEvent("didEndCall", "unavailable", null)
        } else {
            CallEventDispatcher.sendLog("Telecom manager denied the start outgoing call UUID: $callUuid", CallEventDispatcher.LogLevel.Error)
            CallEventDispatcher.sendEvent("didEndCall", callUuid, null)
        }
    }

    override fun onCreateIncomingConnectionFailed(
        phoneAccountHandle: PhoneAccountHandle?,
        connectionRequest: ConnectionRequest
    ) {
        Log.d(logTag, "onCreateIncomingConnectionFailed: " + connectionRequest.extras.getString("callUUID"))
    }

    /**
     * The connection is registered and set dialing before the proximity listener starts and
     * JavaScript receives didStartCall and then shouldActivateAudio.
     */
    override fun onCreateOutgoingConnection(
        connectionManagerPhoneAccount: PhoneAccountHandle,
        request: ConnectionRequest
    ): Connection {
        val connection = createConnection(request)
        connection.setDialing()
        proximityManager?.registerProximityListener()
        val callUUID = request.extras.getString("callUUID")
        CallEventDispatcher.sendEvent("didStartCall", callUUID, null)
        CallEventDispatcher.sendEvent("shouldActivateAudio", callUUID, null)
        return connection
    }

    /**
     * Builds and configures a CallConnection from the request and registers it under its callUUID.
     * The conferenceable list is built from connections registered before this one, so it never
     * contains the new connection. EXTRA_CALLER_NAME must be present, or the !! in the filter
     * throws whenever other connections exist.
     */
    private fun createConnection(request: ConnectionRequest): CallConnection {
        val connection = CallConnection(request)
        val extras = request.extras
        connection.setAudioModeIsVoip(true)
        connection.setConnectionProperties(Connection.PROPERTY_SELF_MANAGED)
        connection.videoState = request.videoState

        connection.connectionCapabilities = Connection.CAPABILITY_HOLD or Connection.CAPABILITY_SUPPORT_HOLD or
                Connection.CAPABILITY_MUTE or
                Connection.CAPABILITY_SEPARATE_FROM_CONFERENCE or Connection.CAPABILITY_DISCONNECT_FROM_CONFERENCE

        connection.setCallerDisplayName(extras.getString("EXTRA_CALLER_NAME"), TelecomManager.PRESENTATION_ALLOWED)
        connection.setAddress(request.address, TelecomManager.PRESENTATION_ALLOWED)
        // The connection gets the request extras after CallConnection's init has removed its two
        // keys from them.
        connection.extras = extras

        // Calls whose key appears in the caller name are not offered as conferenceable
        val filteredMap = HashMap<String, CallConnection>()
        for ((key, value) in connections) {
            if (!extras.getString("EXTRA_CALLER_NAME")!!.contains(key)) {
                filteredMap[key] = value
            }
        }
        connection.setConferenceableConnections(ArrayList<Connection>(filteredMap.values))

        val callUUID = extras.getString("callUUID")
        if (callUUID != null) {
            connections[callUUID] = connection
        } else {
            CallEventDispatcher.sendLog("callUUID is null", CallEventDispatcher.LogLevel.Error)
        }

        return connection
    }

}
