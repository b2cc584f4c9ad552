/*
 * Builds navigation actions leading out of the device list screen. One action goes to the map
 * screen and carries a device's ID and name as arguments. The other two carry no arguments and go
 * to a default map or to settings.
 */
package com.norridor.silvercloud.view.deviceList

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.norridor.silvercloud.R

/**
 * With a private constructor, the companion factories are the only way to get these actions.
 */
class DeviceListFragmentDirections private constructor() {
  private data class ActionDeviceListFragmentToMapFragment(
    val deviceId: String,
    val deviceName: String
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_deviceListFragment_to_mapFragment

    /**
     * Each call builds a fresh Bundle with both strings, keyed by their property names.
     */
    override fun getArguments(): Bundle {
      val result = Bundle()
      result.putString("deviceId", this.deviceId)
      result.putString("deviceName", this.deviceName)
      return result
    }
  }

  companion object {
    fun actionDeviceListFragmentToMapFragment(deviceId: String, deviceName: String): NavDirections
        = ActionDeviceListFragmentToMapFragment(deviceId, deviceName)

    fun actionDeviceListFragmentToDefaultMapFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_deviceListFragment_to_defaultMapFragment)

    fun actionDeviceListFragmentToSettingsFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_deviceListFragment_to_settingsFragment)
  }
}
