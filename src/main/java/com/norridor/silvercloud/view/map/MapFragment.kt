package com.norridor.silvercloud.view.map

// the fragment initialization parameters
private const val ARG_DEVICE_ID = "deviceId"
/**
 * These keys equal those in MapFragmentArgs, so renaming one side breaks the other.
 */
private const val ARG_DEVICE_NAME = "deviceName"
