/*
 * Delivers a caller-chosen event name and an optional map payload to React Native as an event for
 * one view, returning both unchanged.
 */
package events

import com.facebook.react.bridge.WritableMap
import com.facebook.react.uimanager.events.Event

internal class NamedMapEvent(
        private val eventName: String,
        private val payload: WritableMap?,
        viewTag: Int,
        coalescingKey: Int
) : Event<NamedMapEvent>(viewTag, coalescingKey) {
    override fun getEventData(): WritableMap? {
        return payload
    }

    override fun getEventName(): String {
        return eventName
    }
}
