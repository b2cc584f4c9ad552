/*
 * Turns each InappReporter callback into a matching analytics event object and logs it through the
 * supplied ReportAccess, one event per call.
 */
package com.cyvotia.inapp

import com.cyvotia.core.facade.interfaces.ReportAccess
import com.cyvotia.inapp.events.InAppDismissedAnalyticsEvent
import com.cyvotia.inapp.events.InappClickedAnalyticsEvent
import com.cyvotia.inapp.events.InappDisplayedAnalyticsEvent
import com.cyvotia.inapp.events.InappTriggeredAnalyticsEvent

class InappReporterImpl(private val report: ReportAccess) : InappReporter {

    override fun reportMessageTriggered(generalProperties: Map<String, String>) {
        report.logEvent(InappTriggeredAnalyticsEvent(generalProperties))
    }

    override fun reportMessageDisplayed(generalProperties: Map<String, String>) {
        report.logEvent(InappDisplayedAnalyticsEvent(generalProperties))
    }

    /**
     * The CTA name may be null and is passed through as given.
     */
    override fun reportMessageCtaClicked(ctaName: String?, generalProperties: Map<String, String>) {
        report.logEvent(
            InappClickedAnalyticsEvent(
                generalProperties,
                ctaName,
            )
        )
    }

    /**
     * Dismissal events carry only the dismissal type, not the message properties.
     */
    override fun reportInAppDismissed(inAppDismissedType: InAppDismissedAnalyticsEvent.DismissedType) {
        report.logEvent(InAppDismissedAnalyticsEvent(inAppDismissedType))
    }
}
