/*
 * Holds one tracked device's latest report as a Room row and turns its raw readings into what the
 * screens show: text for time, speed, battery and voltage, color values resolved through a
 * Context, drawable IDs and a map LatLng. Most display methods first branch on isSyncDevice, which
 * checks the first five characters of deviceId against a fixed set of prefixes. batteryLevel makes
 * the same check, and its text in turn drives the sync branches of the color methods. Time methods
 * parse utctime as a UTC "MM/dd/yyyy hh:mm:ss a" string and fall back to splitting it on spaces.
 * No method assigns a field, so the helpers may be called in any order.
 */
package com.norridor.silvercloud.model.model

import android.content.Context
import androidx.core.content.ContextCompat
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.android.gms.maps.model.LatLng
import com.norridor.silvercloud.R
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Room stores each Device as one row of "devices" keyed by deviceId; every other column is
 * nullable, so each helper below has its own path for a missing value.
 */
@Entity(tableName = "devices")
data class Device(
    @PrimaryKey val deviceId: String,
    var name: String? = null,
    var utctime: String? = null,
    var usertime: String? = null,
    var isstopped: Boolean? = false,
    var latitude: Double? = null,
    var longitude: Double? = null,
    var savelat: Double? = null,
    var savelon: Double? = null,
    var lastlocation: String?=null,
    var speed_kmh: Int? = null,
    var heading: Int? = null,
    var elevation: Double? = null,
    var icon: String? = null,
    var group: String? = null,
    var battery: Int? = null,
    var voltage: Double? = null,
    var interval: Int? = null,
    var vin: String? =null,
    var satellitestrength: Int? = null,
    var cellularstrength: Int? = null,
    var temperature: Int? = null,
    var is_cell_assist: Boolean? = false,
    var is_wired: Boolean? = false
){
    fun getiscellassist(): Boolean? {
        return is_cell_assist
    }

    fun getiswired(): Boolean? {
        return is_wired
    }

    fun gettemperature(): Int? {
        return temperature
    }

    fun getgps(): Int? {
        return satellitestrength
    }

    fun getcell(): Int? {
        return cellularstrength
    }

    /**
     * Every branch yields name.toString(), so the battery checks do not change the result.
     */
    fun getDisplayName(): String{
        if (this.isSyncDevice()){
            // With a null name this returns the text "null", as the other paths do.
            if (this.batteryLevel().contains("UNP")) return this.name.toString()
            else{
               return this.name.toString()
            }
        }
        if (this.battery!=null){
            if (this.battery!!<21) return this.name.toString()
        }
        return this.name.toString()
    }
    fun getDate():String{
        // Splits on single spaces and expects date, time and AM/PM marker; any other part count,
        // or a null or empty utctime, gives "".
        if (!this.utctime.isNullOrEmpty()){
            val utcTime = this.utctime
            val components = utcTime?.split(" ")
            return if (components?.size == 3) {
                components[0]
            } else {
                ""
            }
        }
        else return ""
    }
    /**
     * Resolves white_color for every sync, battery-level and null-battery case.
     */
    fun getBackgroundColor(context: Context): Int {
        if (this.isSyncDevice()){
            if (this.batteryLevel().contains("UN")){
                return ContextCompat.getColor(context, R.color.white_color)
            }else{
                return ContextCompat.getColor(context, R.color.white_color)
            }
        }
        this.battery?.let {
            if (it==0 || it<6){
                return  ContextCompat.getColor(context, R.color.white_color)
            }else if (it>6 ){
                return  ContextCompat.getColor(context, R.color.white_color)
            }else{
                return ContextCompat.getColor(context, R.color.white_color)
            }
        }
        return  ContextCompat.getColor(context, R.color.white_color)

    }


    /**
     * For sync devices the color follows the batteryLevel text, red for "UNPLUGGED" and green
     * otherwise. For other devices, above 39 is green, 21 to 39 is light orange (30 gives orange),
     * 20 or below is red, and a null battery is white.
     */
    fun getBatteryLevelColor(context: Context): Int{
        if (this.isSyncDevice()){
            if (this.batteryLevel().contains("UNPLU")){
                return ContextCompat.getColor(context, R.color.fuel_red)
            }else{
                return ContextCompat.getColor(context, R.color.green_color)
            }
        }
        this.battery?.let {
            if (it>20){
                if (it>39){
                    return ContextCompat.getColor(context, R.color.green_color)
                }else{
                    return ContextCompat.getColor(context, R.color.fuel_light_orange)
                }
            }else{
                return  ContextCompat.getColor(context, R.color.fuel_red)
            }
        }
        return  ContextCompat.getColor(context, R.color.white_color)

    }
    /**
     * The text is white whenever the device is a sync device or has a battery value; only a
     * non-sync device with a null battery gets dark_label_color.
     */
    fun getBatteryLevelTextColor(context: Context): Int{
        if (this.isSyncDevice()){
            if (this.batteryLevel().contains("UNPLU")){
                return ContextCompat.getColor(context, R.color.white_color)
            }else{
                return ContextCompat.getColor(context, R.color.white_color)
            }
        }
        this.battery?.let {
            if (it>20){
                if (it>39){
                    return ContextCompat.getColor(context, R.color.white_color)
                }else{
                    return ContextCompat.getColor(context, R.color.white_color)
                }
            }else{
                return  ContextCompat.getColor(context, R.color.white_color)
            }
        }
        return  ContextCompat.getColor(context, R.color.dark_label_color)
    }

    /**
     * A null battery shows the image; with a value, only non-sync devices show it.
     */
    fun showBatteryImage(): Boolean{
        if (this.battery!=null){
            return !this.isSyncDevice()
        }
        return true
    }
    fun getDisplayTime(tz: String): String {
        val utcTime = this.utctime
        if (!utcTime.isNullOrEmpty()) {
            // The server writes the AM/PM marker in English, so it is parsed as getDisplayDate does.
            val dateFormat = SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.ENGLISH)
            dateFormat.timeZone = TimeZone.getTimeZone("UTC")

            try {
                val parsedDate = dateFormat.parse(utcTime)
                // The output pattern uses the default locale, so the AM/PM text may differ from
                // the English input. An unknown tz ID makes TimeZone.getTimeZone return GMT rather
                // than fail.
                val newdateFormat = SimpleDateFormat("hh:mm:ss a")
                newdateFormat.timeZone = TimeZone.getTimeZone(tz)
                return newdateFormat.format(parsedDate)
            } catch (e: ParseException) {
                // If parsing fails, fall back to the raw time and AM/PM parts
                val components = utcTime.split(" ")
                // On a parse failure the raw time and marker are returned unconverted, still in
                // UTC.
                return if (components.size == 3) {
                    val timePart = components[1]
                    val ampmPart = components[2]
                    "$timePart $ampmPart"
                } else {
                    ""
                }
            }
        } else {
            return ""
        }
    }
    fun getDisplayDate(timeZone: String): String {
        val utcTime = utctime
        if (!utcTime.isNullOrEmpty()) {
            // Parse the UTC time string into a Date object
            val dateFormat = SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.ENGLISH)
            dateFormat.timeZone = TimeZone.getTimeZone("UTC") // Set the time zone to UTC

            return try {
                val parsedDate: Date = dateFormat.parse(utcTime)
                // Format the parsed date into a new string
                val newDateFormat = SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.ENGLISH)
                newDateFormat.timeZone = TimeZone.getTimeZone(timeZone) // Set the time zone as per the provided parameter
                newDateFormat.format(parsedDate)
            } catch (e: ParseException) {
                e.printStackTrace()
                // If parsing fails, fall back to the raw time and AM/PM parts
                val components = utcTime.split(" ")
                // This fallback returns only the time and marker, not the date part.
                if (components.size == 3) {
                    val timePart = components[1]
                    val ampmPart = components[2]
                    "$timePart $ampmPart"
                } else {
                    ""
                }
            }
        } else return ""
    }

    fun getLatLng():LatLng? {
    // Both coordinates must be present and not NaN, or no map position is given.
    if (this.latitude!=null && this.longitude!=null){
        if (!this.latitude!!.isNaN() && !this.longitude!!.isNaN()){
            return  LatLng(this.latitude!!, this.longitude!!)
        }
    }
       return null
    }



    fun getIconName():String{
        if (this.icon.isNullOrEmpty()){
            return "blue-dot-0.png"
        }else{
            // Keeps the last path segment, so "icons/car.png" gives "car.png"; a value with no '/'
            // is returned whole.
            return this.icon?.substringAfterLast('/') ?: "blue-dot-0.png"
        }

    }
    fun getSpeed(): String{
        this.speed_kmh?.let {
            // Converts km/h to mph; 50 km/h gives 31.05 and shows as "31 mph", while anything
            // under 1 mph counts as stopped. A null speed gives "Stopped" without parentheses.
            val speed = (it*0.621)
            if (speed<1){
                return "(Stopped)"
            }
            return "${speed.toInt()} mph"

        }
        return "Stopped"

    }
    fun getSpeedforDeviceList(): String{
        this.speed_kmh?.let {
            // Same conversion as getSpeed, but stopped devices show "Stopped" without parentheses.
            val speed = (it*0.621)
            if (speed<1){
                return "Stopped"
            }
            return "${speed.toInt()} mph"

        }
        return "Stopped"

    }

     fun batteryLevel() : String{
       var battery = ""
         this.battery?.let {
             it.let {
                 // Sync prefixes: a reading below 1 means "UNPLUGGED". substring(0,5) needs a
                 // deviceId of at least five characters.
                 if (this.deviceId.substring(0,5).contains("88807") || this.deviceId.substring(0,5).contains("88808") ||
                     this.deviceId.substring(0,5).contains("88801") || this.deviceId.substring(0,5).contains("88805") ||
                     this.deviceId.substring(0,5).contains("88812") || this.deviceId.substring(0,5).contains("88816") ||
                     this.deviceId.substring(0,5).contains("88826") || this.deviceId.substring(0,5).contains("88877") ||
                     this.deviceId.substring(0,5).contains("77701")){
                     if (it<1){
                         return "UNPLUGGED"
                     }
                 }
             }
             it.let {
                 if (this.deviceId.substring(0,5).contains("88807") || this.deviceId.substring(0,5).contains("88808") ||
                     this.deviceId.substring(0,5).contains("88801") || this.deviceId.substring(0,5).contains("88805") ||
                     this.deviceId.substring(0,5).contains("88812") || this.deviceId.substring(0,5).contains("88816") ||
                     this.deviceId.substring(0,5).contains("88826") || this.deviceId.substring(0,5).contains("88877") ||
                     this.deviceId.substring(0,5).contains("77701")){
                     // For sync devices with a voltage, exactly 0.4 or 0.0 means unplugged and any
                     // other value gives "SYNC SECURE". With a null voltage, control falls through
                     // to the checks below.
                     this.voltage?.let { voltage ->
                         return if (voltage == 0.4 || voltage == 0.0){
                             "UNPLUGGED"
                         } else "SYNC SECURE"
                     }
                 }
             }
           // is_wired must be non-null here, since !! throws otherwise. A wired device reports
           // "Wired" whatever its level.
           if (this.getiswired()!!){
               battery = "Wired"
               return  battery
           }
            // 200 and 201 mean "Wired", 0 to 100 gives "57%"-style text, above 100 (say 150) gives
            // "100%", and a negative value gives "".
            when (it) {
                200, 201 -> {
                    battery = "Wired"
                }
                in 0..100 -> {
                    battery = "$it%"
                }
                else -> {
                  return if (it > 100) "100%" else ""
                }
            }
             return battery
         }
       return battery

    }
    // Sync devices are recognised by the first five digits of the device id
    fun isSyncDevice(): Boolean{
        // All nine prefixes are five characters, so contains on the five-character substring acts
        // as an exact match.
        if (this.deviceId.substring(0,5).contains("88807") || this.deviceId.substring(0,5).contains("88808") ||
            this.deviceId.substring(0,5).contains("88801") || this.deviceId.substring(0,5).contains("88805") ||
            this.deviceId.substring(0,5).contains("88812") || this.deviceId.substring(0,5).contains("88816") ||
            this.deviceId.substring(0,5).contains("88826") || this.deviceId.substring(0,5).contains("88877") ||
            this.deviceId.substring(0,5).contains("77701")) return true
        return false
    }
    fun showVoltage(): Boolean{
        // Same prefix set as isSyncDevice, listed in another order, so voltage is shown exactly
        // for sync devices.
        if (this.deviceId.substring(0,5).contains("88801") || this.deviceId.substring(0,5).contains("88805") ||
                this.deviceId.substring(0,5).contains("88807") || this.deviceId.substring(0,5).contains("88808") ||
                this.deviceId.substring(0,5).contains("88812") || this.deviceId.substring(0,5).contains("88816") ||
                this.deviceId.substring(0,5).contains("88826") || this.deviceId.substring(0,5).contains("88877") ||
                this.deviceId.substring(0,5).contains("77701")) return true
        return false
    }

    fun getVoltageString(): String?{
        this.voltage?.let {
            // Above 1 volt the value is rounded to one decimal: 12.46 becomes 12.5 and shows as
            // "12.5v". At or below 1 the raw value is shown, as in "0.4v".
            return if (it> 1){
                val number =  (Math.round(it * 10.0) / 10.0)
                "${number}v"
            }else{
                "${it}v"
            }

        }
        return null
    }

    /**
     * Low means a non-sync device reading 0 to 20; null or negative readings never count as low.
     */
    fun showLowBattery(): Boolean = this.battery?.let { !this.isSyncDevice() && it < 21 && it >= 0 } ?: false

    fun getVoltageImageName(): Int{
        this.voltage?.let {
            if (it > 0){
               if (it > 12.5){
                   return R.drawable.volts100
               }
               // The value is taken as a share of 12.5 and floored to a multiple of 5. For
               // example, 11.0 gives 88, then 85, then volts85. Both 50 and 55 use volts55, and
               // shares below 10 (under 1.25 volts) fall to volts0.
               val percent = (it/12.5) * 100
               return when (percent.toInt() - (percent.toInt() % 5)) {
                    10 -> R.drawable.volts10
                    15 -> R.drawable.volts15
                    20 -> R.drawable.volts20
                    25 -> R.drawable.volts25
                    30 -> R.drawable.volts30
                    35 -> R.drawable.volts35
                    40 -> R.drawable.volts40
                    45 -> R.drawable.volts45
                    50,55 -> R.drawable.volts55
                    60 -> R.drawable.volts60
                    65 -> R.drawable.volts65
                    70 -> R.drawable.volts70
                    75 -> R.drawable.volts75
                    80 -> R.drawable.volts80
                    85 -> R.drawable.volts85
                    90 -> R.drawable.volts90
                    95 -> R.drawable.volts95
                    100 -> R.drawable.volts100
                    else -> {
                        R.drawable.volts0
                    }
                }
            }else{
                return R.drawable.volts0
            }

        }
        return R.drawable.volts0
    }

    fun getBatteryImageResource(): Int{
        this.battery?.let {
            if (it >= 100){
               return R.drawable.battery100
            }
            // Floors to the tens digit, so 57 becomes 50 and uses battery50. Readings 0 to 9 and
            // negative ones reach the else branch and use battery0.
            return when(it- (it%10)){
                10 -> R.drawable.battery10
                20 -> R.drawable.battery20
                30 -> R.drawable.battery30
                40 -> R.drawable.battery40
                50 -> R.drawable.battery50
                60 -> R.drawable.battery60
                70 -> R.drawable.battery70
                80 -> R.drawable.battery80
                90 -> R.drawable.battery90
                else -> {
                    R.drawable.battery0
                }
            }
        }
        return R.drawable.battery0
    }

    fun getBatteryImageResourceDeviceList(): Int{
        this.battery?.let {
            if (it >= 100){
                // At 100 or above, 200, 201 or a wired flag shows charging, and any other value
                // shows full. Here too is_wired must be non-null for the !! call.
                if (it==201 || it==200){
                    return R.drawable.battery_charging
                }else if (getiswired()!!){
                    return R.drawable.battery_charging
                }
                return R.drawable.battery_full
            }
            // Only multiples of 10 reach these ranges. For example, 45 becomes 40 and uses
            // battery_2, 10 to 30 uses battery_3, and 70 to 90 uses battery_1. Negative readings
            // such as -15 become -10 and also use battery_3.
            return when(it- (it%10)){
                0 -> R.drawable.battery_dead
                in 1..30 -> R.drawable.battery_3
                in 31..69 -> R.drawable.battery_2
                in 70..99 -> R.drawable.battery_1
                else -> {
                    R.drawable.battery_3
                }
            }
        }
        // A null battery uses the older battery0 drawable, not battery_dead.
        return R.drawable.battery0
    }


}
