/*
 * Holds a single mutable url string, declared non-null, with no other fields.
 */
package com.norridor.silvercloud.service.response

data class ShareSpotResponse(
    var url: String
)
