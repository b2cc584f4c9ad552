/*
 * Shows the user's devices on a Google Map and offers per-device actions (lights, share spot,
 * insta-fence, history) that are forwarded to MapViewModel. Control starts in onCreateView, which
 * wires the buttons and asks for the map asynchronously; onMapReady then stores the map, builds
 * the view model, and starts location handling. The view model reports back through a state
 * LiveData whose status decides whether to plot devices, select one, slide the device menu, or
 * open a share chooser. mMap and mapViewModel are set only once the map is ready, and
 * selectedDevice, set from those states, is what every button acts on.
 */
package com.norridor.silvercloud.view.map

import android.Manifest
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.app.ShareCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.findNavController

import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.Circle
import com.google.android.gms.maps.model.CircleOptions
import com.google.android.gms.maps.model.Marker
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.norridor.silvercloud.MainActivity
import com.norridor.silvercloud.R
import com.norridor.silvercloud.model.factory.RepoInjectUtil
import com.norridor.silvercloud.model.model.Device
import com.norridor.silvercloud.util.AppPreferences
import com.norridor.silvercloud.view.activate.AddDeviceActivity
import com.norridor.silvercloud.view.activate.ResourcesActivity

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class DefaultMapFragment : Fragment(), OnMapReadyCallback {
    /**
     * Assigned only in onMapReady, so drawCircle, the state observer and
     * onRequestPermissionsResult all depend on the map already being ready.
     */
    private lateinit var mMap: GoogleMap
    /**
     * Assigned in configureVM, and only when a context exists; the button handlers assume
     * onMapReady has already run.
     */
    lateinit var mapViewModel: MapViewModel
    /**
     * Set by FIND and SHOW_MENU states and read by every button handler; while it is null, the
     * light and share calls pass a null deviceId, and history does nothing.
     */
    var selectedDevice: Device? = null
    /**
     * Holds the one circle drawn by drawCircle; it is removed before each redraw, so at most one
     * overlay exists at a time.
     */
    private var instaFenceOverlay: Circle? = null
    var markers: List<Marker> = ArrayList()
    var firstLoad = true

    /**
     * The safe cast leaves the title unchanged when the host is not MainActivity.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (context as? MainActivity)?.changeToolbarTitle(getString(R.string.view_all))
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?): View? {
        // Inside apply, findViewById searches the inflated layout, while setupBottomNav resolves
        // to the fragment's own method and works on the activity's navigation bar.
        val rootView = inflater.inflate(R.layout.fragment_default_map, container, false).apply {
            setupBottomNav()

            findViewById<Button>(R.id.lightButton).setOnClickListener {
                // A new bottom sheet is built on every click, with its own on and off listeners.
                val bottomSheetDialog = BottomSheetDialog(requireActivity())
                val sheetView: View = requireActivity().layoutInflater.inflate(R.layout.lights_bottom, null)
                bottomSheetDialog.setContentView(sheetView)
                bottomSheetDialog.show()

                // on lights selection, fire network call from VM
                sheetView.findViewById<Button>(R.id.onLightButton).setOnClickListener{
                    // The view model call happens only when both the stored user name and password
                    // are non-null; the sheet is dismissed in either case.
                    AppPreferences.memberUserName?.let { name -> AppPreferences.memberPassword?.let { password ->
                        mapViewModel.handleLights(this@DefaultMapFragment.context, selectedDevice?.deviceId, true, name, password) }
                    }
                    bottomSheetDialog.dismiss()
                }
                sheetView.findViewById<Button>(R.id.offLightButton).setOnClickListener{
                    AppPreferences.memberUserName?.let { name -> AppPreferences.memberPassword?.let { password ->
                        mapViewModel.handleLights(this@DefaultMapFragment.context, selectedDevice?.deviceId, false, name, password) }
                    }
                    bottomSheetDialog.dismiss()
                }
            }
            // The view model's answer comes back as a SHARE_SPOT state, which opens the share
            // chooser.
            findViewById<Button>(R.id.shareSpotButton).setOnClickListener {
                AppPreferences.memberUserName?.let { name -> AppPreferences.memberPassword?.let { password ->
                    mapViewModel.shareSpot(this@DefaultMapFragment.context, selectedDevice?.deviceId, name, password) }
                }
            }
            // The overlay is drawn locally first, then the insta-fence request is sent for the
            // same selected device.
            findViewById<Button>(R.id.instaFenceButton).setOnClickListener {
                drawCircle()
                handleInstaFence()
            }
            findViewById<Button>(R.id.historyButton).setOnClickListener {
                // Navigation happens only for a selected device with a non-null id; a missing
                // display name becomes an empty string.
                selectedDevice?.deviceId?.let { deviceId ->
                    val displayName = selectedDevice?.getDisplayName() ?: ""
                    findNavController().navigate(MapFragmentDirections.actionMapFragmentToHistoryFilterFragment(
                            deviceId, displayName))
                }
            }
        }

        // getMapAsync calls onMapReady later, so until then mMap and mapViewModel are
        // uninitialized.
        val mapFragment = childFragmentManager.findFragmentById(R.id.map) as? SupportMapFragment
        mapFragment?.getMapAsync(this)
        return rootView
    }

    override fun onMapReady(googleMap: GoogleMap) {
        // Must come before configureVM, because the observer and configureMap both use mMap.
        mMap = googleMap
        configureVM()
        mapViewModel.configureMap(mMap, context)

        // This fires only for circles marked clickable, which the insta-fence overlay is not,
        // since CircleOptions defaults to non-clickable.
        mMap.setOnCircleClickListener {
            Toast.makeText(context, "This device has obstructed GPS reception. Accuracy is affected.", Toast.LENGTH_SHORT).show()
        }

        // Created here because getLastLocation uses the client straight away.
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(requireContext())
        if (AppPreferences.currentLocation) getLastLocation()
        // With the preference off, the my-location layer is turned off if either permission is
        // granted; with neither granted, the early return also skips setupBottomNav.
        if (AppPreferences.currentLocation) showMyLocation()
        else if ((ActivityCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED) || (ActivityCompat.checkSelfPermission(requireContext(),
                        Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            mMap.isMyLocationEnabled = false
        } else {
            return
        }
        setupBottomNav()
    }

    /**
     * Without a context nothing is built and mapViewModel stays uninitialized; the observer is
     * bound to the view lifecycle, so it stops when the view is destroyed.
     */
    private fun configureVM() {
        context?.let {
            AppPreferences.init(it)
            val factory = RepoInjectUtil.provideMapViewModelFactory(it)
            mapViewModel = ViewModelProviders.of(this, factory).get(MapViewModel::class.java)
            // States with a null value are ignored, and any status not listed falls into the empty
            // else branch.
            mapViewModel.state.observe(viewLifecycleOwner, Observer { state ->
                state?.let {
                    when (state.status) {
                        MapStatus.FIND -> {
                            // The device from the state becomes the target of later button actions
                            // before it is mapped.
                            selectedDevice = state.device
                            mapViewModel.mapDevice(state.device, mMap, context)
                        }
                        MapStatus.SHOW_MENU -> {
                            // A null show flag is treated as hide.
                            showDeviceMenu(state.show ?: false, state.device)
                        }
                        MapStatus.INSTA_FENCE -> {
                            doAsync {
                                uiThread {

                                }
                            }
                        }
                        MapStatus.SHARE_SPOT -> {
                            // The state's url is offered as plain text through the system chooser.
                            ShareCompat.IntentBuilder.from(requireActivity())
                                    .setType("text/plain")
                                    .setChooserTitle("Share spot")
                                    .setText(state.url)
                                    .startChooser()
                        }
                        MapStatus.SUCCESS -> { // on load, add devices to map
                            // A SUCCESS state with a null device list leaves the map unchanged.
                            state.devices?.let {
                                mapDevices(it)
                            }
                        }
                        else -> {}
                    }
                }
            })
            // Called after the observer is attached, so the states it produces are received here.
            mapViewModel.retrieveDevices()
        }
    }

    /**
     * Re-checks view_all and replaces the listener on each call, which is why it runs again after
     * each map change.
     */
    private fun setupBottomNav(){
        activity?.findViewById<BottomNavigationView>(R.id.bottomNav)?.apply {
            val menuItem = menu.findItem(R.id.view_all)
            menuItem.isChecked = true
            setOnNavigationItemSelectedListener { item: MenuItem ->
                when(item.itemId) {
                    R.id.view_all -> {
                        // Returns true without navigating, since this screen is already the
                        // view_all destination.
                        return@setOnNavigationItemSelectedListener true
                    }
                    R.id.device_list -> {
                        startActivity(Intent(activity, MainActivity::class.java))
                    }
                    R.id.resources -> {
                        startActivity(Intent(activity, ResourcesActivity::class.java))
                    }
                    R.id.activate_new_device -> {
                        startActivity(Intent(activity, AddDeviceActivity::class.java))
                    }
                    else -> {
                        return@setOnNavigationItemSelectedListener false
                    }
                }
                // The three activity items fall through to here, so the tapped item is shown as
                // selected; only unknown ids return false.
                return@setOnNavigationItemSelectedListener true
            }
        }
    }

    private fun showDeviceMenu(show: Boolean, device: Device?) {
        selectedDevice = device
        setupBottomNav()
        // translationY 0 shows the menu and -250 moves it up; for example, show=true slides it to
        // 0 over 600 ms, and view!! throws if the view is gone.
        val animator = ObjectAnimator.ofFloat(view!!.findViewById<LinearLayout>(R.id.device_menu), "translationY", if (show) 0f else -250f)
        animator.duration = 600
        animator.start()
    }

    private fun mapDevices(devices: List<Device>) {
        context?.let {
            // Skipped when the fragment has no context.
            mapViewModel.plotListOfDevices(devices, mMap, it)
            setupBottomNav()
        }
    }

    private fun drawCircle() {
        // The old overlay is removed even when no new one can be drawn, for example when the
        // selected device has no LatLng.
        instaFenceOverlay?.remove()
        selectedDevice?.getLatLng()?.let {
            // The circle is 100 m around the device, filled red at alpha 55 of 255 (about 22 %
            // opaque).
            val circleOptions = CircleOptions()
                    .center(it)
                    .radius(100.0) // In meters
                    .strokeWidth(1.0f)
                    .fillColor(Color.argb(55, 255, 0, 0))
            instaFenceOverlay = mMap.addCircle(circleOptions)
        }
    }

    private fun handleInstaFence() {
        // The whole device, which may be null, is passed on together with the stored credentials.
        AppPreferences.memberUserName?.let { name -> AppPreferences.memberPassword?.let { password ->
            mapViewModel.handleInstaFence(selectedDevice, name, password) }
        }
    }

    // Needs fine location permission; shown only when enabled in the preferences
    @SuppressLint("MissingPermission")
    private fun showMyLocation() {
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
                // Only called when the preference is on, so this passes true.
                mMap.setMyLocationEnabled(AppPreferences.currentLocation)
        }
    }

    private fun isLocationEnabled(): Boolean {
        val locationManager = context?.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Returns true if either the GPS or the network provider is on.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
    }

    /**
     * Unlike the check in onMapReady, this needs both fine and coarse permission; with no context
     * it returns false.
     */
    private fun checkPermissions(): Boolean {
        context?.let { return (ActivityCompat.checkSelfPermission(it, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) && (ActivityCompat.checkSelfPermission(it,
                Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
        } ?: return false
    }

    lateinit var mFusedLocationClient: FusedLocationProviderClient
    private fun getLastLocation() {
        // The permission dialog is also shown when permissions are granted but both providers are
        // off.
        if (checkPermissions() && isLocationEnabled()) {
            // A fresh fix is requested only when no cached last location exists.
            mFusedLocationClient.lastLocation.addOnCompleteListener { task ->
                if (task.result == null) {
                    requestNewLocationData()
                }
            }
        }
        else requestPermissions()
    }

    private val mLocationCallback = object : LocationCallback() {
        override fun onLocationResult(locationResult: LocationResult) {
            val mLastLocation: Location? = locationResult.lastLocation
        }
    }

    @SuppressLint("MissingPermission")
    private fun requestNewLocationData() {
        // A single high-accuracy fix: numUpdates = 1 ends the request after the first result,
        // which goes to mLocationCallback.
        val mLocationRequest = LocationRequest()
        mLocationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        // With both intervals at 0 an update is requested immediately
        mLocationRequest.interval = 0
        mLocationRequest.fastestInterval = 0
        mLocationRequest.numUpdates = 1

        // The client is rebuilt from the current context, and results are delivered on the calling
        // thread's looper.
        context?.let { ctx ->
            mFusedLocationClient = LocationServices.getFusedLocationProviderClient(ctx)
            mFusedLocationClient.requestLocationUpdates(
                mLocationRequest, mLocationCallback,
                Looper.myLooper()
            )
        }
    }

    private fun requestPermissions() {
        // The fragment's own requestPermissions routes the answer to this fragment's
        // onRequestPermissionsResult, tagged with PERMISSION_ID.
        requestPermissions(
                arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION),
                PERMISSION_ID)
    }

    /**
     * Request code matched in onRequestPermissionsResult to recognise this fragment's location
     * request.
     */
    val PERMISSION_ID = 43

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode == PERMISSION_ID) {
            // grantResults[0] is coarse location, the first permission in the requested array, so
            // enabling the layer depends on that grant alone.
            if ((grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                mMap.isMyLocationEnabled = true
            }
        }
    }
}
