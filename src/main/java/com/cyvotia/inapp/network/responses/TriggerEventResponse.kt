package com.cyvotia.inapp.network.responses

/** The event name that will trigger the message */
data class TriggerEventResponse(val name: String? = null)
