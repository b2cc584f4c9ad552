/*
 * Carries two required navigation arguments, a device id and a device name. toBundle writes them
 * under the keys "deviceId" and "deviceName", and fromBundle reads them back under the same keys,
 * so both methods must keep those names in step.
 */
package com.norridor.silvercloud.view.history.filter

import android.os.Bundle
import androidx.navigation.NavArgs

data class HistoryFilterFragmentArgs(
        val deviceId: String,
        val deviceName: String
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("deviceId", this.deviceId)
        result.putString("deviceName", this.deviceName)
        return result
    }

    companion object {
        /**
         * Lets Java callers write HistoryFilterFragmentArgs.fromBundle(bundle) without going
         * through Companion.
         */
        @JvmStatic
        fun fromBundle(bundle: Bundle): HistoryFilterFragmentArgs {
            // Sets the bundle's class loader to this class's loader before any value is read.
            bundle.classLoader = HistoryFilterFragmentArgs::class.java.classLoader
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
            return HistoryFilterFragmentArgs(deviceId, deviceName)
        }
    }
}
