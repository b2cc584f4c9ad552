/*
 * Drives the history screens, starting from a device's map. HistoryFilterFragment picks the
 * device, time frame and day; generatePlayButton then opens HistoryFragment, which requests
 * track/History and draws and plays the returned positions. positions() seeds the gateway's state
 * with one day's records, and MapScreens supplies the gateway, the current fragment and the drawn
 * map. The tests check the start and end dates sent, the drawing, playback speed, seek bar and
 * path switch, empty and failing replies, and dates under other time zones. One test changes the
 * default time zone and restores it in finally.
 */
package com.norridor.silvercloud.view.history

import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.datepicker.MaterialDatePicker
import com.google.android.material.datepicker.MaterialPickerOnPositiveButtonClickListener
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.norridor.silvercloud.AppTestSupport
import com.norridor.silvercloud.AppTestSupport.waitFor
import com.norridor.silvercloud.MainActivity
import com.norridor.silvercloud.R
import com.norridor.silvercloud.view.history.filter.HistoryFilterFragment
import com.norridor.silvercloud.view.history.filter.device.HistoryDeviceFilterFragment
import com.norridor.silvercloud.view.map.MapScreens
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import stubs.Gateway
import java.time.Duration
import java.time.LocalDate
import android.os.Looper
import org.robolectric.Shadows.shadowOf
import java.time.LocalTime
import java.time.ZoneOffset
import java.util.TimeZone
import java.time.format.DateTimeFormatter

@RunWith(RobolectricTestRunner::class)
class HistoryTest {
    private lateinit var gateway: Gateway
    /**
     * The MM/dd/yyyy form used both in the request dates and in the seeded timestamps.
     */
    private val day = DateTimeFormatter.ofPattern("MM/dd/yyyy")
    /**
     * Taken in the JVM default zone when the test object is built. The zone test uses its own
     * local date instead.
     */
    private val today = LocalDate.now()

    @Before fun setUp() { gateway = MapScreens.fresh() }

    @After fun tearDown() = AppTestSupport.closeAll()

    /** The device's positions on the stand-in: today at 10:00, 10:10, ... UTC. */
    private fun positions(id: String, vararg lat: Double) {
        // Record i is stamped with today's date and minute i*10, so index 2 gives "10:20:00 AM".
        // When no latitudes are passed, the history is an empty array.
        val history = JsonArray()
        lat.forEachIndexed { i, l ->
            history.add(JsonObject().apply {
                addProperty("timestamp", today.format(day) + " 10:%02d:00 AM".format(i * 10))
                addProperty("latitude", l); addProperty("longitude", -89.6); addProperty("location", "stop $i")
                addProperty("elevation", 180); addProperty("is_stop", false); addProperty("speed_kmh", 30)
            })
        }
        // Stores the array as the history of the device with this id in the first account of the
        // gateway's state; first() fails if no device has that id.
        gateway.state().getAsJsonArray("accounts")[0].asJsonObject.getAsJsonArray("devices")
            .map { it.asJsonObject }.first { it["deviceId"].asString == id }.add("history", history)
    }

    /** Blue Van's map, its history button, then the filter screen. */
    private fun filter(): Pair<MainActivity, HistoryFilterFragment> {
        // openDevice returns the main activity together with Blue Van's map fragment.
        val (main, map) = MapScreens.openDevice("Blue Van")
        map.requireView().findViewById<View>(R.id.historyButton).performClick()
        waitFor { MapScreens.current(main) is HistoryFilterFragment }
        return main to MapScreens.current(main) as HistoryFilterFragment
    }

    private fun generate(main: MainActivity, filter: HistoryFilterFragment): HistoryFragment {
        // Starts the history screen from the filter and waits for the navigation to land on
        // HistoryFragment.
        filter.requireView().findViewById<View>(R.id.generatePlayButton).performClick()
        waitFor { MapScreens.current(main) is HistoryFragment }
        return MapScreens.current(main) as HistoryFragment
    }

    @Test
    fun aPickedDevicesDayIsDrawnAndPlayedWithPlaySpeedAndSeekBar() {
        // Five positions for the device that is picked as Work Truck below.
        positions("8881600002", 39.70, 39.71, 39.72, 39.73, 39.74)
        // With UTC as the picked zone, the seeded UTC times show unchanged, starting at 10:00:00
        // AM.
        MapScreens.pickZone("UTC")
        val (main, filter) = filter()
        filter.requireView().findViewById<View>(R.id.deviceLayout).performClick()
        waitFor { MapScreens.current(main) is HistoryDeviceFilterFragment }
        val list = MapScreens.current(main).requireView().findViewById<RecyclerView>(R.id.deviceList)
        waitFor { list.childCount > 0 }
        (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.deviceName).text == "Work Truck" }.performClick()
        waitFor { MapScreens.current(main) is HistoryFilterFragment }
        val back = MapScreens.current(main) as HistoryFilterFragment
        assertEquals("Work Truck", back.requireView().findViewById<TextView>(R.id.deviceNameTv).text)
        val history = generate(main, back)
        val map = MapScreens.map(history, R.id.historyMap)
        // Drawing is complete once the map holds five polylines for the five records.
        waitFor { map.polylines.size == 5 }
        // Today's history is requested from today to tomorrow, so the end date is the next day.
        assertEquals(listOf(today.format(day), today.plusDays(1).format(day)),
            gateway.requests("track/History").last().let { listOf(it["start"].asString, it["end"].asString) })
        // Playing: the first step shows the first position, the next (at 8x) the second; paused, nothing moves.
        val date = history.requireView().findViewById<TextView>(R.id.dateTextView)
        MapScreens.waitRunning { map.markers.isNotEmpty() }
        assertEquals("stop 0", map.markers[0].title)
        assertEquals(today.format(day) + " 10:00:00 AM", date.text.toString())
        history.requireView().findViewById<View>(R.id.speedButton).performClick()
        val speeds = ShadowDialog.getLatestDialog() as AlertDialog
        // Item 3 of the speed list sets a 1800 ms delay between playback steps.
        speeds.listView.performItemClick(speeds.listView, 3, 3)
        assertEquals(1800L, history.timeDelay)
        MapScreens.waitRunning { date.text.endsWith("10:10:00 AM") }
        // playButton pauses playback here. Four seconds of main-looper time cover more than two
        // 1800 ms steps, yet the date does not change.
        history.requireView().findViewById<View>(R.id.playButton).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        assertTrue(date.text.endsWith("10:10:00 AM"))
        // The seek bar at 80% jumps to the fourth record, moving in from the third.
        val seek = history.requireView().findViewById<SeekBar>(R.id.seekBar)
        // The listener is called directly around the progress change, the same way a touch on the
        // bar would call it.
        history.onStartTrackingTouch(seek)
        seek.progress = 80
        history.onStopTrackingTouch(seek)
        // 80% lands on index 3, timestamped 10:30. The marker still sits on index 2's latitude of
        // 39.72, from which it moves in.
        assertTrue(date.text.endsWith("10:30:00 AM"))
        assertEquals(39.72, map.markers[0].position.latitude, 1e-9)
        // The path switch in the menu hides and shows the lines.
        main.findViewById<SwitchCompat>(R.id.lineSwitcher).isChecked = false
        assertTrue(map.polylines.isEmpty())
        assertTrue(main.findViewById<SwitchCompat>(R.id.autoCenterSwitcher).isChecked)
    }

    @Test
    fun aDayWithoutPositionsShowsNoHistoryRecord() {
        // No latitudes are passed, so the device's history for the day is empty.
        positions("8881100001")
        val (main, filter) = filter()
        generate(main, filter)
        val text = main.getString(R.string.no_history_record)
        waitFor { find(main.window.decorView) { it is TextView && it.text.toString() == text } }
    }

    @Test
    fun selectDayStartsOnTheLocalDateWhereItDiffersFromUtc() {
        val saved = TimeZone.getDefault()
        // Picks a zone whose date differs from the UTC date right now. Etc names invert the sign:
        // Etc/GMT+12 is UTC−12, so at 09:00 UTC it is 21:00 on the previous day, and Etc/GMT-14 is
        // UTC+14, which after noon UTC is already the next day.
        val zone = TimeZone.getTimeZone(if (LocalTime.now(ZoneOffset.UTC).hour < 12) "Etc/GMT+12" else "Etc/GMT-14")
        TimeZone.setDefault(zone)
        try {
            // The date is computed in the chosen zone, not from the today field.
            val local = LocalDate.now(zone.toZoneId()).format(day)
            val (main, filter) = filter()
            // Spinner position 2 selects a single day, and the filter shows the local date in
            // date1Tv.
            filter.requireView().findViewById<Spinner>(R.id.timeframeSpinner).setSelection(2)
            waitFor { filter.timeFrame.ordinal == 2 }
            assertEquals(local, filter.requireView().findViewById<TextView>(R.id.date1Tv).text.toString())
            generate(main, filter)
            waitFor { gateway.requests("track/History").isNotEmpty() }
            assertEquals(local, gateway.requests("track/History").last()["start"].asString)
        } finally {
            TimeZone.setDefault(saved)
        }
    }

    @Test
    fun aFailingOrUnreadableHistoryReplyShowsNoHistoryRecord() {
        val (main, filter) = filter()
        val text = main.getString(R.string.no_history_record)
        // The first failure is a failed request. With status 200, the reply is served but cannot
        // be read, and the test waits until one such reply has been served and the view model's
        // state is ERROR.
        AppTestSupport.failing(gateway, "track/History")
        generate(main, filter)
        waitFor { find(main.window.decorView) { it is TextView && it.text.toString() == text } }
        main.onBackPressed()
        waitFor { MapScreens.current(main) is HistoryFilterFragment }
        val served = AppTestSupport.failing(gateway, "track/History", status = 200)
        val history = generate(main, MapScreens.current(main) as HistoryFilterFragment)
        waitFor { served.get() == 1 && history.viewModel.state.value?.status == HistoryState.ERROR }
    }

    /**
     * Depth-first over the view tree; stops at the first view that matches.
     */
    private fun find(v: View, test: (View) -> Boolean): Boolean =
        test(v) || (v is ViewGroup && (0 until v.childCount).any { find(v.getChildAt(it), test) })

    @Test
    fun yesterdayAndAPickedDayAskForTheirDayInAnyStoredZone() {
        // Even with Asia/Tokyo stored, the dates asked for match today in the JVM default zone.
        MapScreens.pickZone("Asia/Tokyo")
        val (main, filter) = filter()
        // Spinner position 1 is yesterday, requested from yesterday to today.
        filter.requireView().findViewById<Spinner>(R.id.timeframeSpinner).setSelection(1)
        waitFor { filter.timeFrame.ordinal == 1 }
        generate(main, filter)
        waitFor { gateway.requests("track/History").isNotEmpty() }
        val yesterday = gateway.requests("track/History").last()
        assertEquals(today.minusDays(1).format(day), yesterday["start"].asString)
        assertEquals(today.format(day), yesterday["end"].asString)

        main.onBackPressed()
        waitFor { MapScreens.current(main) is HistoryFilterFragment }
        val again = MapScreens.current(main) as HistoryFilterFragment
        again.requireView().findViewById<Spinner>(R.id.timeframeSpinner).setSelection(2)
        waitFor { again.timeFrame.ordinal == 2 }
        again.requireView().findViewById<View>(R.id.date1Layout).performClick()
        // The date picker is shown in the filter's child fragment manager under the tag
        // "calendar".
        waitFor { again.childFragmentManager.findFragmentByTag("calendar") != null }
        @Suppress("UNCHECKED_CAST")
        val picker = again.childFragmentManager.findFragmentByTag("calendar") as MaterialDatePicker<Long>
        val picked = LocalDate.of(2026, 3, 14)
        // Instead of clicking the button, the picker's listeners are read by reflection and called
        // with the picked day's UTC midnight in epoch milliseconds, the form in which
        // MaterialDatePicker reports a selection.
        val listeners = MaterialDatePicker::class.java.getDeclaredField("onPositiveButtonClickListeners")
            .apply { isAccessible = true }.get(picker) as Set<MaterialPickerOnPositiveButtonClickListener<Long>>
        listeners.forEach { it.onPositiveButtonClick(picked.atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli()) }
        generate(main, again)
        // Two requests in total: yesterday's and the picked day's.
        waitFor { gateway.requests("track/History").size == 2 }
        val chosen = gateway.requests("track/History").last()
        // A picked day is requested from that day to the next, so 03/14 gives 03/14 to 03/15.
        assertEquals(listOf("03/14/2026", "03/15/2026"), listOf(chosen["start"].asString, chosen["end"].asString))
        assertFalse(chosen["deviceid"].asString.isEmpty())
    }
}
