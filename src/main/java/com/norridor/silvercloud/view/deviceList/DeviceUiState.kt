/*
 * Holds one snapshot of the device list screen: a status, plus a device list for success and
 * search. The private constructor forces callers through the companion factories.
 */
package com.norridor.silvercloud.view.deviceList

import com.norridor.silvercloud.model.model.Device

data class DeviceUiState private constructor(
    val status: DeviceStatus,
    val devices: List<Device>? = null,
    val error: Throwable? = null,
    val message: String? = null,
) {
    companion object {
        /**
         * Loading and clear states leave devices null.
         */
        fun loading() = DeviceUiState(DeviceStatus.LOADING)

        fun success(devices: List<Device>) = DeviceUiState(DeviceStatus.SUCCESS, devices)

        fun search(devices: List<Device>) = DeviceUiState(DeviceStatus.SEARCH, devices)

        fun clear() = DeviceUiState(DeviceStatus.CLEAR)
    }
}
