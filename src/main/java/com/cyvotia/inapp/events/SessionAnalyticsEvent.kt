/*
 * Base for session system events, named cplt_system rather than cplt_in_app.
 */
package com.cyvotia.inapp.events

abstract class SessionAnalyticsEvent(subEvent: CopilotSystemEvent.SubEvent) : CopilotSystemEvent(subEvent) {
    override fun getEventName(): String {
        return "cplt_system"
    }
}
