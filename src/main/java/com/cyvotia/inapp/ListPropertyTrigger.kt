/*
 * Matches one property of a fired event against a list of allowed or forbidden values. ModelMapper
 * builds a trigger from a network response, and match compares the event's value for that property
 * against the list, using the filter type inherited from PropertyTrigger.
 */
package com.cyvotia.inapp

import com.cyvotia.inapp.network.responses.PropertyTriggerResponse

internal class ListPropertyTrigger(
    filterType: ListFilterType,
    propertyName: String,
    val values: List<String>
) : PropertyTrigger(filterType, propertyName) {

    object ModelMapper {
        fun from(from: PropertyTriggerResponse?): ListPropertyTrigger? {
            // Returns null when the response, its filter type, property name or values are
            // missing; null and blank entries in the list are removed, so a list of only blanks
            // yields an empty values list.
            if (from == null) {
                return null
            }
            val filterType = ListFilterType.ModelMapper.from(from.filterType)
            val propertyName = from.propertyName
            val values = from.values
            return if (filterType == null ||
                propertyName == null ||
                values == null
            ) {
                null
            } else ListPropertyTrigger(
                filterType,
                propertyName,
                values.filterNotNull().filterNot { it.isBlank() }
            )
        }
    }

    /**
     * The property name is compared ignoring case, values exactly. Example with property color and
     * values [a, b]: {Color: a} gives true for Includes and false for Excludes; {color: c} gives
     * false and true; {size: a} gives false for both.
     */
    override fun match(firedEventParametersMap: Map<String, String>): Boolean {
        if (filterType == ListFilterType.Includes) {
            for (key in firedEventParametersMap.keys) {
                if (key.equals(propertyNameToTrigger, ignoreCase = true)) {
                    // An empty list matches nothing, so Includes returns false and Excludes
                    // returns true whenever the property is present.
                    if (!values.isNullOrEmpty()) {
                        for (value in values) {
                            if (firedEventParametersMap[key] == value) {
                                return true
                            }
                        }
                    }
                    return false
                }
            }
        } else if (filterType == ListFilterType.Excludes) {
            for (key in firedEventParametersMap.keys) {
                if (key.equals(propertyNameToTrigger, ignoreCase = true)) {
                    var matched = false
                    if (!values.isNullOrEmpty()) {
                        for (value in values) {
                            if (firedEventParametersMap[key] == value) {
                                matched = true
                                break
                            }
                        }
                    }

                    return !matched
                }
            }
        }
        // Reached when the property is not among the keys or the filter type is neither Includes
        // nor Excludes.
        return false
    }

}
