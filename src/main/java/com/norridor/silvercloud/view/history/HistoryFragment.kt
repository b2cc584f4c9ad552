/*
 * Plays back a device's recorded positions on a Google Map. onCreate reads the device id and dates
 * from the arguments and asks HistoryViewModel to load them. A SUCCESS state stores the records in
 * histories and draws the path as polylines. A runnable on the main Handler is posted in onResume
 * and removed in onPause, and calls updateDevice every timeDelay ms; while playing, each call
 * advances currentLocation, moves the single marker, and updates the date label, seek bar and
 * camera. The play button, speed dialog, seek bar and menu switches change the shared fields that
 * each tick reads: playing, timeDelay, currentLocation, autoCenter and showPath.
 */
package com.norridor.silvercloud.view.history

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Point
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.Button
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import androidx.core.view.MenuItemCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import com.google.android.material.snackbar.Snackbar
import com.norridor.silvercloud.R
import com.norridor.silvercloud.model.factory.RepoInjectUtil
import com.norridor.silvercloud.service.response.History
import com.norridor.silvercloud.util.AppPreferences

import java.io.IOException
import java.util.Timer
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

/**
 * Key for the device id argument; it is the same key that HistoryFragmentArgs.toBundle writes.
 */
private const val ARG_DEVICE_ID = "device_id"

/**
 * Serves as its own map-ready callback and seek bar listener; onCreateView registers it for both.
 */
class HistoryFragment
  : Fragment(), OnMapReadyCallback, SeekBar.OnSeekBarChangeListener {

  // Assigned only in onMapReady; any map call made before that throws, because the property is
  // lateinit.
  private lateinit var mMap: GoogleMap
  lateinit var viewModel: HistoryViewModel

  lateinit var dateTimeTextView: TextView
  lateinit var playButton: ImageButton
  lateinit var speedButton: Button
  var savedTimeDelay: Long = 0

  lateinit var seekBar: SeekBar
  // Set when the user touches the seek bar; plotHistory resets it only when the new point is
  // off-screen.
  var scrubbing: Boolean = false

  var pbLoading: ProgressBar? = null

  var intervalTime: Int = 5
  // Gates updateDevice: while false, the tick task keeps reposting itself but each tick does
  // nothing.
  var playing: Boolean = true

  private var deviceId: String? = null
  // Milliseconds between playback ticks. It is read on every repost, so a speed change takes
  // effect from the next tick; the starting 3500 matches none of the speed dialog's choices.
  var timeDelay: Long = 3500
  var timer = Timer()

  lateinit var mainHandler: Handler

  // Index into histories of the record last shown; -1 means no record has been shown yet.
  var currentLocation: Int = -1
  // Records from the latest SUCCESS state; each success replaces the whole list.
  var histories: List<History>? = null

  val MAP_ZOOM_LEVEL = 16.0f

  var startDate: String = ""
  var endDate: String = ""
  lateinit var rootView: View

  // Starts from the stored preference; the menu switch changes only this field.
  var autoCenter = AppPreferences.autoCenter
  // Every polyline drawLines has added, kept so the path can be removed when showPath is turned
  // off.
  var polylines = mutableListOf<Polyline>()
  var showPath = true

  var scheduler: ScheduledExecutorService? = null
  var scheduledUpdate: ScheduledFuture<*>? = null


  // Self-reposting tick: runs updateDevice, then schedules itself again after timeDelay whether or
  // not playback is on.
  private val updateTextTask = object : Runnable {
    override fun run() {
      updateDevice()
      mainHandler.postDelayed(this, timeDelay)
    }
  }


  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    context?.let { AppPreferences.init(it) }
    arguments?.let {
      deviceId = it.getString(ARG_DEVICE_ID)
      // A missing date comes back null, and toString turns it into the text "null"; the view model
      // fails to parse that and uses today instead.
      startDate = it.getString("startDate").toString()
      endDate = it.getString("endDate").toString()
    }
    // Relies on deviceId, startDate and endDate having been read from the arguments above.
    configureVM()
    setHasOptionsMenu(true)
    mainHandler = Handler(Looper.getMainLooper())
  }


  // #region observerOfViewModel
  private fun configureVM() {
    // Without a device id or an attached context, no view model is created and nothing loads.
    deviceId?.let { deviceId ->
      context?.let { context ->

        AppPreferences.init(context)
        val factory = RepoInjectUtil.provideHistoryFactory(context)
        viewModel = ViewModelProviders.of(this, factory).get(HistoryViewModel::class.java)

        val memberUserName = AppPreferences.memberUserName
        val memberPassword = AppPreferences.memberPassword
        // With no stored credentials, no request is sent; the observer is still attached, but
        // state never receives a value, so it never fires.
        if (memberUserName != null && memberPassword != null) {
          viewModel.retrieveHistory(deviceId, memberUserName, memberPassword, startDate, endDate, context)
        }

        pbLoading?.visibility = View.VISIBLE
        // LOADING falls into the empty else branch and changes nothing.
        viewModel.state.observe(this.requireActivity(), Observer { state ->
          when (state.status) {
            HistoryState.SUCCESS -> {
              // An empty list is still stored; the next tick then finds lastIndex -1 and calls
              // stopSchedules.
              if (state.histories.isNullOrEmpty()) Snackbar.make(rootView, R.string.no_history_record, Snackbar.LENGTH_LONG).show()

              // Playback steps on from the current index: from the first record unless a seek moved it.
              this.histories = state.histories
              scheduleUpdate()

              pbLoading?.visibility = View.GONE
              drawLines()
            }

            HistoryState.ERROR -> {
              pbLoading?.visibility = View.GONE
              Snackbar.make(rootView, R.string.no_history_record, Snackbar.LENGTH_LONG).show()
            }

            else -> {
            }
          }
        })

      }
    }
  }


  // With showPath off, removes every tracked polyline. With it on, adds one green segment, 3 px
  // wide, per record, each drawn from the previous point.
  private fun drawLines() {
    if (!this.showPath) {
      // Remove all polylines in the map.
      for (polyline in polylines) {
        polyline.remove()
      }
      polylines.clear()
    } else {
      // The color lookup needs an attached activity, so a detached fragment draws nothing.
      if (activity == null) {
        return
      }
      val color = ContextCompat.getColor(this.requireActivity(), R.color.green_color)
      val histories = histories
      // With zero or one record, no segment is drawn; three records give three segments, the first
      // of zero length.
      if (histories != null && histories.size > 1) {
        val first = histories[0]
        var startPoint = LatLng(first.latitude, first.longitude)
        // Each point is joined to the previous one; the first segment starts and ends on the first point.
        for (history in histories) {
          val destination = LatLng(history.latitude, history.longitude)
          polylines.add(mMap.addPolyline(PolylineOptions()
                  .add(startPoint, destination)
                  .width(3f)
                  .color(color)))
          startPoint = destination
        }
      }
    }
  }

  // Leaves the label empty when no timezone is stored, because the let then yields null.
  private fun updateDate(history: History) {
    dateTimeTextView.text = AppPreferences.timezone?.let {
      history.getDisplayDate(it)
    }
  }

  // Maps the current index to 0–100 by truncation. Index 20 of 50 records gives 40, and the last
  // index, 49, gives 98, so playback never sets 100.
  fun updateSeekbar() {
    if (histories != null) {
      val percentage = (currentLocation / histories!!.size.toDouble() * 100).toInt()
      seekBar.progress = percentage
    }
  }

  // Touching the bar pauses ticks and marks scrubbing for the camera step in plotHistory.
  override fun onStartTrackingTouch(seekBar: SeekBar) {
    scrubbing = true
    playing = false
  }

  override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {

  }

  // Releasing the bar resumes playback from the chosen spot: index = size/100 × progress − 1,
  // truncated, so 50 records at progress 40 give 19. Progress 0 gives -1 and 100 gives the last
  // index; neither moves the marker, and -1 restarts from the first record while the last index
  // ends playback on the next tick.
  override fun onStopTrackingTouch(seekBar: SeekBar) {
    playing = true
    if (histories != null) {
      currentLocation = ((histories!!.size.toDouble() / 100f * seekBar.progress) - 1).toInt()
      if (currentLocation > -1 && currentLocation < histories!!.size - 1) {
        val location = histories!![currentLocation]
        val mapCenter = LatLng(location.latitude, location.longitude)
        //Move the marker to the previous point first
        if (currentLocation != 0) {
          val fromLocation = histories!![currentLocation - 1]
          marker?.position = LatLng(fromLocation.latitude, fromLocation.longitude)
        }

        marker?.let { animateMarker(mMap, it, mapCenter) }
        // Jumps the camera at once, unlike the animated camera moves made on each tick.
        mMap.moveCamera(CameraUpdateFactory.newCameraPosition(CameraPosition.Builder()
                .target(mapCenter)
                .zoom(MAP_ZOOM_LEVEL)
                .build()))
        //Update text
        if (currentLocation > -1 && currentLocation < histories!!.size) {
          updateDate(histories!![currentLocation])
        }
      }
    }
  }

  // #endregion

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    rootView = inflater.inflate(R.layout.fragment_history, container, false)
    pbLoading = rootView.findViewById(R.id.pbLoading)
    dateTimeTextView = rootView.findViewById(R.id.dateTextView)
    playButton = rootView.findViewById(R.id.playButton)
    // Paused shows the play arrow and playing shows pause; the icon is changed only here.
    playButton.setOnClickListener() {
      if (playing) {
        playButton.setBackgroundResource(R.drawable.ic_play_arrow_24px)
        playing = false
      } else {
        playButton.setBackgroundResource(R.drawable.ic_pause_24px)
        playing = true
      }
    }

    speedButton = rootView.findViewById(R.id.speedButton)
    speedButton.setOnClickListener() {
      showSpeedList()
    }

    (childFragmentManager.findFragmentById(R.id.historyMap) as? SupportMapFragment)?.getMapAsync(this)

    seekBar = rootView.findViewById(R.id.seekBar)
    seekBar.setOnSeekBarChangeListener(this)
    return rootView
  }

  // #region ImplementationOfTimerWithHandler
  private fun showSpeedList() {
    val builder = AlertDialog.Builder(requireContext())
    builder.setTitle("Speed")

    val speeds = arrayOf("1x", "2x", "4x", "8x")

    builder.setItems(speeds) { dialog, which ->
      val selectedText = speeds[which]
      speedButton.text = selectedText
      if (selectedText == "1x") {
        timeDelay = 4000
      } else if (selectedText == "2x") {
        timeDelay = 3000
      } else if (selectedText == "4x") {
        timeDelay = 2500
      } else if (selectedText == "8x") {
        timeDelay = 1800
      }
    }

    builder.show()
  }


  override fun onPause() {
    super.onPause()
    // Stops the tick while the fragment is not resumed; ticks paused here do not advance the
    // index.
    mainHandler.removeCallbacks(updateTextTask)
  }

  override fun onResume() {
    super.onResume()
    // Posted with no delay, so the first tick runs as soon as the fragment resumes.
    mainHandler.post(updateTextTask)
  }

  // Called once per tick. The body hops to a background thread and back, so it runs on the UI
  // thread, where the map and view calls are made. With three records, the index goes -1, 0, 1, 2;
  // from then on every tick calls stopSchedules.
  private fun updateDevice() {
    if (!playing)
      return
    doAsync {
      uiThread {
        if (histories != null) {
          val lastIndex = histories!!.size - 1
          // Advances from -1 (before the first record) while below the last index. The step that
          // would pass the last record stops the schedules instead.
          if (currentLocation >= -1 && currentLocation < lastIndex) {
            currentLocation++
            val location = histories!![currentLocation]
            plotHistory(location)
            updateSeekbar()
          } else {
            stopSchedules()
          }
        }
      }
    }
  }


  //Current marker
  var marker: Marker? = null

  // Shows one record. It sets the date label, creates the marker on the first call and otherwise
  // animates the existing one, then decides on the camera move. It returns at once when the
  // fragment has no context. The icon asset is decoded and scaled to 130×130 px on every call.
  fun plotHistory(location: History) {
    if (context == null) {
      return
    }

    val assetManager = requireContext().assets
    val mapCenter = LatLng(location.latitude, location.longitude)
    updateDate(location)
    try {
      val iconStream = assetManager.open("blue-dot-0.png")
      val bitmap = BitmapFactory.decodeStream(iconStream)
      val resized = Bitmap.createScaledBitmap(bitmap, 130, 130, false)
      val icon = BitmapDescriptorFactory.fromBitmap(resized)
      val speedKmh = location.speed_kmh
      // Converts km/h to mph and truncates, so 100 km/h gives 62. The speed appears only in titles
      // set after the marker already exists.
      val speedMph = speedKmh * 0.6213711922
      val speedMphInt = speedMph.toInt()
      val markerOptions = MarkerOptions()
              .position(mapCenter)
              .anchor(0.5f, 0.5f)
              .icon(icon)
              .title(location.location)
      if (marker == null) {
        // The first record creates the marker at its own point, so the animation that follows runs
        // from that point to itself.
        marker = mMap.addMarker(markerOptions)
        marker?.let { animateMarker(mMap, it, mapCenter) }
      } else {
        marker!!.title = location.location + " (" + speedMphInt + " mph)"
        marker!!.isVisible = false
        marker!!.isVisible = true
        marker?.let { currentMarker ->
          if (scrubbing) {
            marker?.let { animateMarker(mMap, it, mapCenter) }
          } else {
            animateMarker(mMap, currentMarker, mapCenter)
          }
        }
      }

      // #region CenterMapIfNotInBounds
      val projection = mMap.projection
      val visibleRegion = projection.visibleRegion
      val latLngBounds = visibleRegion.latLngBounds

      // A point already on screen is always centered and zoomed to 16, whatever autoCenter says;
      // an off-screen point is followed only when autoCenter is on.
      if (latLngBounds.contains(mapCenter)) {
        // Zoom to marker
        mMap.animateCamera(CameraUpdateFactory.newCameraPosition(CameraPosition.Builder()
                .target(mapCenter)
                .zoom(MAP_ZOOM_LEVEL)
                .build()))
      } else {
        if (scrubbing) {
          // Move the map to the new position if we are scrubbing
          if (autoCenter) {
            mMap.animateCamera(CameraUpdateFactory.newCameraPosition(CameraPosition.Builder()
                    .target(mapCenter)
                    .zoom(MAP_ZOOM_LEVEL)
                    .build()))
          }
          // scrubbing is reset only on this branch, so it stays true through ticks whose points
          // remain on screen.
          scrubbing = false
        } else {
          if (autoCenter) {
            mMap.animateCamera(CameraUpdateFactory.newCameraPosition(CameraPosition.Builder()
                    .target(mapCenter)
                    .zoom(MAP_ZOOM_LEVEL)
                    .build()))
          }
        }
      }
      // #endregion
      marker?.tag = location


      // #region cameraZoomAroundMarkers
      val markerBuilder = LatLngBounds.Builder()
      marker?.position?.let { markerBuilder.include(it) }

    } catch (e: IOException) {
      // A missing or unreadable icon asset ends playback.
      System.out.print("${e.localizedMessage}")
      stopSchedules()
    }
  }

  // #endregion

  override fun onMapReady(googleMap: GoogleMap) {
    mMap = googleMap
    configureMap()
  }

  // Hides the map's own buttons and turns off rotate and tilt gestures; the map type comes from
  // preferences.
  private fun configureMap() {
    mMap.uiSettings.isZoomControlsEnabled = false
    mMap.isIndoorEnabled = false
    mMap.isTrafficEnabled = false
    mMap.uiSettings.isRotateGesturesEnabled = false
    mMap.uiSettings.isTiltGesturesEnabled = false
    mMap.uiSettings.isMyLocationButtonEnabled = false
    mMap.uiSettings.isMapToolbarEnabled = false
    mMap.mapType = AppPreferences.mapType
  }

  // Moves the marker in a straight line in latitude and longitude, from where it is to toPosition,
  // over AppPreferences.iconMovement ms. It draws one frame every 16 ms on the calling thread's
  // looper. Halfway through a 1000 ms run, t is 0.5, so the marker sits at the midpoint.
  private fun animateMarker(map: GoogleMap, marker: Marker, toPosition: LatLng) {
    val handler = Handler()
    val start = SystemClock.uptimeMillis()
    val projection = map.projection
    val startPoint: Point = projection.toScreenLocation(marker.position)
    // The start is read back through screen pixels, so it is the marker position rounded to the
    // nearest pixel.
    val startLatLng: LatLng = projection.fromScreenLocation(startPoint)
    val duration: Long = AppPreferences.iconMovement.toLong()

    val interpolator = LinearInterpolator()

    handler.post(object : Runnable {
      override fun run() {
        val elapsed = SystemClock.uptimeMillis() - start
        val t = interpolator.getInterpolation(elapsed.toFloat() / duration)
        val lng = t * toPosition.longitude + (1 - t) * startLatLng.longitude
        val lat = t * toPosition.latitude + (1 - t) * startLatLng.latitude

        marker.setPosition(LatLng(lat, lng))
        // Frames stop once t reaches 1.
        if (t < 1.0) {
          // Post again 16ms later.
          handler.postDelayed(this, 16)
        }
      }
    })
  }

  // Returns the initial great-circle bearing from the first point to the second, in degrees
  // clockwise from north, between -180 and 180. From (0,0) to (0,1), y is sin 1° and x is 0, so
  // the result is 90.
  private fun getBearingBetweenTwoPoints(latLng1: LatLng, latLng2: LatLng): Double {

    val lat1 = degreesToRadians(latLng1.latitude)
    val long1 = degreesToRadians(latLng1.longitude)
    val lat2 = degreesToRadians(latLng2.latitude)

    var dLon = degreesToRadians(latLng2.longitude) - long1

    var y = Math.sin(dLon) * Math.cos(lat2)
    var x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLon)

    return radiansToDegrees(Math.atan2(y, x))
  }

  // #region implementOptionMenu
  @Deprecated("Deprecated in Java")
  override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
    inflater.inflate(R.menu.history, menu)

    // menuSize is the last index; an empty menu returns before the loop.
    val menuSize = menu.size() - 1
    if (menuSize < 0) {
      return
    }
    for (i in 0..menuSize) {
      val menuItem = menu.getItem(i)
      //Autocenter switch
      if (menuItem.itemId == R.id.autoCenterSwitch) {
        val actionView: View? = MenuItemCompat.getActionView(menuItem)
        if (actionView != null) {
          val autoCenterSwitch: SwitchCompat = actionView.findViewById(R.id.autoCenterSwitcher)
          autoCenterSwitch.isChecked = autoCenter
          autoCenterSwitch.setOnCheckedChangeListener { _, isChecked ->
            System.out.print("...")
            // Takes effect at the next camera decision in plotHistory; the choice is not saved to
            // preferences here.
            autoCenter = isChecked
          }
        }

      }

      //Path lines
      if (menuItem.itemId == R.id.lineSwitch) {
        val actionView: View? = MenuItemCompat.getActionView(menuItem)
        if (actionView != null) {
          val lineSwitch: SwitchCompat = actionView.findViewById(R.id.lineSwitcher)
          lineSwitch.setOnCheckedChangeListener { _, isChecked ->
            System.out.print("...")
            // Turning the switch off removes the path; turning it on draws it again from
            // histories.
            this.showPath = isChecked
            drawLines()
          }
        }
      }
    }


  }

  @Deprecated("Deprecated in Java")
  override fun onOptionsItemSelected(item: MenuItem): Boolean {

    when (item.itemId) {

    }

    return super.onOptionsItemSelected(item)
  }
  // #endregion
  private fun degreesToRadians(degrees: Double): Double {
    return degrees * Math.PI / 180.0
  }

  private fun radiansToDegrees(radians: Double): Double {
    return radians * 180.0 / Math.PI
  }

  private fun scheduleUpdate() {
  }


  fun stopSchedules() {
  }

}
