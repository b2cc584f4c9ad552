/*
 * Base for triggers that test one named property of an event's string parameters under a filter
 * type.
 */
package com.cyvotia.inapp

abstract class PropertyTrigger(val filterType: FilterType, val propertyNameToTrigger: String) {

    abstract fun match(firedEventParametersMap: Map<String, String>): Boolean

    override fun toString(): String {
        return "PropertyTrigger (filterType=$filterType, propertyNameToTrigger='$propertyNameToTrigger')"
    }
}
