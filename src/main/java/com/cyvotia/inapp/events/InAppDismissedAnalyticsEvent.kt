/*
 * Reports an in-app dismissal, adding a dismiss_type entry chosen by how the message was closed.
 */
package com.cyvotia.inapp.events

class InAppDismissedAnalyticsEvent (
    private val type: DismissedType,
    generalProperties: Map<String, String> = emptyMap()
):
    InappAnalyticsEvent(CopilotSystemEvent.SubEvent.InAppDismissed, generalProperties){

    enum class DismissedType(val value: Map<String, String>) {
        XButtonClicked(mapOf("dismiss_type" to "x_button_clicked")),
        BackButton(mapOf("dismiss_type" to "back_button")),
        TouchOutside(mapOf("dismiss_type" to "touch_outside"))
    }

    override fun getParametersMap(): MutableMap<String, String> {
        val map = super.getParametersMap()
        // Merged last, so dismiss_type replaces any key of the same name from the general
        // properties.
        map.putAll(type.value)
        return map
    }
}
