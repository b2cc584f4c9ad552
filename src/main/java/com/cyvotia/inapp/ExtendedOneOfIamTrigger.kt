/*
 * Fires when an analytics event matches any one of several triggers built from a name and property
 * conditions. It sets no initial message status.
 */
package com.cyvotia.inapp

import com.cyvotia.analytics.AbstractAnalyticsEvent

class ExtendedOneOfIamTrigger(private val eventTriggers: List<AnalyticEventTriggerWithProperties>) : IamTrigger {

    override fun getInitialState(): InAppMessage.Status? {
        return null
    }

    override fun onAnalyticsEvent(firedEvent: AbstractAnalyticsEvent): Boolean {
        eventTriggers.forEach {
            if (!firedEvent.eventName.equals(it.name, ignoreCase = true)) return@forEach
            // Names compare ignoring case. An empty property list matches under both types: all on
            // an empty list is true, and OR adds an explicit isEmpty check.
            val isMatched =  when(it.conditionType) {
                ConditionType.AND -> it.propertyTriggers.all { trigger -> trigger.match(firedEvent.getParametersMap()) }
                ConditionType.OR -> it.propertyTriggers.any { trigger -> trigger.match(firedEvent.getParametersMap()) } || it.propertyTriggers.isEmpty()
            }
            // The first matching trigger ends the search.
            if (isMatched) {
                return true
            }
        }
        return false
    }

    override fun toString(): String {
        return "ExtendedOneOfEventTrigger : $eventTriggers "
    }
}
