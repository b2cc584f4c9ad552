/*
 * Builds a numeric comparison trigger from a server response and tests it against a fired event's
 * string parameters. The mapper returns null unless the response, its mapped filter type, property
 * name and value are all present. The match method parses the named parameter as a double and
 * compares it with the stored value.
 */
package com.cyvotia.inapp

import com.cyvotia.inapp.network.responses.PropertyTriggerResponse

class NumericPropertyTrigger(filterType: NumericFilterType, propertyName: String, val value: Double) : PropertyTrigger(filterType, propertyName) {

    object ModelMapper {
        fun from(from: PropertyTriggerResponse?): NumericPropertyTrigger? {
            return if (from == null) {
                null
            } else {
                val filterType = NumericFilterType.ModelMapper.from(from.filterType)
                if (filterType == null || from.propertyName == null || from.value == null) {
                    null
                } else {
                    NumericPropertyTrigger(filterType = filterType, propertyName = from.propertyName, value = from.value)
                }
            }
        }
    }

    override fun match(firedEventParametersMap: Map<String, String>): Boolean {
        // A missing parameter or text that does not parse, such as "abc", gives false.
        with(firedEventParametersMap[propertyNameToTrigger]?.toDoubleOrNull()) {
            return if (this == null) {
                false
            } else when (filterType) {
                NumericFilterType.GreaterThan -> this > value
                NumericFilterType.LowerThan -> this < value
                NumericFilterType.GreaterThanOrEquals -> this >= value
                NumericFilterType.LowerThanOrEquals -> this <= value
                // Doubles are compared exactly, so "5" matches 5.0 but "5.0001" does not.
                NumericFilterType.Equals -> this == value
                else -> false
            }
        }
    }


}
