package com.cyvotia.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * An event that Report.logEvent hands to the event log providers and to the events-log listener.
 * getParametersMap returns a new mutable map on each call, so subclasses add their keys to it.
 */
public abstract class AbstractAnalyticsEvent {

    public abstract String getEventName();

    public EventOrigin getEventOrigin() {
        return EventOrigin.App;
    }

    public Map<String, String> getParametersMap() {
        return new HashMap<>();
    }
}
