/*
 * Names the stage that a device list screen state is in.
 */
package com.norridor.silvercloud.view.deviceList

enum class DeviceStatus {
    LOADING, SUCCESS, TOO_SHORT, CLEAR, DETAIL, ERROR, SEARCH
}
