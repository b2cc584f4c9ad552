/*
 * Builds the inner view of a map marker's info window from the Device stored in the marker's tag.
 * It fills in the name, speed, local time, address, temperature, cell and GPS bars, battery or
 * sync status, and voltage. getInfoWindow returns null, so the map keeps its default frame and
 * asks getInfoContents for the contents. The info button passes the tagged Device to the optional
 * onItemClick callback. The timestamp TextView of the latest built window is kept in timeStampTv.
 */
package com.norridor.silvercloud.view.map

import android.app.Activity
import android.content.Context
import android.text.Html
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Marker
import com.norridor.silvercloud.R
import com.norridor.silvercloud.model.model.Device
import com.norridor.silvercloud.util.AppPreferences

/**
 * CLASS: SilverCloudInfoWindowGoogleMap
 *
 * DESCRIPTION: This class displays the appropriate data in the custom info window.
 *
 */
class SilverCloudInfoWindowGoogleMap(val context: Context,
                                     private val onItemClick: ((Device?) -> Unit)? = null ): GoogleMap.InfoWindowAdapter {

    /**
     * Stays null until a window is built for a marker whose tag is a Device. After that it points
     * only at the timestamp view of the most recent such window.
     */
    var timeStampTv : TextView? = null

    override fun getInfoWindow(marker: Marker): View? {
        // This is used if you want to have a custom frame for the window.
        return null
    }

    /**
     * The context must be an Activity or this cast throws. Each call inflates a new view with no
     * parent.
     */
    override fun getInfoContents(marker: Marker): View? {

        // Inflate the map_marker_info layout
        val v = (context as Activity).layoutInflater.inflate(R.layout.map_marker_info, null)

        v.findViewById<ImageButton>(R.id.infoButton).apply {
            setOnClickListener {
                // The tag is read when the button is clicked, not when the view is built. A null
                // tag reaches the callback as null.
                onItemClick?.invoke(marker.tag as Device?)
            }
        }


        // If we have done a previous search and marked the devices
        // position then display the info otherwise do nothing
        AppPreferences.init(this@SilverCloudInfoWindowGoogleMap.context)
        // A tag that is not a Device makes this cast throw. A null tag skips all the filling below
        // and returns the layout's default contents.
        val deviceInfo = marker.tag as Device?
        if (deviceInfo != null) {
            // We set the device name which we saved into our marker tag
            v.findViewById<TextView>(R.id.deviceName).setText(Html.fromHtml("<b>" + deviceInfo.name + "</b>&nbsp&nbsp<i>(" + deviceInfo.deviceId + ")</i>"))

            // We set the device speed which we saved into our marker tag
            v.findViewById<TextView>(R.id.speed).setText(deviceInfo.getSpeed() )
            // If no timezone preference is set, the let yields null and the timestamp text is
            // cleared.
            v.findViewById<TextView>(R.id.timestamp).setText(AppPreferences.timezone?.let { deviceInfo.getDisplayDate(it) })
            // We set the device address which we saved into our marker tag
            v.findViewById<TextView>(R.id.address).setText( deviceInfo.lastlocation)

            if(deviceInfo.gettemperature() == null){
                v.findViewById<ImageView>(R.id.test).visibility = View.GONE
                v.findViewById<TextView>(R.id.tempValue).visibility = View.GONE

            }else{
                v.findViewById<ImageView>(R.id.test).visibility = View.VISIBLE
                v.findViewById<TextView>(R.id.tempValue).visibility = View.VISIBLE

                // A unitsofMeasure value of 1 selects the Celsius thresholds and the ℃ sign; any
                // other value uses Fahrenheit and ℉. For example, 10 in Celsius mode is above 3
                // and at most 15, so it gets the medium thermometer.
                if( AppPreferences.unitsofMeasure == 1 ) {

                    if ( deviceInfo.gettemperature()!! <= 3) {
                        v.findViewById<ImageView>(R.id.test)
                            .setImageResource(R.drawable.thermometer_cold)
                    } else if ( deviceInfo.gettemperature()!! <= 15) {
                        v.findViewById<ImageView>(R.id.test)
                            .setImageResource(R.drawable.thermometer_med)
                    } else {
                        v.findViewById<ImageView>(R.id.test)
                            .setImageResource(R.drawable.thermometer_hot)
                    }
                    v.findViewById<TextView>(R.id.tempValue)
                        .setText(deviceInfo.gettemperature().toString() + "\u2103")
                }else {

                    // The Fahrenheit bands are: up to 39 cold, up to 59 medium, higher hot. For
                    // example, 45 gives the medium thermometer.
                    if ( deviceInfo.gettemperature()!! <= 39) {
                        v.findViewById<ImageView>(R.id.test)
                            .setImageResource(R.drawable.thermometer_cold)
                    } else if ( deviceInfo.gettemperature()!! <= 59) {
                        v.findViewById<ImageView>(R.id.test)
                            .setImageResource(R.drawable.thermometer_med)
                    } else {
                        v.findViewById<ImageView>(R.id.test)
                            .setImageResource(R.drawable.thermometer_hot)
                    }
                    v.findViewById<TextView>(R.id.tempValue)
                        .setText(deviceInfo.gettemperature().toString() + "\u2109")
                }
            }

            val cellStrength = deviceInfo.getcell();

            // The gps strength label is always hidden
            v.findViewById<TextView>(R.id.gpsStrength).visibility = View.GONE;

            // A null cell value throws at the !!. A value of -1 hides both the cell and the GPS
            // icons. Below 4 gives one bar, below 8 two, below 12 three, below 16 four; for
            // example, 9 fails the check against 8 but passes 12, so it shows three bars. A value
            // of 16 or more keeps the layout's image.
            if( cellStrength!! == -1 ){
                v.findViewById<ImageView>(R.id.cellView).visibility = View.GONE;
                v.findViewById<ImageView>(R.id.imageView3).visibility = View.GONE;
            } else if( cellStrength < 4 ){
                v.findViewById<ImageView>(R.id.cellView).setImageResource(R.drawable.cell_1bars);
            }else if( cellStrength < 8 ){
                v.findViewById<ImageView>(R.id.cellView).setImageResource(R.drawable.cell_2bars);
            }else if( cellStrength < 12 ){
                v.findViewById<ImageView>(R.id.cellView).setImageResource(R.drawable.cell_3bars);
            }else if( cellStrength < 16 ){
                v.findViewById<ImageView>(R.id.cellView).setImageResource(R.drawable.cell_4bars);
            }

            // A null GPS value throws. A value of -1 hides the same two icons as a cell value of
            // -1, so either reading being -1 hides both. For example, 6 is not below 5 but is
            // below 8, so it shows three bars.
            val gpsStrength = deviceInfo.getgps()!!;
            if( gpsStrength == -1 ){
                v.findViewById<ImageView>(R.id.cellView).visibility = View.GONE;
                v.findViewById<ImageView>(R.id.imageView3).visibility = View.GONE;
            } else if( gpsStrength < 3 ){
                v.findViewById<ImageView>(R.id.imageView3).setImageResource(R.drawable.gps_1bars);
            }else if( gpsStrength < 5 ){
                v.findViewById<ImageView>(R.id.imageView3).setImageResource(R.drawable.gps_2bars);
            }else if( gpsStrength < 8 ){
                v.findViewById<ImageView>(R.id.imageView3).setImageResource(R.drawable.gps_3bars);
            }else if( gpsStrength < 14 ){
                v.findViewById<ImageView>(R.id.imageView3).setImageResource(R.drawable.gps_4bars);
            }else{
                // Values of 14 or more are the strongest signal, shown as full bars.
                v.findViewById<ImageView>(R.id.imageView3).setImageResource(R.drawable.gps_4bars);
            }

            // Set only for windows that have a Device tag, so timeStampTv keeps pointing at the
            // previous window's view when the tag is null.
            timeStampTv = v.findViewById(R.id.timestamp)

            // show battery image / hide sync label
            if(deviceInfo.showBatteryImage()) {
                // The battery label text and image both come from the Device. The sync label is
                // hidden because the battery image replaces it.
                v.findViewById<TextView>(R.id.batteryLabel).text = deviceInfo.batteryLevel()
                v.findViewById<ImageView>(R.id.battery).setImageResource(deviceInfo.getBatteryImageResource())
                v.findViewById<ImageView>(R.id.battery).visibility = View.VISIBLE
                v.findViewById<TextView>(R.id.syncLabel).visibility = View.GONE
            }
            else {
                v.findViewById<ImageView>(R.id.battery).visibility = View.GONE
                v.findViewById<TextView>(R.id.syncLabel).visibility = View.VISIBLE
                // The sync label turns red when the battery text contains UNPLUGGED and green when
                // it contains SYNC; otherwise it keeps the layout's colour.
                if (deviceInfo.batteryLevel().contains("UNPLUGGED"))
                    v.findViewById<TextView>(R.id.syncLabel).setTextColor(ContextCompat.getColor(context,
                        R.color.fuel_red
                    ))
                else if (deviceInfo.batteryLevel().contains("SYNC"))
                    v.findViewById<TextView>(R.id.syncLabel).setTextColor(ContextCompat.getColor(context, R.color.green_color))

                v.findViewById<TextView>(R.id.syncLabel).text = deviceInfo.batteryLevel()
            }

            // A negative battery value means there is no battery info: hide the battery views and
            // clear the battery and sync labels.
            if(deviceInfo.battery!! < 0 ){
                // This block runs after the battery/sync branch, so a negative battery hides these
                // views whichever branch set them. The battery must be non-null, or the check
                // above throws.
                v.findViewById<ImageView>(R.id.battery).visibility = View.GONE
                v.findViewById<TextView>(R.id.syncLabel).visibility = View.GONE
                v.findViewById<TextView>(R.id.syncLabel).text = ""
                v.findViewById<TextView>(R.id.batteryLabel).text = ""
            }

            // show voltage image
            if (deviceInfo.showVoltage()) {
                v.findViewById<ImageView>(R.id.voltageImage).visibility = View.VISIBLE
                v.findViewById<ImageView>(R.id.voltageImage).setImageResource(deviceInfo.getVoltageImageName())
                v.findViewById<TextView>(R.id.voltLabel).text = deviceInfo.getVoltageString()

                v.findViewById<TextView>(R.id.voltLabel).visibility = View.VISIBLE

                // UNPLUGGED only blanks the voltage text; the voltage image and label stay
                // visible.
                if (deviceInfo.batteryLevel().contains("UNPLUGGED")) v.findViewById<TextView>(R.id.voltLabel).text = ""

            }
            else {

                // When showVoltage() is false, any voltage other than exactly -1.00 still shows
                // the same image and text. Only -1.00 hides them.
                if (deviceInfo.voltage != -1.00) {
                    v.findViewById<ImageView>(R.id.voltageImage).visibility = View.VISIBLE
                    v.findViewById<ImageView>(R.id.voltageImage).setImageResource(deviceInfo.getVoltageImageName())
                    v.findViewById<TextView>(R.id.voltLabel).text = deviceInfo.getVoltageString()
                    v.findViewById<TextView>(R.id.voltLabel).visibility = View.VISIBLE
                } else {
                    v.findViewById<ImageView>(R.id.voltageImage).visibility = View.GONE
                    v.findViewById<TextView>(R.id.voltLabel).visibility = View.GONE
                }
            }
        }



        // Returning the view containing InfoWindow contents
        return v
    }

}
