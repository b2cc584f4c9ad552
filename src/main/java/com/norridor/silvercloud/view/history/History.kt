/*
 * Holds an optional latitude and longitude, both null by default.
 */
package com.norridor.silvercloud.view.history

data class History(
    var lat: Double? = null,
    var lon: Double? = null
)
