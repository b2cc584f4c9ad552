package com.cyvotia.inapp

/**
 * The comparison of a property trigger: ListFilterType or NumericFilterType.
 */
interface FilterType
