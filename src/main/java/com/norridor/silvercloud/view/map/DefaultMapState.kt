/*
 * The three load states read from DefaultMapUiState.status.
 */
package com.norridor.silvercloud.view.map

enum class DefaultMapState {
    // status definitions
    LOADING,
    SUCCESS,
    ERROR
}
