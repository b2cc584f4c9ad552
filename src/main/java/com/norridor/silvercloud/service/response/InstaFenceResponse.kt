/*
 * Holds one nullable Boolean result, so callers must handle null as well as true and false.
 */
package com.norridor.silvercloud.service.response

data class InstaFenceResponse(
    var result: Boolean?
)
