/*
 * Fans each event out: dispatch merges the general parameters with the event's own parameters, and
 * the event's value wins on a shared key. It then hands each provider its own copy to transform
 * and log, and finally notifies the listener. The provider list and the listener are volatile
 * fields that are replaced whole, so a dispatch iterates whichever list was current when it began.
 */
package com.cyvotia.analytics;

import com.cyvotia.inapp.EventsLogListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Passes each logged event to every event log provider and then to the events-log listener (the
 * in-app message manager while in-app messages are active).
 */
public final class AnalyticsEventsDispatcher {
    private volatile List<EventLogProvider> mEventLogProviders = Collections.emptyList();
    private volatile EventsLogListener mEventsLogListener;

    public void setEventLogProviders(List<EventLogProvider> eventLogProviders) {
        // The caller's list is copied, so later changes to it cannot reach a running dispatch;
        // null gives no providers.
        mEventLogProviders = eventLogProviders == null ? Collections.<EventLogProvider>emptyList() : new ArrayList<>(eventLogProviders);
        // Matches the new providers to the current consent; otherwise they would only be switched
        // when the consent setters next run.
        setProvidersActive(AnalyticsEventsManager.getInstance().isLogging());
    }

    public void setEventsLogListener(EventsLogListener eventsLogListener) {
        mEventsLogListener = eventsLogListener;
    }

    void setProvidersActive(boolean active) {
        for (EventLogProvider provider : mEventLogProviders) {
            if (active) {
                provider.activate();
            } else {
                provider.deactivate();
            }
        }
    }

    void setUserId(String userId) {
        for (EventLogProvider provider : mEventLogProviders) {
            provider.setUserId(userId);
        }
    }

    void dispatch(AbstractAnalyticsEvent event, Map<String, String> generalParameters) {
        Map<String, String> parameters = new HashMap<>(generalParameters);
        parameters.putAll(event.getParametersMap());
        for (EventLogProvider provider : mEventLogProviders) {
            // Each provider gets a fresh copy, so one provider's transform cannot alter what the
            // next one receives; general {a=1,b=2} with event {b=3} gives {a=1,b=3}.
            provider.logEvent(event.getEventName(), provider.transformParameters(new HashMap<>(parameters)));
        }
        // Read once into a local, so a concurrent setEventsLogListener(null) between the check and
        // the call cannot null it.
        EventsLogListener listener = mEventsLogListener;
        if (listener != null) {
            listener.onEventLogged(event);
        }
    }
}
