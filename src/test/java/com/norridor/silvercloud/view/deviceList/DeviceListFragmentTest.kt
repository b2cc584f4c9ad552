/*
 * Logs in and checks MainActivity's device list against the account's four devices. The checks
 * cover listing, search filtering, the bottom tab with polling on return, the activitymain extra,
 * and the first-run screen. Row names come from the RecyclerView's laid-out children and are
 * sorted, so the list's order does not matter. Replies arrive asynchronously, so every check waits
 * with waitFor. closeAll after each test drops the gateway and the started activities.
 */
package com.norridor.silvercloud.view.deviceList

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.norridor.silvercloud.AppTestSupport
import com.norridor.silvercloud.MainActivity
import com.norridor.silvercloud.R
import com.norridor.silvercloud.view.login.FirstTimeActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.Gateway

// A phone-sized screen, so that the account's four rows all show.
@Config(qualifiers = "w411dp-h891dp")
@RunWith(RobolectricTestRunner::class)
class DeviceListFragmentTest {
    private lateinit var gateway: Gateway
    /**
     * The account's four device names, already sorted so they compare equal to what names()
     * returns.
     */
    private val all = listOf("Blue Van", "Dog Collar", "Trailer", "Work Truck")

    @Before fun setUp() { gateway = AppTestSupport.gateway() }

    @After fun tearDown() = AppTestSupport.closeAll()

    /** The names the list shows (each row's first line). */
    private fun names(main: MainActivity): List<String> {
        // Before the list is inflated there is no RecyclerView; the empty result keeps waitFor
        // polling instead of failing.
        val list = main.findViewById<RecyclerView>(R.id.deviceList) ?: return emptyList()
        // Only laid-out children count here, which is why the screen is tall enough for all four
        // rows.
        return (0 until list.childCount).map { ((list.getChildAt(it) as ViewGroup).getChildAt(0) as TextView).text.toString() }.sorted()
    }

    /**
     * The device list is the primary navigation fragment inside the NavHostFragment's child
     * fragment manager.
     */
    private fun deviceList(main: MainActivity) = (main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)
        as NavHostFragment).childFragmentManager.primaryNavigationFragment as DeviceListFragment

    private fun listed(): MainActivity {
        val main = AppTestSupport.logIn("jsample", "Tracker2024")
        AppTestSupport.waitFor { names(main) == all }
        return main
    }

    @Test
    fun afterLoginTheAccountsDevicesAreListed() {
        val main = listed()
        assertEquals(main.getString(R.string.device_list), main.supportActionBar?.title)
    }

    @Test
    fun searchNarrowsTheListAndAnEarlierQueryNarrowsItAgain() {
        val main = listed()
        val search = deviceList(main).mSearchView
        // "" is blank and brings back all four devices. "VAN " with upper case and a trailing
        // space still narrows the list to Blue Van alone.
        for (query in listOf("van", "", "VAN ")) {
            search.setQuery(query, false)
            val expected = if (query.isBlank()) all else listOf("Blue Van")
            AppTestSupport.waitFor { names(main) == expected }
        }
        // Another query submitted, then the typed one again: the list follows the box.
        search.setQuery("truck", true)
        // After "truck" is submitted, setting "van" without submitting must still narrow the list
        // to Blue Van.
        search.setQuery("van", false)
        AppTestSupport.waitFor { names(main) == listOf("Blue Van") }
    }

    @Test
    fun aBottomTabOpensItsScreenAndPollingResumesOnReturn() {
        val main = listed()
        main.findViewById<View>(R.id.device_list).performClick()
        // Drains every activity the click started; the device-list tab must have started
        // MainActivity among them.
        val opened = generateSequence { shadowOf(main).nextStartedActivity }.map { it.component?.className }.toList()
        assertTrue(MainActivity::class.java.name in opened)
        // Back on this screen after the one the tab opened: the list is polled again.
        AppTestSupport.controller(main).pause().stop().restart().resume()
        // The count is taken before waiting, so only a MyDevices request made after the resume
        // satisfies the wait.
        val polled = gateway.requests("track/MyDevices").size
        AppTestSupport.waitFor { gateway.requests("track/MyDevices").size > polled }
    }

    @Test
    fun theActivitymainExtraOpensViewAllAndBackShowsTheList() {
        AppTestSupport.logIn("jsample", "Tracker2024")
        // When started with the activitymain extra, MainActivity opens defaultMapFragment, whose
        // title is view_all.
        val main = AppTestSupport.start(MainActivity::class.java,
            Intent(ApplicationProvider.getApplicationContext(), MainActivity::class.java).putExtra("activitymain", "0"))
        val nav = (main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController
        AppTestSupport.waitFor { nav.currentDestination?.id == R.id.defaultMapFragment }
        assertEquals(main.getString(R.string.view_all), main.supportActionBar?.title)
        // Back from the map returns to deviceListFragment, which lists all four devices again.
        main.onBackPressed()
        AppTestSupport.waitFor { names(main) == all }
        assertEquals(R.id.deviceListFragment, nav.currentDestination?.id)
    }

    @Test
    fun theFirstRunScreenShowsOnceAndSkipClearsIt() {
        AppTestSupport.logIn("jsample", "Tracker2024")
        // The first login is followed by FirstTimeActivity.
        val first = AppTestSupport.next(FirstTimeActivity::class.java)
        first.findViewById<View>(R.id.skipButton).performClick()
        assertTrue(first.isFinishing)
        // A MainActivity started after the skip starts no other activity, so the first-run screen
        // does not come back.
        val again = AppTestSupport.start(MainActivity::class.java)
        assertNull(shadowOf(again).nextStartedActivity)
    }
}
