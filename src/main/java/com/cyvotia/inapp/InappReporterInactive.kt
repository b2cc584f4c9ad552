/*
 * Implements InappReporter with empty bodies, so the manager can call its reporter unconditionally
 * while the feature is inactive and nothing is logged.
 */
package com.cyvotia.inapp

import com.cyvotia.inapp.events.InAppDismissedAnalyticsEvent

internal class InappReporterInactive : InappReporter {

    override fun reportMessageTriggered(generalProperties: Map<String, String>) {
        //no-op
    }

    override fun reportMessageDisplayed(generalProperties: Map<String, String>) {
        //no-op
    }

    override fun reportMessageCtaClicked(ctaName: String?, generalProperties: Map<String, String>) {
        //no-op
    }

    override fun reportInAppDismissed(inAppDismissedType: InAppDismissedAnalyticsEvent.DismissedType) {
        //no-op
    }
}
