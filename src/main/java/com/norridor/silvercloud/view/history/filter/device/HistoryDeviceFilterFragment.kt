/*
 * Lists devices and hands the tapped one to the host activity. onCreateView inflates the binding
 * and attaches a HistoryDeviceAdapter before calling initModel, since the state observer writes to
 * that adapter. initModel takes DeviceViewModel from the activity, observes its state for the
 * view's lifetime and then calls getDevices. A tapped row's id and display name go to
 * MainActivity's historyDeviceFilterDelegate, then the back stack is popped.
 */
package com.norridor.silvercloud.view.history.filter.device

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup

import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.DividerItemDecoration

import com.norridor.silvercloud.MainActivity
import com.norridor.silvercloud.R
import com.norridor.silvercloud.databinding.FragmentHistoryDeviceFilterBinding
import com.norridor.silvercloud.model.factory.RepoInjectUtil
import com.norridor.silvercloud.view.deviceList.DeviceStatus
import com.norridor.silvercloud.view.deviceList.DeviceViewModel

class HistoryDeviceFilterFragment : Fragment() {
    var deviceViewModel: DeviceViewModel? = null
    lateinit var binding: FragmentHistoryDeviceFilterBinding
    lateinit var adapter: HistoryDeviceAdapter
    var deviceId: String? = null
    var deviceName: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both stay null without arguments or without these keys.
        arguments?.let {
            deviceId = it.getString("deviceId")
            deviceName = it.getString("deviceName")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = DataBindingUtil.inflate(
            inflater,
            R.layout.fragment_history_device_filter,
            container,
            false
        )

        // A tap is reported only when the host is MainActivity with historyDeviceFilterDelegate set; otherwise it
        // neither reports nor leaves this screen.
        adapter = HistoryDeviceAdapter {
            (context as? MainActivity)?.historyDeviceFilterDelegate?.let { delegate ->
                delegate.selectedDevice(deviceId = it.deviceId, deviceName = it.getDisplayName())
                findNavController().popBackStack()
            }
        }

        binding.deviceList.adapter = adapter
        binding.deviceList.addItemDecoration(
            DividerItemDecoration(
                context,
                DividerItemDecoration.VERTICAL
            )
        )

        initModel()
        setHasOptionsMenu(true)

        return binding.root
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.empty_menu, menu)
    }

    private fun initModel() {
        // Without an attached activity there is no scope for the view model, so nothing loads.
        if (activity == null) return
        val factory = RepoInjectUtil.provideDeviceViewModelFactory(requireActivity())
        if (activity != null) {
            // Scoped to the activity, so fragments of the same activity share one DeviceViewModel
            // and its state.
            deviceViewModel = ViewModelProviders.of(requireActivity(), factory).get(
                DeviceViewModel::class.java
            )
        }
        // Observing with viewLifecycleOwner stops updates once this fragment's view is destroyed,
        // so binding is not touched afterwards.
        deviceViewModel?.let { vm ->
            vm.state?.observe(viewLifecycleOwner, Observer { state ->
                if (state == null) return@Observer
                // Only SUCCESS changes the list; other statuses leave the rows and visibility as
                // they were.
                when (state.status) {
                    DeviceStatus.SUCCESS -> {
                        binding.deviceList.visibility = View.VISIBLE
                        adapter.submitList(state.devices)
                        // This rebinds every row, regardless of what the diff from submitList
                        // found.
                        adapter.notifyDataSetChanged()
                    }
                    else -> {}
                }
            })
        }
        // Requests the devices; the result arrives through the state observed above.
        deviceViewModel?.getDevices()
    }
}
