/*
 * Holds one recorded position; getDisplayDate turns its timestamp text, read as UTC, into the same
 * layout in a chosen zone.
 */
package com.norridor.silvercloud.service.response

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

data class History(var id:String, var name:String, var usertime:String, var timestamp:String,
                   var latitude:Double, var  longitude:Double, var location:String, var elevation:Int,
                   var is_stop:Boolean, var speed_kmh:Int) {

    fun getDisplayDate(timeZone: String): String {

        if (timestamp.isNotEmpty()) {

            // The stored text is read as a UTC clock reading with an English AM/PM marker.
            var dateFormat = SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.ENGLISH)
            dateFormat.timeZone = TimeZone.getTimeZone("UTC")

            try {
                val date = dateFormat.parse(timestamp)

                dateFormat = SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.ENGLISH)
                // An unknown zone ID makes getTimeZone fall back to GMT.
                dateFormat.timeZone = TimeZone.getTimeZone(timeZone)

                return dateFormat.format(date)
            }
            catch (e: ParseException) {
                e.printStackTrace()
                // On a parse failure, text with exactly two spaces keeps its last two pieces, and
                // anything else gives an empty string.
                val parts = timestamp.split(" ")
                if (parts.size == 3) {
                    return "${parts[1]} ${parts[2]}"
                }
                else {
                    return ""
                }
            }
        }
        else {
            return ""
        }
    }
}
