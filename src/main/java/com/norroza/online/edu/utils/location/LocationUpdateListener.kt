/*
 * Receives GPS fixes registered by LocationHelper and updates its shared state. It delivers only
 * the first fix after each start, converted to GCJ02 inside the bounding box. It then counts the
 * fix and calls LocationHelper.close once locationNum reaches maxNum.
 */
package com.norroza.online.edu.utils.location

import android.location.Location
import android.location.LocationListener
import android.os.Bundle
import com.norroza.online.edu.utils.GsonUtil
import unnamed.LogUtil

class LocationUpdateListener(private val update: ((Double, Double, String) -> Unit)?) : LocationListener {

    override fun onLocationChanged(location: Location) {
        LogUtil.error(
            "gps location",
            "${LocationHelper.locationNum} Lng:${location.longitude},Lat:${location.latitude} \n${location}\n${GsonUtil.toJson(location)}"
        )

        if (LocationHelper.isInChina(location.latitude, location.longitude)) {
            val gcj = CoordinateConverter.wgs84ToGcj02(location.latitude, location.longitude)
            LogUtil.error("Gcj02 gps location", "${gcj[0]}, ${gcj[1]}")
            // A fix already delivered from getLastKnownLocation leaves singleResult false, so
            // every fix here is then only logged.
            if (LocationHelper.singleResult) {
                LocationHelper.singleResult = false
                update?.invoke(gcj[0], gcj[1], "")
            }
        } else {
            if (LocationHelper.singleResult) {
                LocationHelper.singleResult = false
                update?.invoke(location.latitude, location.longitude, "")
            }
        }
        // The comparison comes before the increment, so close runs on the fix after locationNum
        // reaches maxNum.
        if (LocationHelper.locationNum == LocationHelper.maxNum) {
            LocationHelper.close()
        } else {
            LocationHelper.locationNum++
        }
    }

    override fun onProviderEnabled(provider: String) {}

    override fun onProviderDisabled(provider: String) {
        // Sends 0.0, 0.0 with an empty message without checking singleResult, so it can arrive
        // after a real fix.
        update?.invoke(0.0, 0.0, "")
    }

    override fun onStatusChanged(
        provider: String?,
        status: Int,
        extras: Bundle?
    ) {
    }
}
