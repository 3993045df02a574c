/*
 * Telecom conference that, on merge, takes its connections off hold and reports the merge to React
 * Native as a didMergeCall event for the second call's UUID, carrying the first call's UUID as the
 * group. Calling setMerging(true) first suppresses that unhold and event, and holding or unholding
 * the conference updates its own state.
 */
package app.telecom

import android.telecom.Conference
import android.telecom.Connection
import android.telecom.PhoneAccountHandle
import android.util.Log
import com.facebook.react.bridge.Arguments
import com.mivilin.callkeep.CallEventDispatcher

class ConnectConference(handle: PhoneAccountHandle?) : Conference(handle) {
	private var merging = false

	override fun onMerge(connection: Connection?) {
		super.onMerge(connection)
		Log.i("DialerConference", "onMerge(Connection)")
	}

	override fun onMerge() {
		super.onMerge()
		Log.i("DialerConference", "onMerge()")

		// Needs at least two connections: the second is merged into the group named by the first.
		val connection1 = connections[0]
		val connection2 = connections[1]
		val callUUID1 = connection1.extras.getString("callUUID")
		val callUUID2 = connection2.extras.getString("callUUID")

		if (!merging) {
			connection2.onUnhold()

			if (connection1.state == Connection.STATE_HOLDING) {
				connection1.onUnhold()
			}

			val result = Arguments.createMap()
			result.putString("callUUIDToGroupWith", callUUID1)

			CallEventDispatcher.sendEvent("didMergeCall", callUUID2, result)
		}
	}

	fun hasCallUuid(uuid: String): Boolean {
		for (conn in connections) {
			// Matches by substring, so any connection UUID found inside uuid counts, and a
			// connection without a callUUID extra throws.
			if (uuid.contains(conn.extras.getString("callUUID")!!)) {
				return true
			}
		}

		return false
	}

	fun setMerging(merging: Boolean) {
		this.merging = merging
	}

	override fun onConnectionAdded(connection: Connection) {
		super.onConnectionAdded(connection)
		Log.i("DialerConference", "onConnectionAdded")
	}

	override fun onDisconnect() {
		super.onDisconnect()
		Log.i("DialerConference", "onDisconnect")
	}

	override fun onHold() {
		super.onHold()
		setOnHold()
		Log.i("DialerConference", "onHold")
	}

	override fun onSeparate(connection: Connection) {
		super.onSeparate(connection)
		connection.onHold()
		Log.i("DialerConference", "onSeparate")
	}

	override fun onUnhold() {
		super.onUnhold()
		setActive()
		Log.i("DialerConference", "onUnhold")
	}

	public companion object {}

	init {
		setActive()
	}
}
