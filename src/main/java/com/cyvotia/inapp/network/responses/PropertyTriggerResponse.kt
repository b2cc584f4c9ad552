/*
 * Holds one property filter from a trigger response, all fields nullable.
 */
package com.cyvotia.inapp.network.responses

data class PropertyTriggerResponse(
    val filterType: String?,
    val propertyType: String?,
    val propertyName: String?,
    val values: List<String>?,
    val value: Double?,
)
