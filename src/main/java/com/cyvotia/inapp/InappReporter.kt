package com.cyvotia.inapp

import com.cyvotia.inapp.events.InAppDismissedAnalyticsEvent

/**
 * Sink for in-app message lifecycle analytics. Implementations either log through ReportAccess or
 * drop everything.
 */
interface InappReporter {
    /**
     * Called when the inapp message is triggered
     * @param generalProperties additional properties of the message
     */
    fun reportMessageTriggered(generalProperties: Map<String, String>)

    /**
     * Called when the inapp message is displayed to the user
     * @param generalProperties additional properties of the message
     */
    fun reportMessageDisplayed(generalProperties: Map<String, String>)

    /**
     * When the CTA is clicked
     * @param generalProperties additional properties of the message
     */
    fun reportMessageCtaClicked(ctaName: String?, generalProperties: Map<String, String>)


    /**
     * Called when the inapp is dismissed
     * @param inAppDismissedType the reason of the action to be reported
     */
    fun reportInAppDismissed(inAppDismissedType: InAppDismissedAnalyticsEvent.DismissedType)
}
