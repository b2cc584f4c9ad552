/*
 * Holds the in-app configuration once its response has passed ModelMapper's checks, which pick the
 * authorization type by name and pair it with a new DefaultTouchPolicyValidator.
 */
package com.cyvotia.inapp.network.mappers

import com.cyvotia.inapp.DefaultTouchPolicyValidator
import com.cyvotia.inapp.TouchPolicyValidator
import com.cyvotia.inapp.network.responses.InAppConfigurationResponse

class InAppConfiguration(
    val activated: Boolean,
    val authorizationType: AuthorizationType,
    val touchPolicyValidator: TouchPolicyValidator,
    val messagesPollingIntervalMillis: Long
) {
    object ModelMapper {
        /**
         * Returns null when a value is missing, the polling interval is not positive or the
         * authorization type is not "Basic".
         */
        fun from(from: InAppConfigurationResponse?): InAppConfiguration? {
            if (from == null) return null
            val activated = from.activated ?: return null
            // A zero or negative interval rejects the whole configuration; 60000 is kept as is.
            val interval = from.messagesPollingIntervalMillis?.takeIf { it > 0 } ?: return null
            // The new BasicAuthorizationType has no model yet, so it sends no Authorization header
            // until setBasicAuthModel is called.
            val authorizationType = when (from.authorizationType) {
                "Basic" -> BasicAuthorizationType()
                else -> return null
            }
            return InAppConfiguration(activated, authorizationType, DefaultTouchPolicyValidator(), interval)
        }
    }
}
