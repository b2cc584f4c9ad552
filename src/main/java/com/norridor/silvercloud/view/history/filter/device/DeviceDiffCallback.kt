/*
 * Lets ListAdapter diff Device lists: rows match by deviceId, and a matched row is redrawn only
 * when the whole Device differs.
 */
package com.norridor.silvercloud.view.history.filter.device

import androidx.recyclerview.widget.DiffUtil

import com.norridor.silvercloud.model.model.Device

class DeviceDiffCallback : DiffUtil.ItemCallback<Device>() {
    override fun areItemsTheSame(oldItem: Device, newItem: Device): Boolean {
        return oldItem.deviceId == newItem.deviceId
    }

    override fun areContentsTheSame(oldItem: Device, newItem: Device): Boolean {
        return oldItem == newItem
    }
}
