/*
 * A session analytics event built with the SessionEnded sub-event.
 */
package com.cyvotia.inapp.events

class SessionEndedAnalyticsEvent : SessionAnalyticsEvent(CopilotSystemEvent.SubEvent.SessionEnded)
