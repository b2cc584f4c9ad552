/*
 * Tells the list diff that two Device entries are the same row when their deviceId matches, and
 * that the row needs redrawing when the objects differ by equality.
 */
package com.norridor.silvercloud.view.deviceList

import androidx.recyclerview.widget.DiffUtil
import com.norridor.silvercloud.model.model.Device

class DeviceDiffCallback: DiffUtil.ItemCallback<Device>() {
    override fun areItemsTheSame(oldItem: Device, newItem: Device): Boolean {
        return oldItem.deviceId == newItem.deviceId
    }

    override fun areContentsTheSame(oldItem: Device, newItem: Device): Boolean {
        return oldItem == newItem
    }

}
