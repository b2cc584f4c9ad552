/*
 * Models what triggers an in-app message: one of a list of events, one of a list of extended
 * events, or no event. The concrete subtype is chosen at runtime from the "_type" field.
 */
package com.cyvotia.inapp.network.responses

import com.cyvotia.inapp.utils.RuntimeTypeAdapterFactory

sealed class InAppMessageTriggerResponse(val _type: String? = null) {
    data class OneOfEventTriggerResponse(val events: List<TriggerEventResponse>? = emptyList()) :
        InAppMessageTriggerResponse()

    data class ExtendedOneOfEventTriggerResponse(
        val events: List<ExtendedEventTriggerResponse>? = emptyList(),
    ) : InAppMessageTriggerResponse()

    object NoEventTriggerResponse : InAppMessageTriggerResponse()

    companion object {
        /**
         * Registers one string tag per subtype, so the "_type" values in the data must match these
         * tags rather than the class names.
         */
        val typeFactory =
            RuntimeTypeAdapterFactory
                .of(InAppMessageTriggerResponse::class.java, "_type")
                .registerSubtype(OneOfEventTriggerResponse::class.java, "OneOfEventTrigger")
                .registerSubtype(NoEventTriggerResponse::class.java, "NoEventTrigger")
                .registerSubtype(ExtendedOneOfEventTriggerResponse::class.java, "ExtendedOneOfEventTrigger")
    }
}
