package com.norridor.silvercloud.view.history

/**
 * This is the same key HistoryFragmentArgs uses for the device id.
 */
private const val ARG_PARAM1 = "device_id"
