package com.cyvotia.inapp

import com.cyvotia.analytics.AbstractAnalyticsEvent

/**
 * A message without a triggering event: it is triggered from the start and shown once the app is
 * ready to show it.
 */
class NoEventIamTrigger : IamTrigger {
    override fun getInitialState(): InAppMessage.Status? {
        return InAppMessage.Status.Triggered
    }

    override fun onAnalyticsEvent(firedEvent: AbstractAnalyticsEvent): Boolean {
        return false
    }
}
