/*
 * Builds a settings screen whose rows read a stored value from AppPreferences to set their
 * starting state, and write the new value back when tapped. onCreateView inflates the layout,
 * initializes AppPreferences with the context and wires the activity's bottom navigation bar. It
 * then binds the checkbox rows, the map type pair, the timezone row and the icon seek bar. The
 * timezone row opens a dialog through showTimezones, which stores the picked ID and refreshes the
 * label. The seek bar is filled from the stored icon movement by updateSeekbar and saved by
 * onStopTrackingTouch, which use inverse formulas over the 500 to 3000 range.
 */
package com.norridor.silvercloud.view.settings

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.SeekBar
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController

import com.google.android.gms.maps.GoogleMap
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.norridor.silvercloud.MainActivity
import com.norridor.silvercloud.R
import com.norridor.silvercloud.util.AppPreferences
import com.norridor.silvercloud.view.activate.AddDeviceActivity
import com.norridor.silvercloud.view.activate.ResourcesActivity
import com.norridor.silvercloud.view.deviceList.DeviceListFragmentDirections

import java.util.TimeZone

/**
 * Implements the seek bar listener itself so onCreateView can register this fragment as the
 * listener for the icon seek bar.
 */
class SettingsFragment : Fragment(), SeekBar.OnSeekBarChangeListener {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        val root = inflater.inflate(R.layout.fragment_settings, container, false)

        // AppPreferences is initialized with the context before any of its properties are read
        // below; when the fragment has no context the call is skipped.
        val ctx = context
        if (ctx != null) {
            AppPreferences.init(ctx)
        }

        // The bottom bar lives in the hosting activity, not in this fragment's layout, so it is
        // looked up through activity and its listener is replaced each time this view is created.
        val bottomNav = activity?.findViewById<View>(R.id.bottomNav) as BottomNavigationView
        bottomNav.menu.findItem(R.id.resources).isChecked = true

        // Only the map item navigates within the navigation graph; the other items start separate
        // activities. Returning true for every item lets the bar show the tapped item as selected,
        // including ids the when does not match.
        bottomNav.setOnNavigationItemSelectedListener(object : BottomNavigationView.OnNavigationItemSelectedListener{
                override fun onNavigationItemSelected(item: MenuItem): Boolean {
                    when(item.itemId){
                        R.id.view_all -> {
                            val action = DeviceListFragmentDirections.actionDeviceListFragmentToDefaultMapFragment()
                            findNavController().navigate(action)
                        }
                        R.id.resources -> {
                            val resourcesIntent = Intent(getActivity(), ResourcesActivity::class.java)
                            startActivity(resourcesIntent)
                        }
                        R.id.device_list -> {
                            val deviceListIntent = Intent(getActivity(), MainActivity::class.java)
                            startActivity(deviceListIntent)
                        }
                        R.id.activate_new_device -> {
                            val activateNewDeviceIntent = Intent(getActivity(), AddDeviceActivity::class.java)
                            startActivity(activateNewDeviceIntent)
                        }
                    }
                    return true
                }
            })

        // Each toggle row follows the same order: a click flips the checkbox, then stores the
        // flipped state, so after a tap the preference equals what is shown; the checkbox is
        // separately seeded from the stored value.
        val autoCenterLayout = root.findViewById<View>(R.id.autoCenterLayout)
        val autoCenterCheck = root.findViewById<CheckBox>(R.id.autoCenterChk)
        autoCenterLayout.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                autoCenterCheck.isChecked = !autoCenterCheck.isChecked
                AppPreferences.autoCenter = autoCenterCheck.isChecked
            }
        })
        autoCenterCheck.isChecked = AppPreferences.autoCenter

        val appTutorialLayout = root.findViewById<View>(R.id.appTutorialLayout)
        appTutorialLayout.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                val tutorialIntent = Intent(Intent.ACTION_VIEW, Uri.parse("https://youtu.be/mtdQyZSQ2UE"))
                startActivity(tutorialIntent)
            }
        })

        val lowBatteryCheck = root.findViewById<CheckBox>(R.id.lowBatteryCheckbox)
        // Seeding before registering the listener makes no difference, because the listener reacts
        // to row clicks, not to checkbox changes.
        lowBatteryCheck.isChecked  = AppPreferences.doNotShowlowBatteryWarning
        val lowBatteryWarning = root.findViewById<View>(R.id.lowBatteryWarning)
        lowBatteryWarning.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                lowBatteryCheck.isChecked = !lowBatteryCheck.isChecked
                AppPreferences.doNotShowlowBatteryWarning = lowBatteryCheck.isChecked
            }
        })

        val keyboardNumericLayout = root.findViewById<View>(R.id.keyboardNumericLayout)
        val keyboardNumericCheck = root.findViewById<CheckBox>(R.id.keyboardNumericCheck)
        keyboardNumericLayout.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                keyboardNumericCheck.isChecked = !keyboardNumericCheck.isChecked
                AppPreferences.numericKeyboard = keyboardNumericCheck.isChecked
            }
        })
        keyboardNumericCheck.isChecked = AppPreferences.numericKeyboard


        val currentLocationLayout = root.findViewById<View>(R.id.currentLocationLayout)
        val currentLocationCheck = root.findViewById<CheckBox>(R.id.currentLocationCheckbox)
        currentLocationLayout.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                currentLocationCheck.isChecked = !currentLocationCheck.isChecked
                AppPreferences.currentLocation = currentLocationCheck.isChecked
            }
        })
        currentLocationCheck.isChecked = AppPreferences.currentLocation


        // setOnClickListener keeps one listener per view, so this one takes the place of the one
        // set above for the same row; both toggle and store autoCenter the same way.
        autoCenterLayout.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                autoCenterCheck.isChecked = !autoCenterCheck.isChecked
                AppPreferences.autoCenter = autoCenterCheck.isChecked
            }
        })
        autoCenterCheck.isChecked = AppPreferences.autoCenter

        val satelliteLayout = root.findViewById<View>(R.id.satelliteLayout)
        val satelliteCheck = root.findViewById<CheckBox>(R.id.satelliteCheckbox)
        val streetMapLayout = root.findViewById<View>(R.id.streetMapLayout)
        val streetMapCheck = root.findViewById<CheckBox>(R.id.streetMapCheckbox)
        // The two map rows act as a pair: selecting one checks it, unchecks the other and stores
        // the matching GoogleMap type, HYBRID for satellite and NORMAL for street map.
        satelliteLayout.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                satelliteCheck.isChecked = true
                streetMapCheck.isChecked = false
                AppPreferences.mapType = GoogleMap.MAP_TYPE_HYBRID
            }
        })
        streetMapLayout.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                satelliteCheck.isChecked = false
                streetMapCheck.isChecked = true
                AppPreferences.mapType = GoogleMap.MAP_TYPE_NORMAL
            }
        })
        // Any stored map type other than HYBRID shows street map as checked.
        if(AppPreferences.mapType == GoogleMap.MAP_TYPE_HYBRID) {
            satelliteCheck.isChecked = true
            streetMapCheck.isChecked = false
        } else {
            satelliteCheck.isChecked = false
            streetMapCheck.isChecked = true
        }

        val timezoneLayout = root.findViewById<View>(R.id.timezoneLayout)
        timezoneLayout.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                showTimezones()
            }
        })
        val timezoneTextView = root.findViewById<TextView>(R.id.timezoneTextView)
        // The label shows the stored timezone ID; showTimezones updates it after a pick.
        timezoneTextView.text = AppPreferences.timezone


        val iconSeeker = root.findViewById<SeekBar>(R.id.iconSeeker)
        iconSeeker.setOnSeekBarChangeListener(this)
        // Registering the listener before setting progress causes no save, since saving happens
        // only in onStopTrackingTouch, which a programmatic progress change does not trigger.
        updateSeekbar(iconSeeker)


        return root
    }

    private fun showTimezones() {
        val ctx = context ?: throw NullPointerException()

        val builder = AlertDialog.Builder(ctx)
        builder.setTitle(getString(R.string.time_zone))
        // The same array is passed to setItems and indexed in onClick, so the index which always
        // matches the ID that was shown.
        val items = TimeZone.getAvailableIDs()
        builder.setItems(items, object: DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface?, which: Int) {
                AppPreferences.timezone = items[which]
                // The text view local to onCreateView is out of scope here, so the label is found
                // again in the fragment's current view.
                val timezoneTextView =  view!!.findViewById<TextView>(R.id.timezoneTextView)
                timezoneTextView.text = AppPreferences.timezone
            }
        })
        // The positive slot carries the system cancel label and only dismisses the dialog, leaving
        // the stored timezone unchanged.
        builder.setPositiveButton(android.R.string.cancel, object : DialogInterface.OnClickListener{
            override fun onClick(dialog: DialogInterface, which: Int) {
                dialog.cancel()
            }
        })

        builder.show()
    }

    /**
     * Maps the stored icon movement from 500 to 3000 onto progress 0 to 100; for example 1750
     * gives (1250 / 2500) * 100 = 50. toInt truncates, so 510 gives 0.4 and shows as 0.
     */
    private fun updateSeekbar(seekBar: SeekBar) {
        seekBar.progress = (((AppPreferences.iconMovement.toDouble()-500)/2500) * 100).toInt()
    }

    /**
     * Left empty: the value is stored only when the drag ends, not on every progress step.
     */
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean){

    }
    override fun onStartTrackingTouch(seekBar: SeekBar) {
    }
    /**
     * Inverse of updateSeekbar, where each progress unit is worth 25: progress 50 gives an offset
     * of 1250 and stores 1750, while progress 0 and 100 store 500 and 3000. Because updateSeekbar
     * truncates, a stored value between steps of 25 is rewritten to a step after the next drag.
     */
    override fun onStopTrackingTouch(seekBar: SeekBar) {
        val offset: Double = (seekBar.progress.toDouble()/100) * 2500
        AppPreferences.iconMovement = 500 + offset.toInt()
    }





}
