/*
 * Models one self-managed Telecom call and relays the platform's callbacks for it to JavaScript
 * through CallEventDispatcher, tagging each event with the call's UUID. Construction reads the
 * UUID, a telecom-registration flag and an optional audio route priority list from the request
 * extras, then removes the last two keys. Hangup callbacks hand teardown to
 * VoiceConnectionService.endConnection before emitting didEndCall. Audio state callbacks track
 * mute changes, may steer toward a preferred available route, and otherwise push the current route
 * and supported mask into VoiceConnectionService's shared state.
 */
package com.mivilin.callkeep

import android.os.Build
import android.telecom.CallAudioState
import android.telecom.Connection
import android.telecom.ConnectionRequest
import android.telecom.DisconnectCause
import android.util.Log
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReadableMap

class CallConnection(request: ConnectionRequest) : Connection() {

    private val logTag = "GOTO_CONNECT_CONNECTION"
    private var muted = false
    private var eventsEnabled: Boolean
    private val callUUID: String? = request.extras.getString("callUUID")
    private var registeredWithTelecom = request.extras.getBoolean("EXTRA_IS_REGISTERED_WITH_TELECOM_SERVICE")
    /**
     * The list arrives as a serializable ArrayList of Doubles. Anything that is not an ArrayList
     * gives null, non-Double elements are dropped and the rest are truncated to Int route
     * constants, so [8.0, 1.0] becomes [8, 1]. List order is preference order for
     * findPriorityRoute.
     */
    private var melvaRiaPriority: List<Int>? = request.extras
        .getSerializable("EXTRA_OVERRIDE_AUDIO_ROUTES_PRIORITY_LIST")
        ?.let { it as? ArrayList<*> }
        ?.filterIsInstance<Double>()
        ?.map { it.toInt() }

    /**
     * While true, onCallAudioStateChanged skips priority steering, so an explicitly requested
     * route is not overridden. It is cleared at the end of every audio state callback that does
     * not redirect the route.
     */
    private var routeChanging = false

    init {
        // These removals run after the property initializers above have read both keys. callUUID
        // stays in the extras, which createConnection later sets on the connection.
        request.extras.remove("EXTRA_IS_REGISTERED_WITH_TELECOM_SERVICE")
        request.extras.remove("EXTRA_OVERRIDE_AUDIO_ROUTES_PRIORITY_LIST")
        this.eventsEnabled = true
    }

    /**
     * Acts only when the manufacturer string matches case-insensitively and the API level is
     * exactly Q. The no-argument Handler binds to the calling thread's Looper, so the caller must
     * be on a Looper thread. VoIP audio mode is set again 500 ms later.
     */
    fun applySamsungWorkaround() {
        if (Build.MANUFACTURER.equals("Samsung", ignoreCase = true) && Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
            android.os.Handler().postDelayed({
                setAudioModeIsVoip(true)
            }, 500)
        }
    }

    fun getCallUUID(): String? {
        return callUUID
    }

    /**
     * Splits a supported-route bitmask into single route constants in a fixed order: bluetooth,
     * earpiece, speaker, wired headset. For example, a mask of EARPIECE or SPEAKER yields
     * [EARPIECE, SPEAKER].
     */
    private fun routeMaskToList(mask: Int) = ArrayList<Int>().also {
        if (mask.and(CallAudioState.ROUTE_BLUETOOTH) == CallAudioState.ROUTE_BLUETOOTH) {
            it.add(CallAudioState.ROUTE_BLUETOOTH)
        }
        if (mask.and(CallAudioState.ROUTE_EARPIECE) == CallAudioState.ROUTE_EARPIECE) {
            it.add(CallAudioState.ROUTE_EARPIECE)
        }

        if (mask.and(CallAudioState.ROUTE_SPEAKER) == CallAudioState.ROUTE_SPEAKER) {
            it.add(CallAudioState.ROUTE_SPEAKER)
        }
        if (mask.and(CallAudioState.ROUTE_WIRED_HEADSET) == CallAudioState.ROUTE_WIRED_HEADSET) {
            it.add(CallAudioState.ROUTE_WIRED_HEADSET)
        }
    }

    /**
     * Priority order wins over mask order. With priority [SPEAKER, EARPIECE] and available
     * [EARPIECE, SPEAKER], the result is SPEAKER. Returns null when there is no priority list or
     * no entry is available.
     */
    private fun findPriorityRoute(maskAvailableRouteList: ArrayList<Int>): Int? {
        val routes = melvaRiaPriority ?: return null
        return routes.firstOrNull { maskAvailableRouteList.contains(it) }
    }

    fun toReadableMap(): ReadableMap {
        val params = Arguments.createMap()
        params.putString("callUUID", callUUID)
        // state is the Connection state constant inherited from the platform class.
        params.putInt("state", state)
        return params
    }

    fun hasConference(): Boolean {
        return conference != null
    }

    fun isRegisteredWithTelecom(): Boolean {
        return registeredWithTelecom
    }

    fun setRouteChanging(routeChanging: Boolean) {
        this.routeChanging = routeChanging
    }

    /**
     * This is the app-initiated hold. Unlike onHold, it does not skip calls that are in a
     * conference.
     */
    fun hold() {
        this.setOnHold()
        CallEventDispatcher.sendEvent("didHoldCall", callUUID, null)
    }

    override fun onAbort() {
        VoiceConnectionService.endConnection(callUUID, DisconnectCause(DisconnectCause.CANCELED), null)
        if (eventsEnabled) {
            CallEventDispatcher.sendEvent("didEndCall", callUUID, null)
        }
    }

    /**
     * The call is set active before JavaScript hears didAnswerCall and then shouldActivateAudio,
     * in that order.
     */
    override fun onAnswer() {
        this.setActive()
        CallEventDispatcher.sendEvent("didAnswerCall", callUUID, null)
        CallEventDispatcher.sendEvent("shouldActivateAudio", callUUID, null)
    }

    /**
     * didMuteCall and didUnmuteCall fire only when the mute flag differs from the last value seen,
     * so repeated callbacks with the same mute state stay silent.
     */
    override fun onCallAudioStateChanged(state: CallAudioState) {
        if (state.isMuted != muted) {
            muted = state.isMuted
            if (muted) {
                CallEventDispatcher.sendEvent("didMuteCall", callUUID, null)
            } else {
                CallEventDispatcher.sendEvent("didUnmuteCall", callUUID, null)
            }
        }
        melvaRiaPriority?.let { priority ->
            if (!routeChanging) {
                // If a priority list exists, no route change is in progress and the preferred
                // available route differs from the current one, that route is requested. The early
                // return then skips the shared route and mask updates and leaves routeChanging as
                // it was.
                findPriorityRoute(routeMaskToList(state.supportedRouteMask))?.let { route ->
                    if (route != state.route) {
                        setAudioRoute(route)
                        return
                    }
                }
            }
        }
        // Reached only when no redirect happened. VoiceConnectionService.setAudioRoute emits an
        // event only when the route changes; the mask is stored unconditionally.
        VoiceConnectionService.setAudioRoute(state.route)
        VoiceConnectionService.setAudioRouteMask(state.supportedRouteMask)
        setRouteChanging(false)
    }

    /**
     * onAbort, onDisconnect and onReject differ only in the DisconnectCause. In each, the
     * connection is removed from the registry before didEndCall is sent.
     */
    override fun onDisconnect() {
        VoiceConnectionService.endConnection(callUUID, DisconnectCause(DisconnectCause.LOCAL), null)
        if (eventsEnabled) {
            CallEventDispatcher.sendEvent("didEndCall", callUUID, null)
        }
    }

    /**
     * A hold requested by Telecom is ignored while this connection belongs to a conference.
     */
    override fun onHold() {
        if (this.hasConference()) {
            return
        }
        this.setOnHold()
        CallEventDispatcher.sendEvent("didHoldCall", callUUID, null)
    }

    /**
     * Each DTMF character produces its own didSendDTMF event, with a one-character "digits" value.
     */
    override fun onPlayDtmfTone(c: Char) {
        val params = Arguments.createMap()
        params.putString("digits", c.toString())
        CallEventDispatcher.sendEvent("didSendDTMF", callUUID, params)
    }

    override fun onReject() {
        VoiceConnectionService.endConnection(callUUID, DisconnectCause(DisconnectCause.REJECTED), null)
        if (eventsEnabled) {
            CallEventDispatcher.sendEvent("didEndCall", callUUID, null)
        }
    }

    override fun onSeparate() {
        super.onSeparate()
        Log.i(logTag, "OnSeparate")
    }

    /**
     * Intentionally empty: the connection shows no incoming-call UI of its own.
     */
    override fun onShowIncomingCallUi() {}

    override fun onSilence() {
        CallEventDispatcher.sendEvent("didSilence", callUUID, null)
    }

    override fun onUnhold() {
        this.setActive()
        CallEventDispatcher.sendEvent("didUnholdCall", callUUID, null)
    }
}
