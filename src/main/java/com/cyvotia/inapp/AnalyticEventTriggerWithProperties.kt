/*
 * Builds an event trigger from a network response. The response must give a name, a known
 * condition type and a property list, and each property entry is mapped by its declared type into
 * a numeric or list trigger. One entry that cannot be mapped yields null for the whole trigger.
 */
package com.cyvotia.inapp

import com.cyvotia.inapp.network.responses.ExtendedEventTriggerResponse

class AnalyticEventTriggerWithProperties(
    name: String,
    val conditionType: ConditionType,
    val propertyTriggers : List<PropertyTrigger>
) : AnalyticEventTrigger(name)  {
    override fun toString(): String {
        return "name: $name conditionType = ${conditionType.name}$propertyTriggers"
    }

    object ModelMapper {
        fun from(from: ExtendedEventTriggerResponse?): AnalyticEventTriggerWithProperties? {
            if (from == null) return null
            val name = from.name ?: return null
            val conditionType: ConditionType = ConditionType.ModelMapper.from(from.conditionType) ?: return null
            val propertyTriggers = from.propertyTriggers ?: return null

            // mapNotNull is inline, so the bare return null here returns from the from function
            // itself. A null entry, or one without propertyType, rejects the whole trigger rather
            // than being skipped.
            val triggers = propertyTriggers.mapNotNull { response ->
                if (response == null) return null
                val propertyType = response.propertyType ?: return null
                // Type names compare ignoring case. Unknown types are dropped here and caught by
                // the size check below.
                when {
                    propertyType.equals(
                        "Number",
                        ignoreCase = true
                    ) -> NumericPropertyTrigger.ModelMapper.from(response)

                    propertyType.equals(
                        "String",
                        ignoreCase = true
                    ) -> ListPropertyTrigger.ModelMapper.from(response)

                    else -> null
                }
            }

            // Any trigger that could not be mapped invalidates the whole event trigger
            if (triggers.size != propertyTriggers.size) {
                return null
            }

            return AnalyticEventTriggerWithProperties(name = name, conditionType, triggers)
        }
    }
}
