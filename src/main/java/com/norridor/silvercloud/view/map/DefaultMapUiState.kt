/*
 * Immutable map screen state that can only be built through its factories. Loading leaves devices
 * null, success carries the list, and error stays null in both.
 */
package com.norridor.silvercloud.view.map

import com.norridor.silvercloud.model.model.Device

data class DefaultMapUiState private constructor(
    val status: DefaultMapState,
    val devices: List<Device>? = null,
    val error: Throwable? = null
){
    companion object {
        fun loading() = DefaultMapUiState(status = DefaultMapState.LOADING)
        fun success(devices: List<Device>) = DefaultMapUiState(status = DefaultMapState.SUCCESS, devices = devices)
    }
}
