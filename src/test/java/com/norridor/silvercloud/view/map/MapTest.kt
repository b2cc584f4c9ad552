/*
 * Robolectric tests that drive the app by taps from the device list into the single-device map and
 * the View all map. They check markers, circles, the info window, the device menu, and the
 * requests and data that reach the Gateway. MapScreens holds navigation helpers that other test
 * classes share. Each test starts from fresh(), which gives new Gateway data and an empty
 * database; listed() or openDevice() then logs in and navigates, and map() fetches the GoogleMap
 * from the shown screen. Tests change the Gateway's device JSON or its replies, then wait with
 * waitFor, waitRunning or settle for the screens to catch up.
 */
package com.norridor.silvercloud.view.map

import android.Manifest
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.norridor.silvercloud.AppTestSupport
import com.norridor.silvercloud.AppTestSupport.waitFor
import com.norridor.silvercloud.MainActivity
import com.norridor.silvercloud.R
import com.norridor.silvercloud.model.AppDatabase
import com.norridor.silvercloud.util.AppPreferences
import com.norridor.silvercloud.view.detail.DeviceDetailFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.Gateway
import java.time.Duration
import java.util.TimeZone
import androidx.appcompat.app.AlertDialog
import com.norridor.silvercloud.SettingsActivity
import com.norridor.silvercloud.view.activate.ResourcesActivity
import com.norridor.silvercloud.view.energySaver.EnergySaverActivity
import io.reactivex.schedulers.Schedulers
import kotlin.concurrent.thread
import com.norridor.silvercloud.view.deviceList.DeviceAdapter

/** Shared by the map, history and settings tests: the shown screen and its map, reached as a user does. */
object MapScreens {
    /**
     * Goes through the NavHostFragment's child manager because the navigation destinations live
     * there, not in the activity's manager; the !! throws when no destination is primary.
     */
    fun current(main: MainActivity): Fragment = (main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)
        as NavHostFragment).childFragmentManager.primaryNavigationFragment!!

    /**
     * getMapAsync hands the map to a callback, so the map is captured in a local that is polled
     * until set; id picks another map fragment in the same screen, R.id.map by default.
     */
    fun map(screen: Fragment, id: Int = R.id.map): GoogleMap {
        var map: GoogleMap? = null
        (screen.childFragmentManager.findFragmentById(id) as SupportMapFragment).getMapAsync { map = it }
        waitFor { map != null }
        return map!!
    }

    /** Waits on [cond] while the (paused) main clock runs, so animations and delayed posts complete. */
    fun waitRunning(cond: () -> Boolean) = waitFor(15000) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); cond() }

    /** The stand-ins' fresh data and an empty local database (the database outlives each test's application). */
    fun fresh(): Gateway {
        // The gateway is fetched first; the wipe then runs on its own thread and is joined, so it
        // happens off the test thread yet is finished before any login.
        val gateway = AppTestSupport.gateway()
        thread { AppDatabase.getInstance(RuntimeEnvironment.getApplication()).removeAllTables() }.join()
        return gateway
    }

    /** Logs in and waits until the device list shows the account's four devices. */
    fun listed(): Pair<MainActivity, RecyclerView> {
        val main = AppTestSupport.logIn("jsample", "Tracker2024")
        // The count of 4 is the size of the account's device list; the other tests rely on those
        // four rows being present.
        waitFor { main.findViewById<RecyclerView>(R.id.deviceList)?.adapter?.itemCount == 4 }
        return main to main.findViewById(R.id.deviceList)
    }

    /** The settings as Resources' app settings entry opens them. */
    fun openSettings(): SettingsActivity {
        // Starts Resources directly and taps its app settings row; next() then returns the
        // SettingsActivity that the tap launched.
        AppTestSupport.start(ResourcesActivity::class.java).findViewById<View>(R.id.AppSettingsTxt).performClick()
        return AppTestSupport.next(SettingsActivity::class.java)
    }

    /** Opens the settings and picks [zone] in the time zone list. */
    fun pickZone(zone: String) {
        val settings = openSettings()
        settings.findViewById<View>(R.id.timezoneLayout).performClick()
        val zones = ShadowDialog.getLatestDialog() as AlertDialog
        // The dialog row is found by the zone's index in TimeZone.getAvailableIDs(), which assumes
        // the dialog lists the IDs in that order; the text check below confirms that the pick was
        // shown.
        val at = TimeZone.getAvailableIDs().indexOf(zone)
        zones.listView.performItemClick(null, at, at.toLong())
        assertEquals(zone, settings.findViewById<TextView>(R.id.timezoneTextView).text)
    }

    /** Waits on [cond], then half a second more so that the replies it counted reach the screens. */
    fun settle(cond: () -> Boolean) {
        waitFor(15000, cond)
        // The extra half second is measured on the wall clock rather than the paused main looper,
        // so background replies counted by cond have time to reach the screens.
        val end = System.currentTimeMillis() + 500
        waitFor { System.currentTimeMillis() > end }
    }

    /** Logs in, taps the device's row in the list and returns its map screen. */
    fun openDevice(name: String): Pair<MainActivity, MapFragment> {
        val (main, list) = listed()
        // Rows are matched by device name in the adapter's current list, so name must be one of
        // the listed devices.
        val at = (list.adapter as DeviceAdapter).currentList.indexOfFirst { it.name == name }
        list.scrollToPosition(at)
        // RecyclerView only creates holders for rows it has laid out, so the list is scrolled
        // first and the holder awaited before its row is clicked.
        waitFor { list.findViewHolderForAdapterPosition(at) != null }
        list.findViewHolderForAdapterPosition(at)!!.itemView.performClick()
        waitFor { current(main) is MapFragment }
        return main to current(main) as MapFragment
    }
}

@RunWith(RobolectricTestRunner::class)
class MapTest {
    /**
     * Set anew by setUp for each test; device() and the request checks read it.
     */
    private lateinit var gateway: Gateway

    @Before fun setUp() { gateway = MapScreens.fresh() }

    @After fun tearDown() = AppTestSupport.closeAll()

    /**
     * Finds a device by id among the first account's devices in the Gateway's JSON state; first{}
     * throws NoSuchElementException when no device has that id.
     */
    private fun device(id: String) = gateway.state().getAsJsonArray("accounts")[0].asJsonObject
        .getAsJsonArray("devices").map { it.asJsonObject }.first { it["deviceId"].asString == id }

    /**
     * 1e-4 degrees is about 11 m of latitude, so the old spot 39.7817 fails against 39.79 (off by
     * 0.0083) while the served spot passes; a null position is never near.
     */
    private fun near(a: LatLng?, lat: Double, lon: Double) = a != null && Math.abs(a.latitude - lat) < 1e-4 && Math.abs(a.longitude - lon) < 1e-4

    @Test
    fun aDeviceRowOpensItsMapAndTheMarkerFollowsTheDevice() {
        val (main, screen) = MapScreens.openDevice("Blue Van")
        val map = MapScreens.map(screen)
        waitFor { map.markers.size == 1 }
        assertTrue(near(map.markers[0].position, 39.7817, -89.6501))
        assertEquals("Blue Van", main.supportActionBar?.title)
        // The new coordinates reach the map through a later track/MyDevices poll, and the last
        // assert checks that such a poll was sent for this device.
        device("8881100001").addProperty("latitude", 39.79)
        device("8881100001").addProperty("longitude", -89.64)
        // waitRunning advances the paused main looper in 200 ms steps, so delayed polls and any
        // marker movement get to run.
        MapScreens.waitRunning { near(map.markers[0].position, 39.79, -89.64) }
        assertTrue(gateway.requests("track/MyDevices").any { it["deviceId"]?.asString == "8881100001" })
    }

    @Test
    fun viewAllShowsEveryDeviceAndAMarkerTapOpensTheMenuAndInfoWindow() {
        val (main) = MapScreens.listed()
        main.findViewById<View>(R.id.view_all).performClick()
        waitFor { MapScreens.current(main) is DefaultMapFragment }
        val screen = MapScreens.current(main)
        val map = MapScreens.map(screen)
        waitFor { map.markers.size == 4 }
        assertEquals(listOf(3000.0), map.circles.map { it.radius }) // the cell-assisted Dog Collar
        map.clickMarker(map.markers.first { it.title == "Work Truck" })
        val menu = screen.requireView().findViewById<LinearLayout>(R.id.device_menu)
        // The device menu slides in; a translationY of 0 means it has reached its resting place,
        // which needs the looper to run the animation.
        MapScreens.waitRunning { menu.translationY == 0f }
        // The GoogleMap stub puts the open info window's view into the SupportMapFragment's view;
        // the test takes it as that view's first child.
        val window = (screen.childFragmentManager.findFragmentById(R.id.map)!!.view as ViewGroup).getChildAt(0)
        assertTrue(window.findViewById<TextView>(R.id.deviceName).text.contains("Work Truck"))
        assertEquals("2500 Wabash Ave, Springfield, IL", window.findViewById<TextView>(R.id.address).text)
    }

    @Test
    fun lightsOnAndOffReachTheStandInForThatDevice() {
        val (_, screen) = MapScreens.openDevice("Work Truck")
        // Two rounds, on then off, each opening the light dialog afresh and pressing one choice.
        for ((button, path) in listOf(R.id.onLightButton to "LEDOn", R.id.offLightButton to "LEDOff")) {
            screen.requireView().findViewById<View>(R.id.lightButton).performClick()
            ShadowDialog.getLatestDialog().findViewById<View>(button).performClick()
            // Waits both for the request to be recorded and for a dialog to be showing again
            // before the next round reads it.
            waitFor { gateway.requests("track/$path").isNotEmpty() && ShadowDialog.getLatestDialog()?.isShowing == true }
            val sent = gateway.requests("track/$path")[0]
            assertEquals("8881600002", sent["deviceId"].asString)
            assertTrue(sent.has("clienttoken"))
            // substring(3) drops the LED prefix: LEDOn gives on and LEDOff gives off, the value
            // expected in the device's led field.
            assertEquals(path.substring(3).lowercase(), device("8881600002")["led"].asString)
        }
    }

    @Test
    fun shareSpotOpensTheShareSheetWithTheStandInsUrl() {
        val (main, screen) = MapScreens.openDevice("Blue Van")
        screen.requireView().findViewById<View>(R.id.shareSpotButton).performClick()
        var chooser: Intent? = null
        // nextStartedActivity removes each intent it returns, so the loop keeps reading until the
        // chooser appears; the shared text is inside the chooser's EXTRA_INTENT.
        waitFor { chooser = shadowOf(main).nextStartedActivity; chooser?.action == Intent.ACTION_CHOOSER }
        val shared = chooser!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("https://share.tracker.example/spot/8881100001-1", shared.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun theEnergySaverEntryOpensItForThisDevice() {
        val (_, screen) = MapScreens.openDevice("Work Truck")
        // The tap is held back until the view model holds the device, whose serial number is one
        // of the extras checked below.
        waitFor { screen.mapViewModel.device != null }
        screen.requireView().findViewById<View>(R.id.energySaverButton).performClick()
        val saver = AppTestSupport.next(EnergySaverActivity::class.java).intent
        assertEquals(listOf("8881600002", "180"), listOf(saver.getStringExtra("serialno"), saver.getStringExtra("interval")))
    }

    @Test
    fun instaFenceDrawsTheCircleAndStoresTheLocation() {
        val (_, screen) = MapScreens.openDevice("Blue Van")
        val map = MapScreens.map(screen)
        waitFor { map.markers.size == 1 }
        screen.requireView().findViewById<View>(R.id.instaFenceButton).performClick()
        // Waits for both sides: the Gateway has a fence for the device and the map has drawn its
        // circle.
        waitFor { device("8881100001").has("fence") && map.circles.size == 1 }
        assertEquals(100.0, map.circles[0].radius, 0.0)
        assertTrue(near(map.circles[0].center, 39.7817, -89.6501))
        assertTrue(device("8881100001").has("fence"))
        // The saved location is read back from the local database on the io scheduler and blocked
        // on, so the check sees what the fence stored.
        val stored = AppDatabase.getInstance(RuntimeEnvironment.getApplication()).instantLocationDao()
            .getLocationById("8881100001").subscribeOn(Schedulers.io()).blockingGet()
        assertEquals(39.7817, stored.savelat!!, 1e-9)
    }

    @Test
    fun theInfoWindowOpensTheDeviceDetail() {
        // Set before the screen opens, so this is the time the detail screen formats.
        device("8881100001").addProperty("utctime", "01/02/2026 08:00:00 PM")
        val (main, screen) = MapScreens.openDevice("Blue Van")
        val map = MapScreens.map(screen)
        waitFor { map.markers.size == 1 }
        // The zone is changed in settings while the map screen stays beneath; the detail opened
        // next must use it for both date and time.
        MapScreens.pickZone("Asia/Tokyo")
        // After the marker tap, the info window view itself is tapped; the stub wires that tap to
        // the map's info-window click listener.
        map.clickMarker(map.markers[0])
        (screen.childFragmentManager.findFragmentById(R.id.map)!!.view as ViewGroup).getChildAt(0).performClick()
        waitFor { MapScreens.current(main) is DeviceDetailFragment }
        val detail = MapScreens.current(main).requireView()
        val text = { id: Int -> detail.findViewById<TextView>(id).text.toString() }
        // Date and time agree, both in the stored zone: 20:00 UTC is 05:00 the next day in Tokyo.
        waitFor { text(R.id.dateTextView) + " " + text(R.id.timeTextView) == "01/03/2026 05:00:00 AM" }
        assertEquals("8881100001", text(R.id.serialTextView))
        assertEquals("200 S 6th St, Springfield, IL", text(R.id.addressTextView))
        assertTrue(text(R.id.batteryTextView).contains("85"))
    }

    @Test
    fun repliesThatDoNotParseLeaveTheMapsAndTheListAsTheyAre() {
        val (main, screen) = MapScreens.openDevice("Blue Van")
        val map = MapScreens.map(screen)
        waitFor { map.markers.size == 1 }
        // From here the Gateway answers track/MyDevices and track/InstantFence with status 200
        // but, as the test's name says, with replies that do not parse; served counts those
        // answers.
        val served = AppTestSupport.failing(gateway, "track/MyDevices", "track/InstantFence", status = 200)
        screen.requireView().findViewById<View>(R.id.instaFenceButton).performClick()
        // The insta-fence reply and the device's own poll; then the list's and View all's polls.
        MapScreens.settle { served.get() >= 2 }
        // The marker from before the bad replies stays: still exactly one.
        assertEquals(1, map.markers.size)
        main.onBackPressed()
        MapScreens.settle { served.get() >= 3 }
        main.findViewById<View>(R.id.view_all).performClick()
        waitFor { MapScreens.current(main) is DefaultMapFragment }
        val all = MapScreens.map(MapScreens.current(main))
        waitFor { all.markers.size == 4 }
        // Waits for at least one more bad poll beyond those already counted, then checks that all
        // four markers remain.
        val before = served.get()
        MapScreens.settle { served.get() > before }
        assertEquals(4, all.markers.size)
    }

    @Test
    fun viewAllHandlesEachStateOnceAfterHistoryAndBack() {
        val (main) = MapScreens.listed()
        main.findViewById<View>(R.id.view_all).performClick()
        // The second round comes after a trip to the history filter and back; each round must
        // still react once per tap.
        for (round in 1..2) {
            waitFor { MapScreens.current(main) is DefaultMapFragment }
            val screen = MapScreens.current(main) as DefaultMapFragment
            val map = MapScreens.map(screen)
            waitFor { map.markers.size == 4 }
            map.clickMarker(map.markers.first { it.title == "Blue Van" })
            waitFor { screen.selectedDevice?.name == "Blue Van" }
            // Drains intents started earlier, so the count below sees only what this share tap
            // started.
            while (shadowOf(main).nextStartedActivity != null) Unit
            screen.requireView().findViewById<View>(R.id.shareSpotButton).performClick()
            // Share requests add up across rounds, so round 1 waits for one and round 2 for two.
            MapScreens.settle { gateway.requests("track/InstantSharespot").size == round }
            val choosers = generateSequence { shadowOf(main).nextStartedActivity }.count { it.action == Intent.ACTION_CHOOSER }
            // Exactly one chooser; a second would mean the share reply was handled twice.
            assertEquals(1, choosers)
            screen.requireView().findViewById<View>(R.id.historyButton).performClick()
            waitFor { MapScreens.current(main) is com.norridor.silvercloud.view.history.filter.HistoryFilterFragment }
            main.onBackPressed()
        }
    }

    @Test
    fun withTheSettingOnAndPermissionGrantedTheMapShowsMyLocation() {
        val app = RuntimeEnvironment.getApplication()
        // Permission and a GPS fix are set before login, so the location layer can be enabled and
        // the LocationManager already has a last known fix.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val here = Location(LocationManager.GPS_PROVIDER).apply { latitude = 39.8; longitude = -89.6; time = System.currentTimeMillis() }
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(here)
        val (main) = MapScreens.listed()
        // Turned on after login but before View all opens, so that map is created with the setting
        // on.
        AppPreferences.currentLocation = true
        main.findViewById<View>(R.id.view_all).performClick()
        waitFor { MapScreens.current(main) is DefaultMapFragment }
        val map = MapScreens.map(MapScreens.current(main))
        waitFor { map.isMyLocationEnabled }
        // The stub's getMyLocation returns the newest fix across enabled providers, here the
        // simulated one at 39.8.
        assertEquals(39.8, map.myLocation.latitude, 1e-9)
    }
}
