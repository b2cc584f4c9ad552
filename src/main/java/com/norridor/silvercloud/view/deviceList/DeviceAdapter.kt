package com.norridor.silvercloud.view.deviceList

import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.norridor.silvercloud.R
import com.norridor.silvercloud.databinding.ItemDeviceBinding
import com.norridor.silvercloud.model.model.Device
import com.norridor.silvercloud.view.managedevices.device_editor

/**
 * Row taps go to onItemClick; when it is null, tapping a row does nothing.
 */
class DeviceAdapter(private val onItemClick: ((Device) -> Unit)? = null) : ListAdapter<Device, DeviceAdapter.ViewHolder>(DeviceDiffCallback()) {

    class ViewHolder(
        private val context: Context,
        private val binding: ItemDeviceBinding
    ) : RecyclerView.ViewHolder(binding.root)
    {
        init {
            Log.i(null, "")
        }

        // Take a device object from the click and set it in the layout
        fun bind(listener: View.OnClickListener, item: Device) {
            // Start by assigning the reference.
            binding.device = item
            // Set the "set on click" of the view
            binding.root.setOnClickListener(listener)
            // Rows are recycled, so every view property is set on both branches below; otherwise a
            // row could keep the state of the device it showed before.
            binding.deviceItemContainer.setBackgroundColor(item.getBackgroundColor(context))
            // Hide the status details while the device reports "Device Active"
            if(item.lastlocation!!.contains("Device Active",true))
            {
                // The match is case-insensitive, so "device active" also hides these details.
                binding.serialNumber.visibility = View.INVISIBLE
                binding.speedometerImage.visibility = View.INVISIBLE
                binding.speedometerLabel.visibility = View.INVISIBLE
                binding.satelliteImage.visibility = View.INVISIBLE
                binding.satelliteLabel.visibility = View.INVISIBLE
                binding.cellImage.visibility = View.INVISIBLE
                binding.batterylabel.visibility = View.INVISIBLE
            }
            else {
                binding.serialNumber.visibility = View.VISIBLE
                binding.speedometerImage.visibility = View.VISIBLE
                binding.speedometerLabel.visibility = View.VISIBLE
                binding.satelliteImage.visibility = View.VISIBLE
                binding.satelliteLabel.visibility = View.VISIBLE
                binding.cellImage.visibility = View.VISIBLE
                binding.batterylabel.visibility = View.VISIBLE
            }
            //Serial number
            binding.serialNumber.setText("SN#: ${item.deviceId}")
            //Signal
            when {
                //Set signal image
                item.getcell()!! < 4 -> {
                    // Four bands of four: 0–3 is one bar, 4–7 two, 8–11 three, 12–15 four. For
                    // example, 9 gives three bars. Values of 16 or more match no branch and set no
                    // image here.
                    binding.cellImage.setImageResource(R.drawable.cell_1bars)
                }
                item.getcell()!! < 8 -> {
                    binding.cellImage.setImageResource(R.drawable.cell_2bars)
                }
                item.getcell()!! < 12 -> {
                    binding.cellImage.setImageResource(R.drawable.cell_3bars)
                }
                item.getcell()!! < 16 -> {
                    binding.cellImage.setImageResource(R.drawable.cell_4bars)
                }
            }
            //Set GPS image
            when {
                // Below 3 is one bar, 3–4 two, 5–7 three, 8–13 four. For example, 6 gives three
                // bars.
                item.getgps()!! < 3 -> {
                    binding.satelliteImage.setImageResource(R.drawable.gps_1bars)
                }
                item.getgps()!! < 5 -> {
                    binding.satelliteImage.setImageResource(R.drawable.gps_2bars)
                }
                item.getgps()!! < 8 -> {
                    binding.satelliteImage.setImageResource(R.drawable.gps_3bars)
                }
                item.getgps()!! < 14 -> {
                    binding.satelliteImage.setImageResource(R.drawable.gps_4bars)
                }
            }
            //battery image
            if (item.showBatteryImage()) {
                //show battery level
                binding.batterylabel.setText(item.batteryLevel())
                binding.batteryImage.setImageResource(item.getBatteryImageResourceDeviceList())
                // The battery image is hidden for active devices even when showBatteryImage() is
                // true.
                if(item.lastlocation!!.contains("Device Active",true))
                    binding.batteryImage.visibility =View.INVISIBLE
                else
                    binding.batteryImage.visibility = View.VISIBLE
                if (item.battery != null) {
                    // Branch order matters: 0 matches the red branch before the Int.MIN_VALUE..0
                    // range, so zero stays visible in red. Only negatives hide the battery views,
                    // and 1–100 falls through to black_60.
                    when (item.battery!!.toInt()) {
                        0 -> binding.batterylabel.setTextColor(ContextCompat.getColor(context, R.color.fuel_red))
                        in 101..Int.MAX_VALUE -> binding.batterylabel.setTextColor(
                            ContextCompat.getColor(
                                context,
                                R.color.green_color
                            )
                        )
                        in Int.MIN_VALUE..0 -> {
                            binding.batterylabel.visibility =View.INVISIBLE
                            binding.batteryImage.visibility = View.INVISIBLE
                        }
                        else -> binding.batterylabel.setTextColor(ContextCompat.getColor(context, R.color.black_60))
                    }
                }
            } else {
                //Show battery level as unplugged or synced
                binding.batteryImage.visibility =View.INVISIBLE
                // Only text containing "UNPLUGGED" or "SYNC" sets the label here; any other text
                // leaves it unchanged.
                if (item.batteryLevel().contains("UNPLUGGED")) {
                    binding.batterylabel.setText("UNPLUGGED")
                    binding.batterylabel.setTextColor(ContextCompat.getColor(context, R.color.fuel_red))
                } else if (item.batteryLevel().contains("SYNC")) {
                    binding.batterylabel.setText("SYNC SECURE")
                    binding.batterylabel.setTextColor(ContextCompat.getColor(context, R.color.green_color))
                }
            }
            //Set text color of the satellite label
            binding.satelliteLabel.setTextColor(ContextCompat.getColor(context, R.color.fuel_red))
            //EditButton
            binding.editButton.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    // The editor gets the serial number and a flag telling it that it was opened
                    // from this list.
                    val intent: Intent = Intent(context, device_editor::class.java)
                    intent.putExtra("serialNo", item.deviceId)
                    intent.putExtra("fromDeviceList", true)
                    context.startActivity(intent)
                }
            })
        }
    }

    /**
     * The device is captured when the row is bound, so a tap reports the device shown at that
     * time.
     */
    private fun createOnClickListener(device: Device): View.OnClickListener {
        return View.OnClickListener { _ ->
            onItemClick?.invoke(device)
        }
    }

    // Used to know how big the list is
    override fun getItemCount() = super.getItemCount()

    // Inflate the view in memory then set it in the ViewHolder
    // ViewType useful when you have multiple types of items in your list..
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Create a new ViewHolder with an ItemDeviceBinding and pass the parent context
        val context = parent.context
        // Inflate the view using a binding
        val binding = ItemDeviceBinding.inflate(LayoutInflater.from(parent.context), parent, false)

        // The parent's context is kept for resolving colours and starting the editor activity.
        return ViewHolder(context, binding)
    }

    // Bind a new view from the list of items - This is everytime ViewHolder is bound to a device
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Get the device at the position
        val device = getItem(position)

        // Setup the click listener to each item
        val listener = createOnClickListener(device)

        // Pass it to the view holder
        holder.bind(listener, device)

        // Register it and mark the tag
        holder.itemView.tag = device
    }
}
