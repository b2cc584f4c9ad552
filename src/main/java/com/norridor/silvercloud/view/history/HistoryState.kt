/*
 * Lists the three statuses a history load can report to its observers.
 */
package com.norridor.silvercloud.view.history

enum class HistoryState {
    LOADING, SUCCESS, ERROR
}
