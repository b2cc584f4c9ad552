package com.cyvotia.inapp

enum class NumericFilterType : FilterType {
    GreaterThan, LowerThan, GreaterThanOrEquals, LowerThanOrEquals, Equals;

    object ModelMapper {
        /**
         * Matches the constant's name exactly; anything else gives null.
         */
        fun from(from: String?): NumericFilterType? {
            return values().firstOrNull { it.name == from }
        }
    }
}
