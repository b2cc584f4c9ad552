/*
 * Reports that an in-app message was triggered, carrying the given general properties.
 */
package com.cyvotia.inapp.events

internal class InappTriggeredAnalyticsEvent(generalProperties: Map<String, String> = emptyMap()) : InappAnalyticsEvent(CopilotSystemEvent.SubEvent.InAppTriggered, generalProperties)
