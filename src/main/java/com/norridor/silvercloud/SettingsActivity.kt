/*
 * Settings screen that loads each stored preference from AppPreferences into a checkbox, text view
 * or seek bar, and writes changes back as soon as the user acts on a row. onCreate first
 * initializes AppPreferences and wires the bottom navigation to other activities. For each setting
 * it then attaches a click listener to the row layout and sets the control's initial state from
 * the stored value. The timezone row opens a dialog built by showTimezones, and updateSeekbar
 * converts the icon movement value between milliseconds and seek bar progress. Apart from mCtx,
 * the screen keeps no state of its own; every value lives in AppPreferences.
 */
package com.norridor.silvercloud

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.CheckBox
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.maps.GoogleMap
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.norridor.silvercloud.util.AppPreferences
import com.norridor.silvercloud.view.activate.AddDeviceActivity
import com.norridor.silvercloud.view.activate.ResourcesActivity
import java.util.TimeZone

class SettingsActivity : AppCompatActivity() {
    /**
     * Holds the activity so the anonymous listeners below can build intents, because inside an
     * object expression this refers to the listener, not the activity.
     */
    private lateinit var mCtx: Context
     override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        // Called before any AppPreferences property is read or written further down in this
        // method.
        AppPreferences.init(this)
        mCtx = this
        title = getString(R.string.settings)
        val bottomNav = findViewById<BottomNavigationView>(R.id.bottomNav)
        // findViewById returns null when the layout has no view with this id, so navigation is
        // only wired when the bar exists.
        if (bottomNav != null) {
            val resourcesItem = bottomNav.menu.findItem(R.id.resources)
            // Marks the resources tab as selected on this screen; setting the check state does not
            // fire the listener attached next.
            resourcesItem.isChecked = true
            bottomNav.setOnNavigationItemSelectedListener(object : BottomNavigationView.OnNavigationItemSelectedListener {
                override fun onNavigationItemSelected(item: MenuItem): Boolean {
                    // Stays false for any item id not matched below, which tells the bottom bar
                    // not to show that item as selected.
                    var itemHandled = false
                    when (item.itemId) {
                        R.id.view_all -> {
                            val intent = Intent(mCtx, MainActivity::class.java)
                            // Both this branch and device_list open MainActivity; they differ only
                            // by this string extra.
                            intent.putExtra("activitymain", "0")
                            startActivity(intent)
                            itemHandled = true
                        }
                        R.id.device_list -> {
                            val intent = Intent(mCtx, MainActivity::class.java)
                            startActivity(intent)
                            itemHandled = true
                        }
                        R.id.activate_new_device -> {
                            val intent = Intent(mCtx, AddDeviceActivity::class.java)
                            startActivity(intent)
                            itemHandled = true
                        }
                        R.id.resources -> {
                            val intent = Intent(mCtx, ResourcesActivity::class.java)
                            startActivity(intent)
                            itemHandled = true
                        }
                    }

                    return itemHandled
                }
            })
        }

        // add listeners to the autoCenter settings
        val autoCenterLayout = findViewById<View>(R.id.autoCenterLayout)
        val autoCenterCheck = findViewById<CheckBox>(R.id.autoCenterChk)
        // Tapping anywhere on the row flips the checkbox and stores the new state at once, with no
        // separate save step.
        autoCenterLayout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                autoCenterCheck.isChecked = !autoCenterCheck.isChecked
                AppPreferences.autoCenter = autoCenterCheck.isChecked
            }
        })

        // Restores the stored value; the row listener reacts only to taps, so this assignment
        // stores nothing.
        autoCenterCheck.isChecked = AppPreferences.autoCenter

        // add listeners to the tutorial
        val tutorialLayout = findViewById<View>(R.id.appTutorialLayout)
        tutorialLayout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val youtubeIntent = Intent(Intent.ACTION_VIEW, Uri.parse("https://youtu.be/mtdQyZSQ2UE"))
                startActivity(youtubeIntent)
            }
        })

        // add listeners to low battery warning
        val lowBatteryCheck = findViewById<CheckBox>(R.id.lowBatteryCheckbox)
        // Here the initial state is set before the listener is attached; the order does not
        // matter, because the listener only runs on taps.
        lowBatteryCheck.isChecked = AppPreferences.doNotShowlowBatteryWarning

        val lowBatteryLayout = findViewById<View>(R.id.lowBatteryWarning)
        lowBatteryLayout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                lowBatteryCheck.isChecked = !lowBatteryCheck.isChecked
                AppPreferences.doNotShowlowBatteryWarning = lowBatteryCheck.isChecked
            }
        })

        // add listeners to your numeric keyboard settings
        val keyboardNumericLayout = findViewById<View>(R.id.keyboardNumericLayout)
        val keyboardNumericCheck = findViewById<CheckBox>(R.id.keyboardNumericCheck)
        keyboardNumericLayout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                keyboardNumericCheck.isChecked = !keyboardNumericCheck.isChecked
                AppPreferences.numericKeyboard = keyboardNumericCheck.isChecked
            }
        })

        keyboardNumericCheck.isChecked = AppPreferences.numericKeyboard

        // add listeners to current location
        val currentLocationLayout = findViewById<View>(R.id.currentLocationLayout)
        val currentLocationCheck = findViewById<CheckBox>(R.id.currentLocationCheckbox)
        currentLocationLayout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                currentLocationCheck.isChecked = !currentLocationCheck.isChecked
                AppPreferences.currentLocation = currentLocationCheck.isChecked
            }
        })

        currentLocationCheck.isChecked = AppPreferences.currentLocation

        // add listeners to satellite/street map settings
        val satelliteLayout = findViewById<View>(R.id.satelliteLayout)
        val satelliteCheck = findViewById<CheckBox>(R.id.satelliteCheckbox)
        val streetMapLayout = findViewById<View>(R.id.streetMapLayout)
        val streetMapCheck = findViewById<CheckBox>(R.id.streetMapCheckbox)
        // The two rows act as a radio pair: each tap checks one box, clears the other and stores
        // the matching GoogleMap map type.
        satelliteLayout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                satelliteCheck.isChecked = true
                streetMapCheck.isChecked = false
                AppPreferences.mapType = GoogleMap.MAP_TYPE_HYBRID
            }
        })

        streetMapLayout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                satelliteCheck.isChecked = false
                streetMapCheck.isChecked = true
                AppPreferences.mapType = GoogleMap.MAP_TYPE_NORMAL
            }
        })

        // Any stored map type other than MAP_TYPE_HYBRID, including MAP_TYPE_SATELLITE or
        // MAP_TYPE_TERRAIN, shows the street map box as checked.
        if (AppPreferences.mapType == GoogleMap.MAP_TYPE_HYBRID) {
            satelliteCheck.isChecked = true
            streetMapCheck.isChecked = false
        } else {
            satelliteCheck.isChecked = false
            streetMapCheck.isChecked = true
        }

        val timezoneLayout = findViewById<View>(R.id.timezoneLayout)
        timezoneLayout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                showTimezones()
            }
        })
        val tzTextView = findViewById<TextView>(R.id.timezoneTextView)
        // Shows the stored timezone ID string as is; showTimezones updates this same view after a
        // choice.
        tzTextView.setText(AppPreferences.timezone)

        // set icon moving scale
        val iconSeeker = findViewById<SeekBar>(R.id.iconSeeker)
        updateSeekbar(iconSeeker)
    }

    /**
     * Lists every ID from TimeZone.getAvailableIDs in a dialog. Tapping one stores it and
     * refreshes the timezone label, and the list dialog then closes.
     */
    private fun showTimezones() {

        val alertDialog: AlertDialog.Builder = AlertDialog.Builder(this)
        alertDialog.setTitle("TimeZone")
        val availableIDs = TimeZone.getAvailableIDs()
        // which is the index of the tapped row, and the rows were built from availableIDs in
        // order, so it indexes the same array.
        alertDialog.setItems(availableIDs, DialogInterface.OnClickListener { dialog, which ->
            AppPreferences.timezone = availableIDs[which]
            // The text view is looked up again because the one in onCreate is a local variable
            // there.
            val tzTextView = findViewById<TextView>(R.id.timezoneTextView)
            tzTextView.setText(AppPreferences.timezone)
        })
        // The button carries the platform cancel label and only cancels the dialog, leaving the
        // stored timezone unchanged.
        alertDialog.setPositiveButton(android.R.string.cancel,
            DialogInterface.OnClickListener {
                dialog, id -> dialog.cancel()
            })
        alertDialog.show()
    }

    /**
     * Maps iconMovement in milliseconds onto seek bar progress, where 500 gives 0 and 3000 gives
     * 100, and stores the reverse mapping when the user lets go.
     */
    private fun updateSeekbar(seeker: SeekBar) {
        // For example, a stored 2000 gives 1500 / 2500 * 100 = 60. Values below 500 give negative
        // progress, which SeekBar clamps to its minimum.
        var progress =
            ((AppPreferences.iconMovement - 500).toDouble() / 2500 * 100).toInt()
        // Setting progress before the listener is attached, and saving only in
        // onStopTrackingTouch, keeps this initial value from being written back.
        seeker.setProgress(progress)
        seeker.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // Left empty, so dragging changes nothing until the touch ends, and progress changes
            // not made by touch are never stored.
            override fun onProgressChanged(
                seekBar: SeekBar,
                progress: Int,
                fromUser: Boolean
            ) {
                // updated continuously as the user slides the thumb

            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                // called when the user first touches the SeekBar
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                // called after the user finishes moving the SeekBar
                // For example, progress 50 gives 1250.0, which is stored as 1750 ms.
                val ms = (seeker.progress.toDouble() / 100 * 2500).toInt()
                // The 500 offset reverses the subtraction in the forward mapping, and toInt
                // truncates; for example, progress 33 gives 825 and stores 1325.
                AppPreferences.iconMovement = ms + 500
            }
        })
    }

}
