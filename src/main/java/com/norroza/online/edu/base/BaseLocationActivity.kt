/*
 * Keeps the latest position from the AMap location SDK in lat, lng and address for subclasses to
 * read. onCreate either builds the client or asks for location permission, and onResume builds it
 * once permission is held or else resumes updates that onStop paused. The option object is shared:
 * setLocationMode and setLocationPurpose edit it, restart hands it back to the client, and
 * onDestroy releases the client.
 */
package com.norroza.online.edu.base

import android.Manifest
import android.os.Bundle
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.norroza.online.edu.view.UIActivity

open class BaseLocationActivity : UIActivity(), AMapLocationListener {

    /**
     * These stay at 0.0, 0.0 and empty until the first non-null fix arrives.
     */
    var lat: Double = 0.0
    var lng: Double = 0.0
    var address: String = ""
    private var mLocationClient: AMapLocationClient? = null
    private var mLocationOption: AMapLocationClientOption? = null

    override fun onLocationChanged(location: AMapLocation?) {
        if (location != null) {
            lat = location.latitude
            lng = location.longitude
            address = location.address
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The client is created here when both permissions are already held, or in onResume once
        // they are granted. Until then it stays null, and restart(), onStop and onDestroy do nothing.
        if (hasPermission(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)){
            initLocation()
        }else{
            requestPermission(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        }
    }

    /**
     * This runs only while the client is null, and it is also where the option object first
     * exists, so the two setters below have no effect before it runs.
     */
    private fun initLocation() {
        mLocationClient = AMapLocationClient(applicationContext)
        mLocationClient?.setLocationListener(this)
        mLocationOption = AMapLocationClientOption()
        //设置定位模式为高精度模式
        mLocationOption?.locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
        //设置定位间隔,单位毫秒
        mLocationOption?.interval = 1000

        //设置定位参数
        mLocationClient?.setLocationOption(mLocationOption)
        //启动定位
        mLocationClient?.stopLocation()
        mLocationClient?.startLocation()
    }

    /**
     * This changes only the shared option; call restart() to pass it to the client again.
     */
    fun setLocationMode(mode: AMapLocationClientOption.AMapLocationMode) {
        mLocationOption?.locationMode = mode
    }

    fun setLocationPurpose(pose: AMapLocationClientOption.AMapLocationPurpose) {
        mLocationOption?.locationPurpose = pose
    }

    fun restart() {
        if (mLocationClient != null) {
            mLocationClient?.setLocationOption(mLocationOption)
            mLocationClient?.stopLocation()
            mLocationClient?.startLocation()
        }
    }

    override fun onStop() {
        super.onStop()
        mLocationClient?.stopLocation()
    }

    override fun onResume() {
        super.onResume()
        // After onCreate has already built the client, the else branch calls startLocation on it
        // again; with no client and no permission, the call does nothing.
        if (mLocationClient == null && hasPermission(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            initLocation()
        } else {
            mLocationClient?.startLocation()
        }
    }

    override fun onDestroy() {
        mLocationClient?.onDestroy()
        super.onDestroy()
    }

}
