/*
 * Reads the device id and name from the fragment arguments, sets the toolbar title, then asks a
 * fragment-scoped MapViewModel for that device using the stored login. Results come back through
 * the view model's state LiveData, and populateDevice writes them into the layout. AppPreferences
 * must be initialised before the credentials and timezone are read. The view model exists only
 * when both an id and a context were present, which onDestroyView checks before stopping its
 * schedules.
 */
package com.norridor.silvercloud.view.detail

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.norridor.silvercloud.MainActivity
import com.norridor.silvercloud.R
import com.norridor.silvercloud.model.factory.RepoInjectUtil
import com.norridor.silvercloud.model.model.Device
import com.norridor.silvercloud.util.AppPreferences
import com.norridor.silvercloud.view.map.MapStatus
import com.norridor.silvercloud.view.map.MapUiState
import com.norridor.silvercloud.view.map.MapViewModel

/**
 * Shows one device's details, loaded by the "deviceId" argument and refreshed whenever the map
 * state reports FIND or UPDATE_LOCATION; the polling stops with the view.
 */
class DeviceDetailFragment : Fragment() {

    /**
     * Read from the "deviceId" argument; when null, getDevice creates no view model and sends no
     * request.
     */
    private var deviceId: String? = null
    private var device: Device? = null

    /**
     * Assigned only inside getDevice, so it can stay uninitialised; check isInitialized before
     * using it anywhere else.
     */
    lateinit var mapViewModel: MapViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Must run before getDevice, which reads the stored user name, password and timezone from
        // AppPreferences.
        context?.let {
            AppPreferences.init(it)
        }
        // These keys match the ones written by DeviceDetailFragmentArgs.toBundle; the title
        // changes only when the host is MainActivity and a name was passed.
        arguments?.let {
            deviceId = it.getString("deviceId")
            (context as? MainActivity)?.let { activity ->
                it.getString("deviceName")?.let { deviceName ->
                    activity.changeToolbarTitle(deviceName)
                }
            }
        }
        getDevice()
        return inflater.inflate(R.layout.fragment_device_detail, container, false)
    }

    /**
     * Getting the view model through the factory with this fragment as owner returns the same
     * instance on later calls and keeps it across configuration changes. The observer is bound to
     * viewLifecycleOwner, so updates are delivered only while the view exists, which the
     * requireView calls in populateDevice rely on.
     */
    fun getDevice() {
        deviceId?.let { devId ->
            context?.let { context ->
                mapViewModel = ViewModelProviders.of(
                    this, RepoInjectUtil.provideMapViewModelFactory(context)
                ).get(MapViewModel::class.java)

                // FIND and the polling's UPDATE_LOCATION update the view. Every other status, and a
                // null state, is ignored.
                mapViewModel.state.observe(viewLifecycleOwner, object : Observer<MapUiState> {
                    override fun onChanged(state: MapUiState?) {
                        state?.let {
                            when(it.status) {
                                MapStatus.FIND, MapStatus.UPDATE_LOCATION -> {
                                    populateDevice(it.device)
                                }
                                else -> { }
                            }
                        }
                    }
                })

                // The request is sent only when both a user name and a password are stored;
                // otherwise the observer stays registered but no fetch is started here.
                deviceId?.let {serialNo ->
                    AppPreferences.memberUserName?.let { userName ->
                        AppPreferences.memberPassword?.let { password ->
                            mapViewModel.retrieveDeviceById(serialNo, userName, password)
                        }
                    }

                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The guard covers the case where getDevice returned before creating the view model.
        if (this::mapViewModel.isInitialized) mapViewModel.stopSchedules()
    }

    /**
     * Fills the detail views from the given device; a null device leaves them untouched.
     */
    private fun populateDevice(device: Device?) {
        device?.let {
            val dateTextView =
                requireView().findViewById<TextView>(R.id.dateTextView)
            // Keeps only the text before the first space of the display date, or all of it when
            // there is no space; with no stored timezone the field is set to null and shows
            // nothing.
            dateTextView.text = AppPreferences.timezone?.let { device.getDisplayDate(it).substringBefore(" ") }
            val timeTextView =
                requireView().findViewById<TextView>(R.id.timeTextView)
            timeTextView.text = AppPreferences.timezone?.let { timezone ->
                device.getDisplayTime(
                    timezone
                )
            }
            val locationTextView =
                requireView().findViewById<TextView>(R.id.addressTextView)
            // Underlined so the address reads as a link; tapping it starts navigation, set up
            // below.
            locationTextView.text = Html.fromHtml("<u>${device.lastlocation}</u>")

            val batteryTextView =
                requireView().findViewById<TextView>(R.id.batteryTextView)
            batteryTextView.text = device.batteryLevel()

            val serialTextView =
                requireView().findViewById<TextView>(R.id.serialTextView)
            serialTextView.text = device.deviceId

            // This is the same view as batteryTextView; if batteryLevel gave empty text, the whole
            // battery row is hidden.
            val batteryText =
                requireView().findViewById<TextView>(R.id.batteryTextView)
            if (batteryText.text == "") {
                (requireView().findViewById<LinearLayout>(R.id.batteryLayout)).visibility = View.GONE
            }

            val locationView =
                requireView().findViewById<TextView>(R.id.addressTextView)
            // Opens Google Maps navigation to the device's position
            locationView.setOnClickListener {
                val gmmIntentUri =
                    Uri.parse("google.navigation:q=${device.latitude},${device.longitude}")
                val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
                // Restricting the intent to the Google Maps package opens it there directly,
                // without a chooser.
                mapIntent.setPackage("com.google.android.apps.maps")
                startActivity(mapIntent)
            }

            // The battery colours need a Context, so they are skipped while the fragment is
            // detached.
            context?.let {
                (requireView().findViewById<TextView>(R.id.batteryTextView)).setTextColor(
                    device.getBatteryLevelTextColor(it))
                (requireView().findViewById<LinearLayout>(R.id.batteryLayout)).setBackgroundColor(device.getBatteryLevelColor(it))
                (requireView().findViewById<TextView>(R.id.batteryTV)).setTextColor(
                    device.getBatteryLevelTextColor(it))
            }
        }

    }
}
