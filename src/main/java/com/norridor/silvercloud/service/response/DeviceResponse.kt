/*
 * Wraps a mutable list of Device values under the field devices.
 */
package com.norridor.silvercloud.service.response

import com.norridor.silvercloud.model.model.Device

data class DeviceResponse(
    var devices: List<Device>
)
