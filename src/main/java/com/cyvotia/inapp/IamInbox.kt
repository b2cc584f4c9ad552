package com.cyvotia.inapp

import com.cyvotia.analytics.AbstractAnalyticsEvent

/**
 * Holds the fetched messages and hands on those whose trigger fires.
 */
interface IamInbox {
    fun clear()

    fun onReadyToTrigger()

    fun populateMessages(messages: List<InAppMessage>)

    fun markMessageAsEvicted(inAppMessage: InAppMessage)

    fun onAnalyticsEvent(event: AbstractAnalyticsEvent)
}
