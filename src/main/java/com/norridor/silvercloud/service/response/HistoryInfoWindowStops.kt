/*
 * Builds a custom map info window for markers tagged with a History, showing its name and wiring a
 * button to an optional callback.
 */
package com.norridor.silvercloud.service.response

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.ImageButton
import android.widget.TextView

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Marker
import com.norridor.silvercloud.R
import com.norridor.silvercloud.util.AppPreferences

class HistoryInfoWindowStops(val context: Context, private val onItemClick: ((History) -> Unit)? = null): GoogleMap.InfoWindowAdapter {
    override fun getInfoWindow(marker: Marker): View? {
        // Needs an Activity context for its inflater, and any other context makes this cast throw.
        @SuppressLint("InflateParams")
        val view = (context as Activity).layoutInflater.inflate(R.layout.map_marker_info, null)
        val infoButton = view.findViewById<ImageButton>(R.id.infoButton)

        // Reads the tag at click time, and only a History tag triggers the callback.
        infoButton.setOnClickListener {
            (marker.tag as History?)?.let { onItemClick?.invoke(it) }
        }
        AppPreferences.init(context)

        val history = marker.tag as History?

        if (history != null) {
            val speed = view.findViewById<TextView>(R.id.speed)
            speed.text = "${history.name}"
        }
        return view
    }

    /**
     * Maps uses this only when getInfoWindow returns null, which never happens here.
     */
    override fun getInfoContents(marker: Marker): View? {
        return null
    }
}
