/*
 * Handles AMap marker taps: it always consumes the tap and shows the info window only when the
 * title is set and is not the text "null".
 */
package com.norroza.online.edu.view.activity

import com.amap.api.maps2d.AMap
import com.amap.api.maps2d.model.Marker

internal object MarkerClickListener : AMap.OnMarkerClickListener {
    override fun onMarkerClick(marker: Marker): Boolean {
        return if (marker.title == null || marker.title == "null") {
            true
        } else {
            marker.showInfoWindow()
            true
        }
    }

}
