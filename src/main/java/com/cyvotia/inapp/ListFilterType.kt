package com.cyvotia.inapp

enum class ListFilterType : FilterType {
    Includes, Excludes;

    object ModelMapper {
        /**
         * Matches the constant's name exactly; anything else gives null.
         */
        fun from(from: String?): ListFilterType? {
            return values().firstOrNull { it.name == from }
        }
    }
}
