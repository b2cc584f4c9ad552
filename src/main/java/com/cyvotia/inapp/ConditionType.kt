/*
 * Says whether all or any property conditions must match. Parsing is case-sensitive, and unknown
 * text gives null.
 */
package com.cyvotia.inapp

enum class ConditionType {
    AND, OR;

    object ModelMapper {

        fun from(from: String?): ConditionType? {
            return when (from) {
                "AND" -> AND
                "OR" -> OR
                else -> null
            }
        }
    }
}
