/*
 * Receives the picked device's id and display name.
 */
package com.norridor.silvercloud.view.history.filter.device

interface HistoryDeviceFilterDelegate {
    fun selectedDevice(deviceId: String?, deviceName: String?)
}
