/*
 * Binds Device values to rows of the history device layout and reports row taps through the
 * optional onItemClick callback. ListAdapter holds the current list and diffs each submitted list
 * with DeviceDiffCallback; onBindViewHolder fetches the item and hands it, with a new click
 * listener, to the holder.
 */
package com.norridor.silvercloud.view.history.filter.device

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.norridor.silvercloud.databinding.ItemHistoryDeviceBinding
import com.norridor.silvercloud.model.model.Device

class HistoryDeviceAdapter(private val onItemClick: ((Device) -> Unit)? = null) : ListAdapter<Device, HistoryDeviceAdapter.ViewHolder>(DeviceDiffCallback()) {
    class ViewHolder(private val context: Context, private val binding: ItemHistoryDeviceBinding ): RecyclerView.ViewHolder(binding.root) {
        init {
            Log.i(null, "")
        }
        fun bind(listener:View.OnClickListener, item:Device) {
            binding.device = item
            // The shown name comes from getDisplayName and is set directly, besides the binding
            // variable.
            binding.deviceName.text = item.getDisplayName()
            binding.root.setOnClickListener(listener)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(parent.context, ItemHistoryDeviceBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }

    override fun getItemCount(): Int {
        return super.getItemCount()
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val device = getItem(position)
        holder.bind(createOnClickListener(device), device)
        holder.itemView.tag = device
    }

    /**
     * Each call captures that row's device, so a recycled holder reports its current item; with a
     * null onItemClick a tap does nothing.
     */
    private fun createOnClickListener(device: Device): View.OnClickListener {
        return View.OnClickListener { _ ->
            onItemClick?.invoke(device)
        }
    }
}
