package com.cyvotia.inapp

import com.cyvotia.analytics.AbstractAnalyticsEvent

/**
 * Used while in-app is inactive: holds nothing and triggers nothing.
 */
class IamInboxInactive : IamInbox {
    override fun clear() {}

    override fun onReadyToTrigger() {}

    override fun populateMessages(messages: List<InAppMessage>) {}

    override fun markMessageAsEvicted(inAppMessage: InAppMessage) {}

    override fun onAnalyticsEvent(event: AbstractAnalyticsEvent) {}
}
