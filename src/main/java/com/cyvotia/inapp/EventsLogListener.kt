package com.cyvotia.inapp

import com.cyvotia.analytics.AbstractAnalyticsEvent

/**
 * Receives every event that Report.logEvent logs.
 */
interface EventsLogListener {
    fun onEventLogged(abstractAnalyticsEvent: AbstractAnalyticsEvent?)
}
