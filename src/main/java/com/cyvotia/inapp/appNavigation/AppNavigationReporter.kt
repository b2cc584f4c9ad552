/*
 * Logs one supported-actions analytics event per command the handler lists; with no handler or no
 * command list, nothing is logged.
 */
package com.cyvotia.inapp.appNavigation

import com.cyvotia.core.facade.interfaces.ReportAccess
import com.cyvotia.inapp.events.AppNavigationSupportedActionsAnalyticsEvent

internal class AppNavigationReporter(private val reporter: ReportAccess, private val handler: AppNavigationHandler?) {

    fun reportSupportedActions() {
        handler?.supportedAppNavigationCommands?.forEach {
            reporter.logEvent(AppNavigationSupportedActionsAnalyticsEvent(it))
        }
    }
}
