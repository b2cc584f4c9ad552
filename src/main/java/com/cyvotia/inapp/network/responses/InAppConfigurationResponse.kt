package com.cyvotia.inapp.network.responses

/**
 * The in-app configuration: {"activated": true, "authorizationType": "Basic",
 * "messagesPollingIntervalMillis": 60000}.
 */
data class InAppConfigurationResponse(
    val activated: Boolean? = null,
    val authorizationType: String? = null,
    val messagesPollingIntervalMillis: Long? = null,
)
