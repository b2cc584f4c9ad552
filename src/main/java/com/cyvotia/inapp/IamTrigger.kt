package com.cyvotia.inapp

import com.cyvotia.analytics.AbstractAnalyticsEvent

/**
 * Decides when a message is shown: from the start (an initial status) or on a matching event.
 */
interface IamTrigger {
    fun getInitialState(): InAppMessage.Status?

    fun onAnalyticsEvent(firedEvent: AbstractAnalyticsEvent): Boolean
}
