/*
 * Base for the SDK's own analytics events. Each one reports the App origin and tags its parameters
 * with the sub-event's report value under copilot_event_name, while subclasses supply the event
 * name.
 */
package com.cyvotia.inapp.events

import com.cyvotia.analytics.AbstractAnalyticsEvent
import com.cyvotia.analytics.EventOrigin

abstract class CopilotSystemEvent(private val subEvent: SubEvent) : AbstractAnalyticsEvent() {

    /**
     * Final, so no subclass can report another origin.
     */
    final override fun getEventOrigin(): EventOrigin {
        return EventOrigin.App
    }

    override fun getParametersMap(): MutableMap<String, String> {
        val parametersMap = super.getParametersMap()
        parametersMap["copilot_event_name"] = subEvent.reportValue
        return parametersMap
    }

    override abstract fun getEventName(): String

    /**
     * The reportValue string is what the parameters carry.
     */
    enum class SubEvent(val reportValue: String) {
        InAppTriggered("in_app_triggered"),
        InAppDisplayed("in_app_displayed"),
        InAppClicked("in_app_clicked"),
        AppNavigationSupportedAction("app_navigation_supported_action"),
        SessionStarted("sdk_session_started"),
        SessionEnded("sdk_session_ended"),
        InAppDismissed("in_app_dismissed")
    }
}
