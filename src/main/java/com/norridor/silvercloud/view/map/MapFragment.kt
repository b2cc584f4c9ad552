/*
 * Shows a single device on a map and turns the ViewModel's state updates into map drawing,
 * dialogs, sharing and navigation. onCreate reads the arguments, builds the MapViewModel and
 * starts observing its state. onCreateView wires the buttons and asks for the map asynchronously.
 * onMapReady then configures the map and loads the device with the stored credentials. Every
 * server call goes through withLogin, and each result comes back as a MapUiState routed by
 * onState. Several branches of onState draw on mMap, which is only set once the map is ready.
 */
package com.norridor.silvercloud.view.map

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.appcompat.app.AlertDialog
import androidx.core.app.ShareCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.findNavController

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.Circle
import com.google.android.gms.maps.model.CircleOptions
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.norridor.silvercloud.MainActivity
import com.norridor.silvercloud.R
import com.norridor.silvercloud.model.factory.RepoInjectUtil
import com.norridor.silvercloud.model.model.InstantLocation
import com.norridor.silvercloud.util.AppPreferences
import com.norridor.silvercloud.view.energySaver.EnergySaverActivity

// the fragment initialization parameters
private const val ARG_DEVICE_ID = "deviceId"
/**
 * These keys are the same strings MapFragmentArgs uses for its Bundle.
 */
private const val ARG_DEVICE_NAME = "deviceName"

/**
 * One device's map (destination mapFragment, args deviceId and deviceName): shows the device and
 * follows it through MapViewModel's polling, which stops with the view. The menu sends lights,
 * share spot and insta-fence for this device and opens its history and energy saver; the info window
 * opens its detail.
 */
class MapFragment : Fragment(), OnMapReadyCallback {
    /**
     * Set only in onMapReady. The FIND, UPDATE_LOCATION and FENCE branches of onState use it, so a
     * state reaching them earlier would throw UninitializedPropertyAccessException.
     */
    private lateinit var mMap: GoogleMap
    /**
     * Assigned in onCreate before anything else touches it.
     */
    lateinit var mapViewModel: MapViewModel
    private var deviceId = ""
    private var deviceName = ""
    /**
     * Keeps the last circle drawn, so drawFence can remove it first and at most one fence is ever
     * shown.
     */
    private var fenceOverlay: Circle? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing argument becomes an empty string here rather than an exception, unlike
        // MapFragmentArgs.fromBundle. requireArguments still throws if there is no bundle at all.
        deviceId = requireArguments().getString(ARG_DEVICE_ID) ?: ""
        deviceName = requireArguments().getString(ARG_DEVICE_NAME) ?: ""
        (context as? MainActivity)?.changeToolbarTitle(deviceName)
        // Scoped to this fragment through the factory, so the same instance keeps its device and
        // marker while the fragment lives.
        mapViewModel = ViewModelProviders.of(this, RepoInjectUtil.provideMapViewModelFactory(requireContext()))
            .get(MapViewModel::class.java)
        // Observed with the fragment as owner: nothing is handled while it waits on the back stack,
        // and no state is handled twice when it comes back.
        mapViewModel.state.observe(this, Observer { state -> state?.let { onState(it) } })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_map, container, false)
        rootView.findViewById<Button>(R.id.lightButton).setOnClickListener { showLights() }
        rootView.findViewById<Button>(R.id.shareSpotButton).setOnClickListener {
            // Does nothing if either stored credential is null.
            withLogin { name, password -> mapViewModel.shareSpot(context, deviceId, name, password) }
        }
        rootView.findViewById<Button>(R.id.instaFenceButton).setOnClickListener {
            // Passes the ViewModel's current device, which may still be null if no device has
            // loaded yet.
            withLogin { name, password -> mapViewModel.handleInstaFence(mapViewModel.device, name, password) }
        }
        rootView.findViewById<Button>(R.id.historyButton).setOnClickListener {
            findNavController().navigate(MapFragmentDirections.actionMapFragmentToHistoryFilterFragment(deviceId, deviceName))
        }
        rootView.findViewById<Button>(R.id.energySaverButton).setOnClickListener {
            // The interval is sent as a string. If no device has loaded, both the device and the
            // interval are null, and so is the extra.
            startActivity(Intent(activity, EnergySaverActivity::class.java).putExtra("serialno", deviceId)
                .putExtra("interval", mapViewModel.device?.interval?.toString()))
        }
        (childFragmentManager.findFragmentById(R.id.map) as? SupportMapFragment)?.getMapAsync(this)
        return rootView
    }

    override fun onMapReady(googleMap: GoogleMap) {
        mMap = googleMap
        mapViewModel.configureMap(mMap, context)
        // Each new map gets its own marker; reloading the device restarts the polling.
        mapViewModel.marker = null
        // Loading starts only here, so the device states that draw on the map follow mMap being
        // assigned.
        withLogin { name, password -> mapViewModel.retrieveDeviceById(deviceId, name, password) }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The ViewModel outlives the view, so its schedules must be stopped here; the next
        // onMapReady starts them again.
        mapViewModel.stopSchedules()
    }

    private fun onState(state: MapUiState) {
        when (state.status) {
            MapStatus.FIND -> {
                // After drawing the device, it asks for the saved location; an INSTA_FENCE state
                // makes the same request.
                mapViewModel.mapDevice(state.device, mMap, context)
                mapViewModel.getSavedLocation(deviceId)
                // The comparison with true also covers a null device. The warning appears on every
                // FIND state until the preference is set.
                if (state.device?.showLowBattery() == true && !AppPreferences.doNotShowlowBatteryWarning) {
                    AlertDialog.Builder(requireContext()).setMessage(getString(R.string.map_low_battery, deviceName))
                        .setView(R.layout.low_battery_warning).setPositiveButton(android.R.string.ok, null).show()
                }
            }
            MapStatus.UPDATE_LOCATION -> mapViewModel.updateLocation(state.device, mMap, context)
            MapStatus.INSTA_FENCE -> mapViewModel.getSavedLocation(deviceId)
            MapStatus.FENCE -> state.fence?.let { drawFence(it) }
            // Opens the system share chooser with the URL carried by the state as plain text.
            MapStatus.SHARE_SPOT -> ShareCompat.IntentBuilder.from(requireActivity()).setType("text/plain")
                .setChooserTitle("Share spot").setText(state.url).startChooser()
            MapStatus.LIGHT -> AlertDialog.Builder(requireContext()).setMessage(R.string.map_lights_sent)
                .setView(R.layout.lights_confirmation).setPositiveButton(android.R.string.ok, null).show()
            MapStatus.DETAIL -> state.device?.let {
                // The deviceId comes from the loaded device, not from this fragment's argument,
                // while the name is the fragment's own.
                findNavController().navigate(MapFragmentDirections.actionMapFragmentToDeviceDetailFragment(it.deviceId, deviceName))
            }
            else -> {}
        }
    }

    private fun showLights() {
        // Each choice in the sheet sends its command and then dismisses the sheet.
        val bottomSheetDialog = BottomSheetDialog(requireActivity())
        val sheetView: View = layoutInflater.inflate(R.layout.lights_bottom, null)
        bottomSheetDialog.setContentView(sheetView)
        bottomSheetDialog.show()
        sheetView.findViewById<Button>(R.id.onLightButton).setOnClickListener { lights(true); bottomSheetDialog.dismiss() }
        sheetView.findViewById<Button>(R.id.offLightButton).setOnClickListener { lights(false); bottomSheetDialog.dismiss() }
    }

    private fun lights(on: Boolean) =
        withLogin { name, password -> mapViewModel.handleLights(context, deviceId, on, name, password) }

    private fun withLogin(action: (String, String) -> Unit) {
        // Both values must be non-null. For example, if a name is stored but the password is null,
        // the action is skipped without any message.
        AppPreferences.memberUserName?.let { name -> AppPreferences.memberPassword?.let { password -> action(name, password) } }
    }

    /** The stored insta-fence: a 100 m circle around the saved location. */
    private fun drawFence(fence: InstantLocation) {
        // If either coordinate is missing, nothing is drawn and any earlier circle stays on the
        // map.
        val lat = fence.savelat ?: return
        val lon = fence.savelon ?: return
        // The old circle is removed before the new one is added, so repeated FENCE states don't
        // stack circles.
        fenceOverlay?.remove()
        // An alpha of 55 out of 255 gives a red fill that is about 22% opaque.
        fenceOverlay = mMap.addCircle(CircleOptions().center(LatLng(lat, lon)).radius(100.0)
            .strokeWidth(1.0f).fillColor(Color.argb(55, 255, 0, 0)))
    }
}
