/*
 * Kinds of MapUiState update. MapFragment.onState acts on seven and ignores the other five.
 */
package com.norridor.silvercloud.view.map

enum class MapStatus {
    // status definitions
    EMPTY,
    UPDATE_LOCATION,
    LOADING,
    SUCCESS,
    FIND,
    SHOW_MENU,
    SHARE_SPOT,
    LIGHT,
    INSTA_FENCE,
    DETAIL,
    ERROR,
    FENCE
}
