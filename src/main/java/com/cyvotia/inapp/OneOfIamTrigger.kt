/*
 * Fires when the event name equals, ignoring case, the name of at least one listed trigger; an
 * empty list never fires, and the initial status is null.
 */
package com.cyvotia.inapp

import com.cyvotia.analytics.AbstractAnalyticsEvent

class OneOfIamTrigger(private val eventTriggers: List<AnalyticEventTrigger>) : IamTrigger {

    override fun onAnalyticsEvent(firedEvent: AbstractAnalyticsEvent): Boolean {
        return eventTriggers.firstOrNull { firedEvent.eventName.equals(it.name, true) } != null
    }

    override fun getInitialState(): InAppMessage.Status? {
        return null
    }

    override fun toString(): String {
        return "OneOfIamTrigger: $eventTriggers"
    }
}
