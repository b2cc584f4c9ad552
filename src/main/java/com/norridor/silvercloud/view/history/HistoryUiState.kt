/*
 * Pairs a load status with its records or its error. Each factory fills only the field matching
 * its status and leaves the other null.
 */
package com.norridor.silvercloud.view.history

data class HistoryUiState(
    val status: HistoryState,
    val histories: List<com.norridor.silvercloud.service.response.History>? = null,
    val error: Throwable? = null
) {
    companion object {
        fun error(error: Throwable?) = HistoryUiState(HistoryState.ERROR, error = error)
        fun success(histories: List<com.norridor.silvercloud.service.response.History>) =
            HistoryUiState(HistoryState.SUCCESS, histories = histories)
    }
}
