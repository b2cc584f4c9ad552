/*
 * Shows the member's devices in a list that refreshes itself, can be searched and opens a device
 * on the map. Polling runs on a Timer: scheduleUpdate, called from onAttach and onStart, calls
 * updateDevices on the main thread. stopSchedules cancels it on detach or when a bottom tab is
 * chosen. Each refresh goes through fetch to the activity-scoped DeviceViewModel, whose state
 * LiveData configureUi observes to feed DeviceAdapter. Typed search text is debounced into
 * searchDevices. Tapping a row runs showDeviceDetail, which shows a dialog for devices whose last
 * location reads "Device Active" and opens the map for all others.
 */
package com.norridor.silvercloud.view.deviceList

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.norridor.silvercloud.MainActivity
import com.norridor.silvercloud.R
import com.norridor.silvercloud.model.factory.RepoInjectUtil
import com.norridor.silvercloud.model.model.Device
import com.norridor.silvercloud.util.AppPreferences
import com.norridor.silvercloud.view.activate.AddDeviceActivity
import com.norridor.silvercloud.view.activate.ResourcesActivity
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import java.util.Locale
import java.util.Timer
import java.util.concurrent.TimeUnit
import kotlin.concurrent.fixedRateTimer

class DeviceListFragment : Fragment()  {
    lateinit var deviceAdapter: DeviceAdapter
    /**
     * Null until onCreateView gets it from the activity's provider; while it is null, a new view
     * also runs configureUi.
     */
    var deviceViewModel: DeviceViewModel? = null
    var vmLoaded = false
    lateinit var mSearchView: SearchView
    lateinit var swipeRefreshLayout: SwipeRefreshLayout
    /**
     * Replaced in scheduleUpdate whenever credentials are stored, because a cancelled Timer
     * accepts no new tasks.
     */
    var timer = Timer()

    private fun scheduleUpdate() {
            // Cancelling first means the calls from both onAttach and onStart leave one poller,
            // not two.
            timer.cancel()
            if (!AppPreferences.memberUserName.isNullOrEmpty() && !AppPreferences.memberPassword.isNullOrEmpty()) {
                // With both credentials stored, the first tick comes after 2000 ms and then one
                // every 8000 ms on a non-daemon thread. doAsync/uiThread moves each tick to the
                // main thread. Without credentials, the cancelled timer is left in place and
                // nothing polls.
                timer = fixedRateTimer("timer", false, 2000, 8000) {
                    doAsync {
                        uiThread {
                            updateDevices()
                        }
                    }
                }
            }
    }
    /**
     * Timer.cancel does nothing on a timer already cancelled, so tab presses and onDetach can both
     * call this.
     */
    fun stopSchedules() {
        timer.cancel()

    }
    fun updateDevices() {
        fetch()

    }
    override fun onDetach() {
        super.onDetach()
        stopSchedules()
    }
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // This runs before onCreateView creates the view model; a tick that comes earlier does
        // nothing, because fetch reaches the view model only through a null-safe call.
        scheduleUpdate()
    }
    override fun onStart() {
        super.onStart()
        // Back on this screen (from a tab or another destination), polling starts again.
        scheduleUpdate()

    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The layout's root must be a SwipeRefreshLayout for this cast to succeed.
        val swipeView =
            inflater.inflate(R.layout.fragment_device_list, container, false) as SwipeRefreshLayout
        swipeRefreshLayout = swipeView
        swipeView.setOnRefreshListener {
            // The spinner is cleared at once; the list changes later, when the view model's state
            // changes after fetch.
            swipeView.isRefreshing = false
            fetch()
        }
        // When fromMain holds "0", the default map opens straight away, yet the setup below still
        // runs.
        if(AppPreferences.fromMain == "0"){
            val action =
                DeviceListFragmentDirections.actionDeviceListFragmentToDefaultMapFragment()
            findNavController().navigate(action)
        }
        // Row taps come back to showDeviceDetail through this function reference.
        deviceAdapter = DeviceAdapter(::showDeviceDetail)
        swipeView.findViewById<RecyclerView>(R.id.deviceList).adapter = deviceAdapter
        swipeView.findViewById<RecyclerView>(R.id.deviceList).addItemDecoration(
            DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
        )
        // The observer that configureUi registers reads the deviceAdapter field when it fires, so
        // on a later view it feeds the adapter built just above, and only a reload is requested.
        if (deviceViewModel == null) {
            context?.let { context ->
                AppPreferences.init(context)
                val deviceViewModelFactory = RepoInjectUtil.provideDeviceViewModelFactory(context)
                if (activity != null) {
                    deviceViewModel =
                        ViewModelProviders.of(requireActivity(), deviceViewModelFactory).get(
                            DeviceViewModel::class.java
                        )
                }
            }
            configureUi()
        } else {
            print("..")
            deviceViewModel?.getDevices()
        }
        // Needed for onCreateOptionsMenu to run, which sets up search and the tab listener.
        setHasOptionsMenu(true)
        (context as? MainActivity)?.changeToolbarTitle(getString(R.string.device_list))
        return swipeView
    }
    fun configureUi() {

        // Returns only when there is no context and the username is an empty string; a null
        // username does not stop it.
        if (context == null && AppPreferences.memberUserName?.isEmpty() == true) return
        // swipeRefreshLayout must already be set by onCreateView, or this lateinit read throws.
        if (swipeRefreshLayout.findViewById<RecyclerView>(R.id.deviceList) == null) return
        // The activity owns this observer, so it stays registered while the activity lives, across
        // this fragment's view being rebuilt.
        deviceViewModel?.state?.observe(requireActivity(), Observer {
            if (it != null) {
                when (it.status) {
                    DeviceStatus.SUCCESS -> {
                        // On SUCCESS the list is hidden while the devices are submitted and
                        // notifyDataSetChanged forces a full redraw, then it is shown again.
                        deviceAdapter.submitList(it.devices)
                        if (view?.findViewById<RecyclerView>(R.id.deviceList) != null)
                            view?.findViewById<RecyclerView>(R.id.deviceList)?.visibility =
                                View.GONE
                        deviceAdapter.submitList(it.devices)
                        deviceAdapter.notifyDataSetChanged()
                        if (view?.findViewById<RecyclerView>(R.id.deviceList) != null)
                            view?.findViewById<RecyclerView>(R.id.deviceList)?.visibility =
                                View.VISIBLE

                    }
                    // SEARCH shows the view model's filtered devices, CLEAR empties the list, and
                    // other statuses change nothing.
                    DeviceStatus.SEARCH -> {
                        deviceAdapter.submitList(it.devices)
                        deviceAdapter.notifyDataSetChanged()
                    }
                    DeviceStatus.CLEAR -> {
                        deviceAdapter.submitList(emptyList())
                        deviceAdapter.notifyDataSetChanged()
                    }
                    else -> {
                    }
                }
            }
        })
        // Asks for the current devices so the observer gets a first state.
        deviceViewModel?.getDevices()
    }
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        super.onActivityResult(requestCode, resultCode, data)
        vmLoaded = true

    }
    private fun fetch() {
        // Both stored credentials must be non-empty or no request is made; the !! reads depend on
        // this check.
        if (!AppPreferences.memberUserName.isNullOrEmpty() && !AppPreferences.memberPassword.isNullOrEmpty()) {
            deviceViewModel?.fetchDevices(
                AppPreferences.memberUserName!!,
                AppPreferences.memberPassword!!
            )
        }
    }
    @Deprecated("Deprecated in Java")
    // The overflow menu's Settings opens the settings destination.
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Items other than settings go to the default handling.
        if (item.itemId != R.id.action_settings) return super.onOptionsItemSelected(item)
        findNavController().navigate(DeviceListFragmentDirections.actionDeviceListFragmentToSettingsFragment())
        return true
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.main, menu)
        val navigation = activity?.findViewById<BottomNavigationView>(R.id.bottomNav) as BottomNavigationView
        (context as? MainActivity)?.supportActionBar?.setDisplayHomeAsUpEnabled(false)
        if (navigation != null) {
            // Marks the device list tab as the current one.
            navigation.menu.findItem(R.id.device_list).isChecked = true
            // Every tab stops polling first, so the list stops fetching once the user moves
            // elsewhere. Returning true keeps the tapped item shown as selected.
            navigation.setOnNavigationItemSelectedListener {
                when (it.itemId) {
                    R.id.activate_new_device -> {
                        stopSchedules()
                        val myIntent = Intent(activity, AddDeviceActivity::class.java)
                        startActivity(myIntent)
                    }
                    // Choosing this tab starts MainActivity again instead of staying on this
                    // screen.
                    R.id.device_list -> {
                        stopSchedules()
                        val myIntent = Intent(activity, MainActivity::class.java)
                        startActivity(myIntent)

                    }
                    R.id.resources -> {
                        stopSchedules()
                        val myIntent = Intent(activity, ResourcesActivity::class.java)
                        startActivity(myIntent)
                    }
                    R.id.view_all -> {
                        stopSchedules()
                        val action =
                            DeviceListFragmentDirections.actionDeviceListFragmentToDefaultMapFragment()
                        findNavController().navigate(action)

                    }
                }
                true
            }
        }
        val searchItem = menu.findItem(R.id.action_search)
        mSearchView = searchItem.actionView as SearchView

        // Typed queries are lowercased with the default locale and trimmed, so "  Truck " becomes
        // "truck". They pass on only after 750 ms without typing; a key equal to the one searched
        // before is searched again, since a submit or close may have changed the list since.
        Observable.create<String> { subscriber ->
            mSearchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {

                // Each text change is pushed into the stream; returning false lets SearchView
                // carry on with its default handling.
                override fun onQueryTextChange(newText: String?): Boolean {
                    subscriber.onNext(newText!!)
                    return false

                }

                // Submit searches at once with the raw query and skips the stream's lowercasing,
                // trimming and 750 ms wait.
                override fun onQueryTextSubmit(query: String?): Boolean {
                    mSearchView.clearFocus()
                    searchForDevices(query!!)
                    return false
                }
            })
        }
            .map { query ->
                query.lowercase(Locale.getDefault()).trim()
            }
            .debounce(750, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // debounce emits on RxJava's computation scheduler, so observeOn moves each search
                // back to the main thread first.
                searchForDevices(it)

            }
        // The stored preference picks a digits-only or a text keyboard for the search field.
        if (AppPreferences.numericKeyboard)
            mSearchView.inputType = InputType.TYPE_CLASS_NUMBER
        else
            mSearchView.inputType = InputType.TYPE_CLASS_TEXT

        // Closing search reloads the full list; returning false lets SearchView clear and collapse
        // as usual.
        mSearchView.setOnCloseListener {
            mSearchView.clearFocus()
            deviceViewModel?.getDevices()
            return@setOnCloseListener false
        }
    }
    private fun searchForDevices(key: String) {
        deviceViewModel?.searchDevices(key)

    }
    fun View.hideKeyboard() {
        val imm = this.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(this.windowToken, 0)
    }
    /**
     * Kept on the class rather than the instance, so the value outlasts this fragment and is
     * shared by all its instances.
     */
    companion object {
        var selectedInterval = 0
    }
    private fun showDeviceDetail(device: Device) {
        view?.hideKeyboard()

        // A last location containing "Device Active", in any letter case, blocks the map and shows
        // one of three dialogs, chosen by the start of the id.
        if (device.lastlocation?.contains("Device Active", true) == true) {
            // Each substring has exactly the length of the text it is tested against, so contains
            // here means the id starts with that prefix. Ids shorter than four characters make
            // substring throw, as do ids shorter than five that reach the next test.
            if (!device.deviceId.substring(0, 4).contains("8646") && !device.deviceId.substring(
                    0,
                    4
                )
                    .contains("8626")
            ) {
                // Example: an id beginning 88812 passes the first test, since 8881 is neither 8646
                // nor 8626, and matches here, so it gets device_not_updated_odb_msg. An id
                // beginning 12345 matches none of these and gets device_not_updated_msg.
                if (!device.deviceId.substring(
                        0, 5
                    ).contains("88807") && !device.deviceId.substring(
                        0, 5
                    ).contains("88808") && !device.deviceId.substring(
                        0, 5
                    ).contains("88812") && !device.deviceId.substring(
                        0, 5
                    ).contains("88816") && !device.deviceId.substring(
                        0,
                        5
                    ).contains("88826") && !device.deviceId.substring(
                        0, 5
                    ).contains("88877")
                ) {
                    AlertDialog.Builder(requireContext())
                        .setTitle("Device Active")
                        .setMessage(R.string.device_not_updated_msg)
                        .setPositiveButton("ok", null).show()
                    return
                }
                AlertDialog.Builder(requireContext())
                    .setTitle("Device Active")
                    .setMessage(R.string.device_not_updated_odb_msg)
                    .setPositiveButton("ok", null).show()
                return
            }
            // Ids starting 8646 or 8626 get this fixed English text instead of a string resource.
            AlertDialog.Builder(requireContext())
                .setTitle("Device Active")
                .setMessage(
                    "This device has not updated it's location to our servers. Please make sure the device is turned on and take it outside on a 5-10 minute drive. Then check device list again."
                )
                .setPositiveButton("ok", null).show()
        } else {
            // This holds the chosen device's interval, set just before the map opens.
            selectedInterval = device.interval ?: 0
            // name must not be null here, since !! throws otherwise; the map receives the id and
            // the name as navigation arguments.
            val action = DeviceListFragmentDirections.actionDeviceListFragmentToMapFragment(
                deviceId = device.deviceId, deviceName = device.name!!
            )
            findNavController().navigate(action)
        }
    }
}
