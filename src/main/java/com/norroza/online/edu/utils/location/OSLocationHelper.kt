/*
 * Streams GPS fixes to a callback while a host activity lives, converting fixes inside the
 * bounding box to GCJ02. createAndStart registers this instance as a lifecycle observer and gets
 * the location manager. getLocation then builds a listener and requests updates at intervals of
 * two seconds and five metres. Unlike LocationHelper, every fix is passed on, with no count or
 * single-result gate. onDestroy runs on the activity's ON_DESTROY event; it removes the updates
 * and drops the manager, listener and activity references.
 */
package com.norroza.online.edu.utils.location

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.norroza.online.edu.base.MyApplication
import unnamed.LogUtil

class OSLocationHelper : LifecycleObserver {

    private var locationManager: LocationManager? = null
    private var locationListener: LocationListener? = null

    private var context: AppCompatActivity? = null

    fun createAndStart(context: AppCompatActivity, update: ((Double, Double) -> Unit)?) {
        // The observer is added first, so onDestroy still runs and clears the references even if
        // the manager lookup below throws.
        context.lifecycle.addObserver(this)
        this.context = context
        // The application context is used, so the manager holds no activity. If
        // MyApplication.getInstance() is null, the cast throws before any listener exists.
        locationManager =
            MyApplication.getInstance()?.getSystemService(Context.LOCATION_SERVICE) as LocationManager

        getLocation(update)

    }

    @SuppressLint("MissingPermission")
    private fun getLocation(update: ((Double, Double) -> Unit)?) {
        locationListener = object : LocationListener {
            override fun onLocationChanged(location: Location) {
                LogUtil.error("gps location", "Latitude: ${location.latitude}, Longitude: ${location.longitude}")
                // The conversion runs for every fix, so the callback can fire repeatedly while the
                // device moves.
                if (isInChina(location.latitude, location.longitude)) {
                    val gcj = CoordinateConverter.wgs84ToGcj02(location.latitude, location.longitude)
                    LogUtil.error("last gps location", "${gcj[0]}, ${gcj[1]}")
                    update?.invoke(gcj[0], gcj[1])
                } else {
                    update?.invoke(location.latitude, location.longitude)
                }

            }

            override fun onProviderEnabled(provider: String) {}

            override fun onProviderDisabled(provider: String) {
            }

            override fun onStatusChanged(
                provider: String?,
                status: Int,
                extras: Bundle?
            ) {
            }
        }

        // A failed request, such as a SecurityException for a missing permission, is only printed;
        // the callback is never called.
        try {
            locationManager?.requestLocationUpdates(
                LocationManager.GPS_PROVIDER,
                2000, // 每2秒更新一次（可调整）
                5f,   // 最小移动距离为5米（可调整）
                locationListener!!
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        // Updates are removed before the fields are nulled, since the listener cannot be
        // unregistered once locationManager is null.
        locationListener?.let { locationManager?.removeUpdates(it) }
        LogUtil.error("os location close")
        context?.lifecycle?.removeObserver(this)
        locationManager = null
        locationListener = null
        context = null
    }

    /**
     * This is the same inclusive box as CoordinateConverter.isLocationInChina.
     */
    fun isInChina(lat: Double, lon: Double): Boolean {
        return lon >= 72.004 && lon <= 137.8347 && lat >= 0.8293 && lat <= 55.8271
    }
}
