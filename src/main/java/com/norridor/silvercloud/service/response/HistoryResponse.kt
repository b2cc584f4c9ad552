/*
 * Wraps a mutable list of History entries under the field positions.
 */
package com.norridor.silvercloud.service.response

data class HistoryResponse(var positions: List<History>)
