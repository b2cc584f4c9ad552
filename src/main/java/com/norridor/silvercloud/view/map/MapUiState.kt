/*
 * Describes one state of the map screen as a status plus optional payload fields. Each companion
 * factory builds a state with a single status and only the payload that status uses, and leaves
 * every other field null.
 */
package com.norridor.silvercloud.view.map

import com.norridor.silvercloud.model.model.Device
import com.norridor.silvercloud.model.model.InstantLocation
import com.norridor.silvercloud.view.map.MapStatus.*

data class MapUiState(
    val status: MapStatus,
    val devices: List<Device>? = null,
    val device: Device? = null,
    val error: Throwable? = null,
    val message: String? = null,
    val show: Boolean? = null,
    val url: String? = null,
    val light: Boolean? = null,
    val fence: InstantLocation? = null) {

    // A consumer should read only the payload that matches the status. For example, success()
    // fills devices, while device, error, url, show, light and fence all stay null.
    companion object {
        /**
         * Sets only the LIGHT status, so the light field stays null here.
         */
        fun ledDone(): MapUiState {
            return MapUiState(LIGHT)
        }

        fun updateLocation(device: Device): MapUiState {
            return MapUiState(UPDATE_LOCATION, device = device)
        }

        fun loading(): MapUiState {
            return MapUiState(LOADING)
        }

        fun success(devices: List<Device>): MapUiState {
            return MapUiState(SUCCESS, devices = devices)
        }

        fun find(device: Device): MapUiState {
            return MapUiState(
                FIND,
                device = device)
        }

        fun showMenus(show: Boolean, device: Device?): MapUiState {
            return MapUiState(
                SHOW_MENU,
                show = show,
                device = device
            )
        }

        fun shareSpot(url: String): MapUiState {
            return MapUiState(
                SHARE_SPOT,
                url = url
            )
        }

        /**
         * INSTA_FENCE carries no payload; only fence() fills the fence field.
         */
        fun instaFence(): MapUiState {
            return MapUiState(INSTA_FENCE)
        }

        /**
         * A null Throwable is accepted and gives an ERROR state with no error attached.
         */
        fun error(error: Throwable?): MapUiState {
            return MapUiState(ERROR, error = error)
        }

        fun empty(): MapUiState {
            return MapUiState(EMPTY)
        }

        fun deviceDetail(device: Device): MapUiState {
            return MapUiState(DETAIL, device = device)
        }

        fun fence(location: InstantLocation): MapUiState {
            return MapUiState(FENCE, fence = location)
        }
    }
}
