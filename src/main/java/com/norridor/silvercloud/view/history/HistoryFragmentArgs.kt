/*
 * Carries the three navigation arguments for the history screen as strings. toBundle writes them
 * under the keys that HistoryFragment.onCreate reads, and fromBundle reads them back, so
 * fromBundle(args.toBundle()) equals args.
 */
package com.norridor.silvercloud.view.history

import android.os.Bundle
import androidx.navigation.NavArgs

data class HistoryFragmentArgs(
  val deviceId: String,
  val startDate: String,
  val endDate: String
) : NavArgs {
  /**
   * Stores each value under its fixed key.
   */
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putString("device_id", this.deviceId)
    result.putString("startDate", this.startDate)
    result.putString("endDate", this.endDate)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): HistoryFragmentArgs {
      // The class loader is set before any read so the bundle unpacks its contents with the app's
      // loader.
      bundle.classLoader = HistoryFragmentArgs::class.java.classLoader
      // Each key must be both present and non-null; either failure throws IllegalArgumentException
      // naming the key, and the keys are checked in order: device_id, startDate, endDate.
      val deviceId : String?
      if (bundle.containsKey("device_id")) {
        deviceId = bundle.getString("device_id")
        if (deviceId == null) {
          throw IllegalArgumentException("Argument \"device_id\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"device_id\" is missing and does not have an android:defaultValue")
      }
      val startDate : String?
      if (bundle.containsKey("startDate")) {
        startDate = bundle.getString("startDate")
        if (startDate == null) {
          throw IllegalArgumentException("Argument \"startDate\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"startDate\" is missing and does not have an android:defaultValue")
      }
      val endDate : String?
      if (bundle.containsKey("endDate")) {
        endDate = bundle.getString("endDate")
        if (endDate == null) {
          throw IllegalArgumentException("Argument \"endDate\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"endDate\" is missing and does not have an android:defaultValue")
      }
      return HistoryFragmentArgs(deviceId, startDate, endDate)
    }
  }
}
