/*
 * Reports one supported navigation command as an in-app system event, added under command_name to
 * the inherited parameters.
 */
package com.cyvotia.inapp.events

internal class AppNavigationSupportedActionsAnalyticsEvent(private val supportedAppNavigationCommand: String) :
    InappAnalyticsEvent(CopilotSystemEvent.SubEvent.AppNavigationSupportedAction) {
    override fun getParametersMap(): MutableMap<String, String> {
        val parametersMap = super.getParametersMap()
        parametersMap["command_name"] =
            supportedAppNavigationCommand
        return parametersMap
    }

}
