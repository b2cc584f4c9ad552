/*
 * Drives a map screen of tracked devices. It loads devices from a local repository, polls a
 * tracking service for fresh device details, writes the results back through the repository, and
 * reports each outcome as a MapUiState posted to state. The observing view then calls
 * configureMap, mapDevice, updateLocation or plotListOfDevices with a GoogleMap, so markers,
 * cellular-accuracy circles and camera moves follow the data. One scheduledUpdate/scheduler pair
 * holds either a single-device poll (retrieveDeviceById, then scheduleUpdate, then updateDevice)
 * or an all-device poll (retrieveDevices, then scheduleAllDeviceUpdates, then fetchForDevices), so
 * starting one stops the other. Light control, insta-fence and share-spot requests follow the same
 * request-then-post-state pattern, and onCleared ends pending queries and polling.
 */
package com.norridor.silvercloud.view.map

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Point
import android.os.Handler
import android.os.SystemClock
import android.view.animation.LinearInterpolator
import android.widget.TextView
import android.widget.Toast

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.Projection
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.Circle
import com.google.android.gms.maps.model.CircleOptions
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.gson.Gson
import com.norridor.silvercloud.model.model.Device
import com.norridor.silvercloud.model.model.InstantLocation
import com.norridor.silvercloud.model.repo.DeviceRepository
import com.norridor.silvercloud.model.repo.InstantLocationRepository
import com.norridor.silvercloud.service.SilverCloudInterface
import com.norridor.silvercloud.service.response.DeviceResponse
import com.norridor.silvercloud.service.response.InstaFenceResponse
import com.norridor.silvercloud.service.response.ShareSpotResponse
import com.norridor.silvercloud.service.trackingService
import com.norridor.silvercloud.util.AppPreferences
import com.norridor.silvercloud.util.removeXML

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.io.IOException
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin

import com.cyvotia.analytics.CustomAnalyticsEvent
import com.cyvotia.core.Copilot

import okhttp3.MediaType
import okhttp3.RequestBody

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MapViewModel(internal val repository: DeviceRepository, private val locationRepository: InstantLocationRepository) : ViewModel() {
    private val silverCloudService: SilverCloudInterface by lazy {
        SilverCloudInterface.create()
    }
    /**
     * Built on first use and then reused by every network method in this class.
     */
    private val trackService: trackingService by lazy {
        trackingService.create()
    }

    /**
     * The only channel to the view. postValue works from any thread, which matters because callers
     * include Retrofit callbacks, Anko background blocks and the scheduler thread; if several
     * values are posted before the main thread runs, the observer sees only the last.
     */
    val state = MutableLiveData<MapUiState>()

    /**
     * Cached by retrieveDeviceById and read by updateDevice and updateAllDevices. While they are
     * null, JSONObject.put drops the username and password keys from the request instead of
     * sending a value.
     */
    var usr: String? = null
    var pwd: String? = null
    /**
     * The device followed in single-device mode. Its interval sets the poll rate, its coordinates
     * become savelat/savelon on the next reply, and after each reply it is replaced by the copy
     * re-read from the repository.
     */
    var device: Device? = null
    var currentDevice : Device? = null
    /**
     * drawCellularCircle removes this circle before adding a new one, while
     * drawCellularCircleViewAll only overwrites the reference, so this field ends up holding the
     * circle of the last cell-assisted device drawn.
     */
    private var cellularTrackingOverlay: Circle? = null

    /**
     * Reads the stored devices on an io thread and, on success, posts them and starts the
     * 60-second all-device poll. On error, an error state is posted and no poll is started.
     */
    fun retrieveDevices() {
        val disposable = repository.retrieveDevices()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                System.out.print("result")
                state.postValue(MapUiState.success(it))
                scheduleAllDeviceUpdates()
            }, {
                state.postValue(MapUiState.error(it))
            })

        // Adding the subscription to the composite lets onCleared dispose it if the screen goes
        // away before the query ends.
        mCompositeDisposable.add(disposable)
    }

    fun retrieveDeviceById(
        deviceId: String,
        usr: String,
        pwd: String
    ) {

        // The credentials are stored before the query starts, so the poll started on success can
        // already send them.
        this.usr = usr
        this.pwd = pwd
        val disposable = repository.retrieveDeviceById(deviceId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                System.out.print("result")
                // device must be set before scheduleUpdate runs, because scheduleUpdate reads its
                // interval; for example, an interval of 30 gives a first poll after 3 s and then
                // one every 30 s.
                this.device = it
                state.postValue(MapUiState.find(it))
                scheduleUpdate()
            }, {
                state.postValue(MapUiState.error(it))
            })

        mCompositeDisposable.add(disposable)
    }

    /**
     * Stops any running poll before starting a new one, so only the latest future is kept in scheduledUpdate.
     * The rate is the device's interval in seconds, falling back to 10 when there is no device or
     * no interval. The first run is after 3 seconds.
     */
    fun scheduleUpdate() {
        // stopSchedules is skipped when the previous future is already cancelled; a cancelled
        // future can only come from stopSchedules here, which has already shut down its executor.
        if (scheduledUpdate != null) {
            if (!scheduledUpdate!!.isCancelled) {
                stopSchedules()
            }
        }
        var interval = 10
        if (this.device != null) {
            // A null interval falls back to 10, so such a device polls like the no-device case. A
            // value of zero or below is rejected by scheduleAtFixedRate with
            // IllegalArgumentException.
            interval = this.device!!.interval ?: 10
            // Each call creates a new single-thread executor and keeps it in scheduler, so
            // stopSchedules shuts down exactly the executor running this future.
            scheduledUpdate = Executors.newSingleThreadScheduledExecutor().also { scheduler = it }.scheduleAtFixedRate({
                updateDevice()
            }, 3, interval.toLong(), TimeUnit.SECONDS);
        } else {
            scheduledUpdate = Executors.newSingleThreadScheduledExecutor().also { scheduler = it }.scheduleAtFixedRate({
                updateDevice()
            }, 3, 10, TimeUnit.SECONDS);
        }
    }

    /**
     * Polls every device every 60 seconds after a 3 second delay. It shares the field scheduledUpdate with
     * scheduleUpdate, so the poll running before is stopped first.
     */
    private fun scheduleAllDeviceUpdates() {
        stopSchedules()
        scheduledUpdate = Executors.newSingleThreadScheduledExecutor().also { scheduler = it }.scheduleAtFixedRate({
            fetchForDevices()
        }, 3, 60, TimeUnit.SECONDS);
    }

    var scheduledUpdate: ScheduledFuture<*>? = null
    var scheduler: ScheduledExecutorService? = null

    /**
     * Cancels with interruption and shuts down the executor that ran the future.
     */
    fun stopSchedules() {
        scheduledUpdate?.cancel(true)
        // Both calls go through ?., so calling this before any schedule exists does nothing, and
        // calling it a second time has no further effect.
        scheduler?.shutdown()
    }

    /**
     * Runs on the scheduler thread. It asks the service for the followed device's details using
     * the cached credentials and device id, then stores and posts the reply.
     */
    private fun updateDevice() {

        val request = JSONObject()
        request.put("clienttoken", "9H2G2G3556;H/C49C/3C96/89F;/GFHH:;:6")
        request.put("username", usr)
        request.put("password", pwd)
        request.put("deviceId", this.device?.deviceId)
        // The position is captured before the request so that the reply can carry the previous fix
        // as savelat/savelon; plotDevice compares that pair with the new position to skip
        // redrawing when nothing moved.
        val savedLon = this.device?.longitude
        val savedLat = this.device?.latitude

        val body =
            RequestBody.create(MediaType.parse("application/json"), request.toString())

        // enqueue returns at once; Retrofit on Android delivers the callbacks later on the main
        // thread.
        trackService.mydevices(body)
            .enqueue(object : Callback<String> {
                override fun onFailure(call: Call<String>, t: Throwable) {
                    state.postValue(MapUiState.error(t))
                }

                override fun onResponse(call: Call<String>, response: Response<String>) {
                    if (response.isSuccessful) {
                        try {
                            val responseBody = response.body()
                            val json = JSONObject(responseBody)
                            val devices = json.getString("devicedetails")

                            // getString returns the devicedetails value as text, which is wrapped
                            // in an object under a devices key so that Gson can map it onto
                            // DeviceResponse; for example, [{...}] becomes {"devices":[{...}]}.
                            val devicesJson = " {\"devices\":$devices}"
                            val deviceResponse = Gson().fromJson(devicesJson, DeviceResponse::class.java)
                            // Every returned device is stored, but only the first one is treated
                            // as the followed device below.
                            insertDeviceList(deviceResponse.devices)
                            if (deviceResponse.devices.isNotEmpty()) {
                                val device = deviceResponse.devices.first()
                                device.savelat = savedLat
                                device.savelon = savedLon
                                // The repository update and the blocking re-read run off the main
                                // thread, where blockingGet would stall the UI. The re-read
                                // replaces this.device, so the next poll sends the stored copy's
                                // id and position.
                                this@MapViewModel.doAsync {
                                    repository.updateDevice(device)
                                    this@MapViewModel.device =
                                        repository.retrieveDeviceById(device.deviceId).blockingGet()
                                    uiThread {
                                        // The state carries the device from the reply, with its
                                        // savelat/savelon filled in, not the copy re-read from the
                                        // repository.
                                        state.postValue(MapUiState.updateLocation(device))
                                    }
                                }
                            } else {
                                state.postValue(MapUiState.empty())
                            }
                        } catch (e: Exception) {
                        }

                    }
                }
            })
    }

    /**
     * A one-shot refresh of all devices with the cached credentials. Unlike fetchForDevices, it
     * starts the inserts from the callback thread and posts the success or empty state straight
     * away.
     */
    fun updateAllDevices() {
        val request = JSONObject()
        request.put("clienttoken", "YOUR_CLIENT_TOKEN")
        request.put("username", usr)
        request.put("password", pwd)

        val body =
            RequestBody.create(MediaType.parse("application/json"), request.toString())

        trackService.mydevices(body)
            .enqueue(object : Callback<String> {
                override fun onFailure(call: Call<String>, t: Throwable) {
                    state.postValue(MapUiState.error(t))
                }

                override fun onResponse(call: Call<String>, response: Response<String>) {
                    if (response.isSuccessful) {
                        try {
                            val responseBody = response.body()
                            val json = JSONObject(responseBody)
                            val devices = json.getString("devicedetails")
                            val devicesJson = " {\"devices\":$devices}"
                            val deviceResponse = Gson().fromJson(devicesJson, DeviceResponse::class.java)
                            insertDeviceList(deviceResponse.devices)
                            if (deviceResponse.devices.isNotEmpty()) {
                                state.postValue(MapUiState.success(deviceResponse.devices))
                            } else {
                                state.postValue(MapUiState.empty())
                            }

                        } catch (e: Exception) {
                            state.postValue(MapUiState.error(e))
                        }
                    }
                }
            })
    }

    /**
     * The body of the 60-second poll. It reads credentials from AppPreferences rather than
     * usr/pwd, so it works after retrieveDevices even when retrieveDeviceById was never called.
     */
    fun fetchForDevices() {

        val request = JSONObject()
        request.put("clienttoken", "YOUR_CLIENT_TOKEN")
        request.put("username", AppPreferences.memberUserName)
        request.put("password", AppPreferences.memberPassword)

        val body =
            RequestBody.create(MediaType.parse("application/json"), request.toString())

        trackService.mydevices(body)
            .enqueue(object : Callback<String> {
                override fun onFailure(call: Call<String>, t: Throwable) {
                    // A failed call posts no state, so the map keeps its last markers; the
                    // executor still fires the next run 60 s later.
                    System.out.print("...")
                }

                override fun onResponse(call: Call<String>, response: Response<String>) {
                    if (response.isSuccessful) {
                        try {
                            val responseBody = response.body()
                            val json = JSONObject(responseBody)
                            val devices = json.getString("devicedetails")
                            val devicesJson = " {\"devices\":$devices}"
                            val deviceResponse = Gson().fromJson(devicesJson, DeviceResponse::class.java)
                            // insertDeviceList only queues its inserts on another background
                            // thread, so the uiThread block below can post the list before the
                            // rows are written.
                            this@MapViewModel.doAsync {
                                insertDeviceList(deviceResponse.devices)
                                uiThread {
                                    if (deviceResponse.devices.isNotEmpty()) {
                                        state.postValue(MapUiState.success(deviceResponse.devices))
                                    } else {
                                        state.postValue(MapUiState.empty())
                                    }
                                }
                            }
                            System.out.print("..")
                        } catch (e: Exception) {
                            state.postValue(MapUiState.error(e))
                        }
                    }
                }
            })
    }

    /**
     * Inserts each device one at a time on an Anko background thread, in list order.
     */
    fun insertDeviceList(devices: List<Device>) {
        doAsync {
            devices.forEach {
                repository.insertDevice(it)
            }
            uiThread {
                if (device != null) {
                    if (usr != null && pwd != null) {
                    }
                }
            }
        }
    }

    /**
     * Assigned in configureMap and replaced on each marker tap; reading it before configureMap
     * throws UninitializedPropertyAccessException.
     */
    lateinit var infoWindow: SilverCloudInfoWindowGoogleMap
    lateinit var timeStampTv: TextView
    /**
     * The asset name of the icon shown on the single-device marker. plotDevice compares it with
     * the device's current icon name to decide whether the bitmap must be reloaded.
     */
    var currentImageName: String? = null

    var mCompositeDisposable: CompositeDisposable = CompositeDisposable()

    /**
     * clear disposes pending repository queries; stopSchedules ends the executor thread, which
     * would otherwise keep polling and posting after the view model is gone.
     */
    override fun onCleared() {
        super.onCleared()
        mCompositeDisposable.clear()
        stopSchedules()
    }

    /**
     * Called with a ready map. A null context leaves the map unconfigured and installs no
     * listeners.
     */
    fun configureMap(
        mMap: GoogleMap,
        context: Context?
    ) {
        if (context == null) {
            return
        }

        mMap.uiSettings.isZoomControlsEnabled = false
        mMap.isIndoorEnabled = false
        mMap.isTrafficEnabled = false
        mMap.uiSettings.isRotateGesturesEnabled = false
        mMap.uiSettings.isTiltGesturesEnabled = false
        mMap.uiSettings.isMyLocationButtonEnabled = false
        mMap.uiSettings.isMapToolbarEnabled = false
        mMap.mapType = AppPreferences.mapType

        infoWindow = SilverCloudInfoWindowGoogleMap(context) { device ->
            showDeviceDetail(device)
        }
        mMap.setInfoWindowAdapter(infoWindow)

        // The tag holds the Device set by plotDevice or plotListOfDevices; as? turns any other tag
        // into null, for which showDeviceDetail posts nothing.
        mMap.setOnInfoWindowClickListener { marker ->
            showDeviceDetail(marker.tag as? Device?)
        }

        mMap.setOnMarkerClickListener(object : GoogleMap.OnMarkerClickListener {
            override fun onMarkerClick(marker: Marker): Boolean {
                // The hard cast requires every tapped marker to carry a Device tag; both plotting
                // methods set one on each marker they add.
                state.postValue(MapUiState.showMenus(true, marker.tag as Device))
                mMap.setInfoWindowAdapter(null)
                infoWindow = SilverCloudInfoWindowGoogleMap(context) { device ->
                    showDeviceDetail(device)
                }
                mMap.setInfoWindowAdapter(infoWindow)
                // Returning false keeps the map's default tap behaviour: the camera centres on the
                // marker and its info window opens through the adapter set just above.
                return false
            }
        })
        mMap.setOnMapClickListener {
            // A tap on empty map posts showMenus with false and no device.
            state.postValue(MapUiState.showMenus(false, null))
        }
    }

    private fun showDeviceDetail(device: Device?) {
        // A null device posts nothing.
        device?.let {
            state.postValue(MapUiState.deviceDetail(it))
        }
    }

    /**
     * Used for the first plot of a followed device. It warns with a toast on each call for a
     * cell-assisted device, then plots; a null device or a null context draws nothing.
     */
    fun mapDevice(
        device: Device?,
        mMap: GoogleMap,
        context: Context?
    ) {
        if (context == null) {
            return
        }
        if (device?.is_cell_assist == true) {
            Toast.makeText(
                context,
                "This device has obstructed GPS reception. Accuracy is affected.",
                Toast.LENGTH_SHORT
            )
                .show()
        }
        if (device != null) {
            plotDevice(device, mMap, context)
        }
    }

    /**
     * Checks and centres on this.device, not on a device passed in. Removing the old overlay first
     * keeps at most one circle from this method on the map, with a 3000 m radius.
     */
    private fun drawCellularCircle(mMap: GoogleMap) {
        if (this.device?.is_cell_assist == true) {
            cellularTrackingOverlay?.remove()
            device?.let {
                // When the device has no coordinates, the overlay reference becomes null and no
                // circle is drawn.
                cellularTrackingOverlay = it.getLatLng()?.let { latLng ->
                    mMap.addCircle(
                        CircleOptions()
                            .center(latLng)
                            .radius(3000.0) // In meters
                            .strokeWidth(1f)
                            .fillColor(Color.argb(70, 75, 131, 209))
                            .strokeColor(Color.argb(90, 43, 75, 119))
                            .clickable(true)
                    )
                }
            }
        }
    }

    /**
     * Unlike drawCellularCircle, no earlier circle is removed here. Because plotListOfDevices
     * clears the map first, each cell-assisted device in the list keeps its own circle.
     */
    private fun drawCellularCircleViewAll(mMap: GoogleMap, dev: Device?) {
        if (dev?.is_cell_assist == true) {
            dev?.let {
                cellularTrackingOverlay = it.getLatLng()?.let { latLng ->
                    mMap.addCircle(
                        CircleOptions()
                            .center(latLng)
                            .radius(3000.0) // In meters
                            .strokeWidth(1f)
                            .fillColor(Color.argb(70, 75, 131, 209))
                            .strokeColor(Color.argb(90, 43, 75, 119))
                            .clickable(true)
                    )
                }
            }
        }
    }

    /**
     * The single marker used in single-device mode. Null means that the next plotDevice adds a new
     * marker and zooms onto it.
     */
    var marker: Marker? = null

    private fun plotDevice(device: Device, mMap: GoogleMap, context: Context) {


        // Returns early when the previous fix equals the current one and a marker already exists.
        // For example, savelat/savelon of 51.5/-0.1 with latitude/longitude of 51.5/-0.1 draws
        // nothing, while the very first plot (marker null) always goes on.
        if (device.savelon == device.longitude && device.savelat == device.latitude && marker != null) {
            return
        }
        // A device without coordinates draws nothing.
        val latLng = device.getLatLng() ?: return

        val assetManager = context.assets
        try {
            // Opening a missing asset throws IOException, which the outer catch takes, so no
            // marker or camera move happens for that device.
            val iconStream = assetManager.open(device.getIconName())
            var bitmap = BitmapFactory.decodeStream(iconStream)

            // create icon from bitmap
            // Every icon is scaled to 130x130 px and anchored at its centre, so the marker's
            // middle sits on the fix.
            bitmap = Bitmap.createScaledBitmap(bitmap, 130, 130, false)
            val icon = BitmapDescriptorFactory.fromBitmap(bitmap)
            if (marker == null) {
                if (device.is_cell_assist == true) {
                    drawCellularCircle(mMap)
                }
                currentImageName = device.getIconName()
                marker = mMap.addMarker(
                    MarkerOptions()
                        .position(latLng)
                        .anchor(0.5f, 0.5f)
                        .icon(icon)
                        .title(device.name)
                )
                marker?.tag = device
                val builder = LatLngBounds.Builder()
                marker?.position?.let {
                    builder.include(it)
                }

                // A cell-assisted fix zooms to 12.5, much wider than MAP_ZOOM_LEVEL (18), which
                // keeps the 3000 m circle around it in view.
                if (device.is_cell_assist == true) {
                    val update = CameraUpdateFactory.newLatLngZoom(latLng, 12.5f)
                    mMap.animateCamera(update)
                } else {
                    val update = CameraUpdateFactory.newLatLngZoom(latLng, MAP_ZOOM_LEVEL)
                    mMap.animateCamera(update)
                }
            } else {
                // The circle is redrawn on every update of a cell-assisted device, even when the
                // position check below then returns.
                if (device.is_cell_assist == true) {
                    drawCellularCircle(mMap)
                }
                // An exact match on both coordinates returns before any icon change, animation or
                // camera move.
                if (marker?.position?.latitude == latLng.latitude && marker?.position?.longitude == latLng.longitude) {
                    return
                }
                try {
                    // The icon is reloaded only when the asset name has changed; the comparison is
                    // case-sensitive.
                    if (currentImageName != null && !currentImageName.equals(
                            device.getIconName(),
                            false
                        )
                    ) {
                        val newIconStream = assetManager.open(device.getIconName())
                        var newBitmap = BitmapFactory.decodeStream(newIconStream)
                        newBitmap = Bitmap.createScaledBitmap(newBitmap, 130, 130, false)
                        val newIcon = BitmapDescriptorFactory.fromBitmap(newBitmap)
                        marker?.setIcon(newIcon)
                    }
                    marker?.let { currentMarker ->
                        if (currentMarker.isInfoWindowShown) {
                            // An info window that is already open shows content taken when it was
                            // opened, so it is hidden, re-tagged and shown again to reflect the
                            // new device data.
                            currentMarker.hideInfoWindow()
                            currentMarker.tag = device
                            currentMarker.showInfoWindow()
                        }
                        // The marker glides to the new fix instead of jumping there.
                        animateMarker(mMap, currentMarker, latLng)

                        currentMarker.tag = device
                    }


                    mMap.let {
                        // The camera follows only when the new fix falls outside the visible
                        // region; otherwise the user's current pan and zoom are kept.
                        val visibleBounds = it.projection.visibleRegion.latLngBounds
                        if (!visibleBounds.contains(latLng)) {
                            mMap.animateCamera(
                                CameraUpdateFactory.newCameraPosition(
                                    CameraPosition.Builder().target(latLng)
                                        .zoom(MAP_ZOOM_LEVEL).build()
                                )
                            )
                        }
                    }


                    currentImageName = device.getIconName()
                } catch (e: Exception) {

                }
            }
        } catch (e: IOException) {
        }
    }

    var markerList: MutableList<Marker> = mutableListOf()
    /**
     * The zoom used for normal fixes and for re-centring when a marker leaves the view.
     */
    val MAP_ZOOM_LEVEL = 18.0f

    /**
     * Makes plotListOfDevices frame all devices only on its first successful plot; this class
     * never sets the flag back to true, so later poll refreshes redraw markers without moving the
     * camera.
     */
    var firstLoad = true

    fun plotListOfDevices(
        devices: List<Device>,
        mMap: GoogleMap,
        context: Context
    ) {
        try {
            // Clearing first removes every marker and circle, including the single-device marker,
            // so the marker field is reset and the next plotDevice adds a new one.
            mMap.clear()
            marker = null
            val builder = LatLngBounds.Builder()
            // Devices without coordinates are skipped: they get no marker and are not included in
            // the bounds.
            devices.forEach { device ->
                device.getLatLng()?.let { position ->
                    builder.include(position)
                    device.getLatLng()?.let { latLng ->
                        val assetManager = context.assets
                        try {
                            val iconStream = assetManager.open(device.getIconName())
                            var bitmap = BitmapFactory.decodeStream(iconStream)

                            // create icon from bitmap
                            bitmap = Bitmap.createScaledBitmap(bitmap, 130, 130, false)
                            val icon = BitmapDescriptorFactory.fromBitmap(bitmap)
                            // This local value shadows the marker field, so list markers are not
                            // tracked and are reached only through their tags.
                            val marker = mMap.addMarker(
                                MarkerOptions()
                                    .position(latLng)
                                    .anchor(0.5f, 0.5f)
                                    .icon(icon)
                                    .title(device.name)
                            )
                            marker?.tag = device
                            if (device.is_cell_assist == true) {
                                drawCellularCircleViewAll(mMap, device)
                            }
                        } catch (e: IOException) {
                        }
                    }
                }
            }
            // builder.build() throws IllegalStateException when no device had coordinates. The
            // outer catch takes it before firstLoad is cleared, so framing is tried again on the
            // next call. The 100 px padding keeps edge markers off the screen border.
            if (firstLoad) {
                val bounds = builder.build()
                val cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, 100)
                mMap.animateCamera(cameraUpdate)
                firstLoad = false
            }
        } catch (e: Exception) {

        }
    }

    /**
     * Does the same plot as mapDevice but without the cell-assist toast.
     */
    fun updateLocation(
        device: Device?,
        mMap: GoogleMap,
        context: Context?
    ) {
        if (context == null) {
            return
        }
        if (device != null) {
            plotDevice(device, mMap, context)
        }
    }

    /**
     * Sends LedOn or LedOff depending on on. A null deviceId sends nothing.
     */
    fun handleLights(context : Context?, deviceId : String?, on : Boolean, userName: String, password: String) {
        if (deviceId != null) {
            val request = JSONObject()
            request.put("clienttoken", "YOUR_CLIENT_TOKEN")
            request.put("deviceId", deviceId)
            request.put("username", userName)
            request.put("password", password)

            val body = RequestBody.create(MediaType.parse("application/json"), request.toString())

            (if (on) {
                trackService.LedOn(body)
            } else {
                trackService.LedOff(body)
            }).enqueue(object : Callback<String> {
                override fun onFailure(call: Call<String>, t: Throwable) {
                    state.postValue(MapUiState.error(t))
                }

                override fun onResponse(call: Call<String>, response: Response<String>) {
                    if (response.isSuccessful) {
                        val responseBody = response.body()
                        responseBody?.let {
                            it.removeXML()
                        }

                        try {
                            // Any successful HTTP reply posts ledDone, whatever the body says; a
                            // non-successful reply posts nothing.
                            state.postValue(MapUiState.ledDone())
                        } catch (e: Exception) {
                            state.postValue(MapUiState.error(e))
                        }
                    }
                }
            })
        }
    }

    /**
     * Posts the InstantLocation stored for the device by handleInstaFence as a fence state.
     */
    fun getSavedLocation(deviceId: String) {
        val disposable = locationRepository.retrieveLocation(deviceId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                System.out.print("result")
                state.postValue(MapUiState.fence(it))
            }, {
            })

        mCompositeDisposable.add(disposable)
    }

    fun handleInstaFence(device: Device?, userName: String, password: String) {
        // The device's current position is recorded before the request: as savelat/savelon on the
        // object, and as an InstantLocation written in the background. Both writes happen even if
        // the service call fails.
        if (device?.deviceId != null) {
            device.savelat = device.latitude
            device.savelon = device.longitude
            doAsync {
                locationRepository.insertLocation(
                    InstantLocation(
                        device.deviceId,
                        device.latitude, device.longitude
                    )
                )
            }
            val request = JSONObject()
            request.put("clienttoken", "YOUR_CLIENT_TOKEN")
            request.put("deviceId", device.deviceId)
            request.put("username", userName)
            request.put("password", password)
            val body = RequestBody.create(MediaType.parse("application/json"), request.toString())
            trackService.InstantFence(body).enqueue(object : Callback<String> {
                override fun onFailure(call: Call<String>, t: Throwable) {
                    state.postValue(MapUiState.error(t))
                }

                override fun onResponse(call: Call<String>, response: Response<String>) {
                    if (response.isSuccessful) {
                        // The body has its XML stripped, and its message field holds JSON text
                        // that Gson maps onto InstaFenceResponse.
                        val responseBody = response.body()?.removeXML()

                        try {
                            val json = JSONObject(responseBody)
                            val message = json.getString("message")

                            val instaFenceResponse =
                                Gson().fromJson(message, InstaFenceResponse::class.java)
                            val result = instaFenceResponse.result
                            // result true posts instaFence; false posts nothing; a missing result
                            // throws here and the catch below turns it into an error state.
                            if (result === null) {
                                throw NullPointerException()
                            }
                            if (result) {
                                state.postValue(MapUiState.instaFence())
                            }
                        } catch (e: Exception) {
                            state.postValue(MapUiState.error(e))
                        }
                    }
                }
            })
        }
    }

    /**
     * A null context or a null or empty deviceId sends nothing; after the check, deviceId is known
     * to be non-empty for the analytics map below.
     */
    fun shareSpot(context: Context?, deviceId: String?, userName: String, password: String) {
        if (context != null) {
            if (!(deviceId.isNullOrEmpty())) {
                val request = JSONObject()
                request.put("clienttoken", "YOUR_CLIENT_TOKEN")
                request.put("deviceId", deviceId)
                request.put("username", userName)
                request.put("password", password)

                val body =
                    RequestBody.create(MediaType.parse("application/json"), request.toString())

                trackService.sharespot(body)
                    .enqueue(object : Callback<String> {
                        override fun onFailure(call: Call<String>, t: Throwable) {
                            state.postValue(MapUiState.error(t))
                        }

                        override fun onResponse(call: Call<String>, response: Response<String>) {
                            if (response.isSuccessful) {
                                // An analytics event is logged on every successful HTTP reply,
                                // before the body is parsed, so it is logged even when parsing
                                // then fails.
                                Copilot.getInstance().Report.logEvent(
                                    CustomAnalyticsEvent(
                                        "ShareSpot_Selected",
                                        object : HashMap<String, String>() {
                                            // The anonymous HashMap subclass fills its single
                                            // entry, thing_id, in its initializer.
                                            init {
                                                put("thing_id", deviceId)
                                            }
                                        }
                                    )
                                )
                                val responseBody = response.body()
                                // With a null body, json is null, Gson returns null for null
                                // input, and reading url throws; the catch then posts an error
                                // state.
                                val json = responseBody?.let {
                                    it.removeXML()
                                }
                                try {
                                    val shareSpotResponse =
                                        Gson().fromJson(json, ShareSpotResponse::class.java)
                                    state.postValue(MapUiState.shareSpot(shareSpotResponse.url))
                                } catch (e: Exception) {
                                    state.postValue(MapUiState.error(e))
                                }
                            }
                        }
                    })
            }
        }
    }

    private fun animateMarker(map: GoogleMap, marker: Marker, toPosition: LatLng) {
        // Handler() binds to the calling thread's Looper, so this must run on the main thread, as
        // plotDevice does when called from the view.
        val handler = Handler()
        val start = SystemClock.uptimeMillis()

        val proj: Projection = map.projection
        // The round trip through a screen point snaps the start to the marker's on-screen pixel,
        // which can differ slightly from its stored position.
        val startPoint: Point = proj.toScreenLocation(marker.position)
        val startLatLng: LatLng = proj.fromScreenLocation(startPoint)

        // The glide duration in milliseconds comes from AppPreferences.
        val duration = AppPreferences.iconMovement.toLong()

        val interpolator = LinearInterpolator()

        handler.post(object : Runnable {
            override fun run() { // Calculate progress using interpolator
                val elapsed = SystemClock.uptimeMillis() - start
                // Progress is the fraction of elapsed time; with a duration of 1000 ms and 250 ms
                // elapsed it is 0.25, so the new latitude is 0.25 × target + 0.75 × start, and the
                // same holds for longitude.
                val interpolation = interpolator.getInterpolation(elapsed.toFloat() / duration)
                val lng = interpolation * toPosition.longitude + (1 - interpolation) * startLatLng.longitude
                val lat = interpolation * toPosition.latitude + (1 - interpolation) * startLatLng.latitude
                val newPosition = LatLng(
                    lat,
                    lng
                )
                marker.position = newPosition
                // While progress is below 1, the runnable re-posts itself about every 16 ms; the
                // first frame at or past the duration is the last one.
                if (interpolation < 1) {
                    handler.postDelayed(this, 16)
                }
            }
        })
    }

    /*
    Calculates the initial bearing in degrees from latLng1 to latLng2.
     */
    private fun getBearingBetweenTwoPoints(latLng1: LatLng, latLng2: LatLng): Double {

        val lat1 = degreesToRadians(latLng1.latitude)
        val long1 = degreesToRadians(latLng1.longitude)
        val lat2 = degreesToRadians(latLng2.latitude)

        val dLon = degreesToRadians(latLng2.longitude) - long1

        // Example: from (0, 0) to (0, 1), dLon ≈ 0.01745, y ≈ 0.01745 and x = 0, so atan2 gives
        // π/2, which is 90° (due east). Results lie between -180 and 180.
        val y = sin(dLon) * cos(lat2)
        val x = (cos(lat1) * sin(lat2) - (sin(lat1)
                * cos(lat2) * cos(dLon)))

        return radiansToDegrees(atan2(y, x))
    }

    private fun degreesToRadians(degrees: Double): Double {
        return degrees * Math.PI / 180.0
    }

    private fun radiansToDegrees(radians: Double): Double {
        return radians * 180.0 / Math.PI
    }

}
