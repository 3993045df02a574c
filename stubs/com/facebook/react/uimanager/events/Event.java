// Stand-in for React Native's UI event: what a view sends to JS through the event dispatcher.
package com.facebook.react.uimanager.events;

import com.facebook.react.bridge.WritableMap;

public abstract class Event<T extends Event> {
    protected Event(int viewTag, int coalescingKey) {
    }

    public abstract String getEventName();

    protected WritableMap getEventData() {
        return null;
    }
}
