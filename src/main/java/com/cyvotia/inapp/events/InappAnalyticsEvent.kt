/*
 * Base for in-app events, all named cplt_in_app; it merges the general properties over the
 * parent's parameters, so a repeated copilot_event_name would be replaced.
 */
package com.cyvotia.inapp.events

abstract class InappAnalyticsEvent(subEvent: CopilotSystemEvent.SubEvent, private val generalProperties: Map<String, String> = emptyMap()) :
    CopilotSystemEvent(subEvent) {

    override fun getParametersMap(): MutableMap<String, String> {
        val parametersMap = super.getParametersMap()
        parametersMap.putAll(generalProperties)
        return parametersMap
    }

    final override fun getEventName(): String {
        return "cplt_in_app"
    }
}
