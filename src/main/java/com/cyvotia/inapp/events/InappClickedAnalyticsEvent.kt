/*
 * Reports a click on an in-app message; cta is added only when a name is given, and then it
 * overrides any cta in the general properties.
 */
package com.cyvotia.inapp.events

internal class InappClickedAnalyticsEvent(generalProperties: Map<String, String> = emptyMap(), private val ctaName: String?) :
    InappAnalyticsEvent(CopilotSystemEvent.SubEvent.InAppClicked, generalProperties) {
    override fun getParametersMap(): MutableMap<String, String> {
        val parametersMap = super.getParametersMap()
        if (ctaName != null) {
            parametersMap["cta"] = ctaName
        }
        return parametersMap
    }
}
