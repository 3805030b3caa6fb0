/*
 * Fetches a GPS position for one caller at a time and stops after a fixed number of updates. start
 * unregisters any earlier listener, resets the shared counters, and delivers the last known fix if
 * there is one. It then registers a LocationUpdateListener, which reads and updates singleResult,
 * locationNum and maxNum and calls close. Points inside the box are converted to GCJ02. The string
 * argument is empty on success and holds an error message on failure.
 */
package com.norroza.online.edu.utils.location

import android.annotation.SuppressLint
import android.content.Context
import android.location.LocationListener
import android.location.LocationManager
import unnamed.LogUtil

object LocationHelper {
    private var locationManager: LocationManager? = null
    private var locationListener: LocationListener? = null

    /**
     * singleResult is cleared by the first fix delivered, here or in LocationUpdateListener.
     * start() sets it back, so each start takes the next fix.
     */
    internal var singleResult = true
    /**
     * Counts listener fixes; with maxNum 3, the fix arriving when this is 3 closes updates, so
     * four fixes are processed at most.
     */
    internal var locationNum = 0
    internal var maxNum = 3

    fun start(context: Context, onLocationChanged: ((Double, Double, String) -> Unit)?) {
        createAndStart(context, onLocationChanged)
    }

    private fun createAndStart(context: Context, update: ((Double, Double, String) -> Unit)?) {
        // Closing first unregisters a listener from an earlier start before the manager reference
        // is replaced.
        close()
        locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        locationNum = 0
        singleResult = true
        getLocation(update)
    }

    @SuppressLint("MissingPermission")
    private fun getLocation(update: ((Double, Double, String) -> Unit)?) {
        try {
            // A cached fix is delivered at once and clears singleResult, so live fixes after it
            // are only logged and counted.
            locationManager?.getLastKnownLocation(LocationManager.GPS_PROVIDER)?.apply {
                if (isInChina(latitude, longitude)) {
                    val gcj = CoordinateConverter.wgs84ToGcj02(latitude, longitude)
                    LogUtil.error("last gps location", "${gcj[0]}, ${gcj[1]}")
                    if (singleResult) {
                        singleResult = false
                        update?.invoke(gcj[0], gcj[1], "")
                    }
                } else {
                    if (singleResult) {
                        singleResult = false
                        update?.invoke(latitude, longitude, "")
                    }
                }
            }
            locationListener = LocationUpdateListener(update)
            locationManager?.requestLocationUpdates(
                LocationManager.GPS_PROVIDER,
                1000, // 每1秒更新一次（可调整）
                5f,   // 最小移动距离为5米（可调整）
                locationListener!!
            )
        } catch (e: Exception) {
            e.printStackTrace()
            close()
            // On any failure the callback gets 0.0, 0.0 and the exception message, or "e" when the
            // message is null.
            update?.invoke(0.0, 0.0, e.message ?: "e")
        }
    }

    fun close() {
        LogUtil.error("gps location", "----------close")
        // Updates are removed and the manager cleared only when a listener exists;
        // locationListener keeps its old value.
        locationListener?.let {
            LogUtil.error("gps location", "----------close1")
            locationManager?.removeUpdates(it)
            locationManager = null
        }
    }

    internal fun isInChina(lat: Double, lon: Double): Boolean {
        return lon >= 72.004 && lon <= 137.8347 && lat >= 0.8293 && lat <= 55.8271
    }

}
