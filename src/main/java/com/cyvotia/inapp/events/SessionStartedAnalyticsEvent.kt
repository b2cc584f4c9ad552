/*
 * A session analytics event built with the SessionStarted sub-event.
 */
package com.cyvotia.inapp.events

class SessionStartedAnalyticsEvent : SessionAnalyticsEvent(CopilotSystemEvent.SubEvent.SessionStarted)
