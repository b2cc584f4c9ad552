/*
 * Reports that an in-app message was displayed, carrying the given general properties.
 */
package com.cyvotia.inapp.events

internal class InappDisplayedAnalyticsEvent(generalProperties: Map<String, String> = emptyMap()) : InappAnalyticsEvent(CopilotSystemEvent.SubEvent.InAppDisplayed, generalProperties)
