/*
 * Builds NavDirections for the two actions that leave the map screen. Each pairs a navigation
 * action id with a Bundle holding deviceId and deviceName. The action classes are private, so
 * callers can only reach them through the companion factories.
 */
package com.norridor.silvercloud.view.map

import android.os.Bundle
import androidx.navigation.NavDirections
import com.norridor.silvercloud.R

/**
 * Never instantiated; only the companion's factories are used.
 */
class MapFragmentDirections private constructor() {
  private data class ActionMapFragmentToHistoryFilterFragment(
    val deviceId: String,
    val deviceName: String
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_mapFragment_to_historyFilterFragment

    /**
     * Uses the same key names as MapFragmentArgs.
     */
    override fun getArguments(): Bundle {
      val result = Bundle()
      result.putString("deviceId", this.deviceId)
      result.putString("deviceName", this.deviceName)
      return result
    }
  }

  private data class ActionMapFragmentToDeviceDetailFragment(
    val deviceId: String,
    val deviceName: String
  ) : NavDirections {
    /**
     * MapFragment fills deviceId here from the loaded device rather than from its own argument.
     */
    override fun getActionId(): Int = R.id.action_mapFragment_to_deviceDetailFragment

    override fun getArguments(): Bundle {
      val result = Bundle()
      result.putString("deviceId", this.deviceId)
      result.putString("deviceName", this.deviceName)
      return result
    }
  }

  companion object {
    fun actionMapFragmentToHistoryFilterFragment(deviceId: String, deviceName: String):
        NavDirections = ActionMapFragmentToHistoryFilterFragment(deviceId, deviceName)

    fun actionMapFragmentToDeviceDetailFragment(deviceId: String, deviceName: String):
        NavDirections = ActionMapFragmentToDeviceDetailFragment(deviceId, deviceName)
  }
}
