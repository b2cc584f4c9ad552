/*
 * Holds the two string arguments of the device detail screen. toBundle stores them under the
 * "deviceId" and "deviceName" keys that DeviceDetailFragment reads, and fromBundle rebuilds them,
 * throwing IllegalArgumentException when either key is missing or maps to null.
 */
package com.norridor.silvercloud.view.detail

import android.os.Bundle

import androidx.navigation.NavArgs

data class DeviceDetailFragmentArgs(
    val deviceId: String,
    val deviceName: String
) : NavArgs {

    @SuppressWarnings("unchecked")
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("deviceId", this.deviceId)
        result.putString("deviceName", this.deviceName)
        return result
    }

    companion object {
        /**
         * Makes fromBundle callable from Java as a static method.
         */
        @JvmStatic
        fun fromBundle(bundle: Bundle): DeviceDetailFragmentArgs {
            // Set before any read so values in the bundle are unparcelled with this app's class
            // loader.
            bundle.classLoader = DeviceDetailFragmentArgs::class.java.classLoader
            // deviceId is checked first, so a bundle missing both keys reports deviceId.
            if (bundle.containsKey("deviceId")) {
                val deviceId = bundle.getString("deviceId")
                if (deviceId == null) {
                    throw IllegalArgumentException("Argument \"deviceId\" is marked as non-null but was passed a null value.")
                } else {
                    if (bundle.containsKey("deviceName")) {
                        val deviceName = bundle.getString("deviceName")
                        if (deviceName == null) {
                            throw IllegalArgumentException("Argument \"deviceName\" is marked as non-null but was passed a null value.")
                        } else {
                            return DeviceDetailFragmentArgs(deviceId, deviceName)
                        }
                    } else {
                        throw IllegalArgumentException("Required argument \"deviceName\" is missing and does not have an android:defaultValue")
                    }
                }
            } else {
                throw IllegalArgumentException("Required argument \"deviceId\" is missing and does not have an android:defaultValue")
            }
        }
    }
}
