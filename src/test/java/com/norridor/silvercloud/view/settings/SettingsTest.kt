/*
 * Robolectric tests for the app settings. One test taps each choice on the settings screen and
 * checks both its check box and the matching AppPreferences value. It then logs in to see the
 * device search and the View all map apply them. The other test checks that the device list's
 * settings menu item reaches the settings destination.
 */
package com.norridor.silvercloud.view.settings

import android.content.Intent
import android.text.InputType
import android.view.View
import android.widget.CheckBox
import android.widget.SeekBar
import androidx.navigation.fragment.NavHostFragment
import com.google.android.gms.maps.GoogleMap
import com.norridor.silvercloud.AppTestSupport
import com.norridor.silvercloud.AppTestSupport.waitFor
import com.norridor.silvercloud.R
import com.norridor.silvercloud.util.AppPreferences
import com.norridor.silvercloud.view.deviceList.DeviceListFragment
import com.norridor.silvercloud.view.map.DefaultMapFragment
import com.norridor.silvercloud.view.map.MapScreens
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    @Before fun setUp() { MapScreens.fresh() }

    @After fun tearDown() = AppTestSupport.closeAll()

    @Test
    fun eachChoiceIsStoredAndTheScreensThatReadItUseIt() {
        val settings = MapScreens.openSettings()
        // tap clicks the row, not the box, and returns the box's state afterwards, so each assert
        // checks both the box and the stored preference.
        val tap = { row: Int, box: Int -> settings.findViewById<View>(row).performClick(); settings.findViewById<CheckBox>(box).isChecked }
        assertTrue(tap(R.id.keyboardNumericLayout, R.id.keyboardNumericCheck) && AppPreferences.numericKeyboard)
        // This tap turns auto-centre off, so the box and AppPreferences.autoCenter must both be
        // false.
        assertFalse(tap(R.id.autoCenterLayout, R.id.autoCenterChk) || AppPreferences.autoCenter)
        assertTrue(tap(R.id.lowBatteryWarning, R.id.lowBatteryCheckbox) && AppPreferences.doNotShowlowBatteryWarning)
        assertTrue(tap(R.id.currentLocationLayout, R.id.currentLocationCheckbox) && AppPreferences.currentLocation)
        // Street map and satellite act as a pair: checking street unchecks satellite and stores
        // MAP_TYPE_NORMAL.
        assertTrue(tap(R.id.streetMapLayout, R.id.streetMapCheckbox) && !settings.findViewById<CheckBox>(R.id.satelliteCheckbox).isChecked)
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, AppPreferences.mapType)
        val seeker = settings.findViewById<SeekBar>(R.id.iconSeeker)
        seeker.progress = 40
        // Setting progress in code never calls onStopTrackingTouch, so it is called by hand, as
        // the end of a drag would; progress 40 must store 1500.
        shadowOf(seeker).onSeekBarChangeListener.onStopTrackingTouch(seeker)
        assertEquals(1500, AppPreferences.iconMovement)
        settings.findViewById<View>(R.id.appTutorialLayout).performClick()
        val video = shadowOf(settings).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, video.action)
        assertEquals("https://youtu.be/mtdQyZSQ2UE", video.dataString)

        // Readers: the device search asks for digits, View all's map is a street map.
        val (main) = MapScreens.listed()
        val list = (main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment)
            .childFragmentManager.primaryNavigationFragment as DeviceListFragment
        // The numeric keyboard choice shows up as a number-only input type on the list's search
        // view.
        waitFor { list.mSearchView.inputType == InputType.TYPE_CLASS_NUMBER }
        main.findViewById<View>(R.id.view_all).performClick()
        waitFor { MapScreens.current(main) is DefaultMapFragment }
        val map = MapScreens.map(MapScreens.current(main))
        waitFor { map.mapType == GoogleMap.MAP_TYPE_NORMAL }
    }

    @Test
    fun theDeviceListsSettingsItemOpensTheSettingsDestination() {
        val (main) = MapScreens.listed()
        // clickMenuItem plays a tap on the options menu item.
        shadowOf(main).clickMenuItem(R.id.action_settings)
        waitFor { MapScreens.current(main) is SettingsFragment }
    }
}
