package com.cyvotia.inapp.network.responses

/**
 * An event name with property conditions joined by conditionType ("AND" or "OR").
 */
data class ExtendedEventTriggerResponse(
    val name: String? = null,
    val conditionType: String? = null,
    val propertyTriggers: List<PropertyTriggerResponse?>? = null,
)
