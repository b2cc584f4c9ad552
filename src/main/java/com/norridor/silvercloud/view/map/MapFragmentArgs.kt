/*
 * Typed holder for the map destination's two string arguments, converted to and from a Bundle
 * under the keys deviceId and deviceName. fromBundle throws IllegalArgumentException when either
 * key is absent or holds null. Any instance it returns therefore has both values set.
 */
package com.norridor.silvercloud.view.map

import android.os.Bundle
import androidx.navigation.NavArgs

data class MapFragmentArgs(
  val deviceId: String,
  val deviceName: String
) : NavArgs {
  /**
   * Writes the same two keys that fromBundle reads, so the two calls undo each other.
   */
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putString("deviceId", this.deviceId)
    result.putString("deviceName", this.deviceName)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): MapFragmentArgs {
      bundle.classLoader = MapFragmentArgs::class.java.classLoader
      val deviceId : String?
      if (bundle.containsKey("deviceId")) {
        deviceId = bundle.getString("deviceId")
        if (deviceId == null) {
          throw IllegalArgumentException("Argument \"deviceId\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"deviceId\" is missing and does not have an android:defaultValue")
      }
      val deviceName : String?
      if (bundle.containsKey("deviceName")) {
        deviceName = bundle.getString("deviceName")
        if (deviceName == null) {
          throw IllegalArgumentException("Argument \"deviceName\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"deviceName\" is missing and does not have an android:defaultValue")
      }
      return MapFragmentArgs(deviceId, deviceName)
    }
  }
}
