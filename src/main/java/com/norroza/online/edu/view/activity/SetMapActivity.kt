/*
 * Lets the user pick a sign-in point on an AMap map and returns that point's coordinates and
 * address to the caller. On creation it binds LocationService and polls it through a main-looper
 * handler. The poll restores the saved location from the service's JSON until one is found and the
 * user has not yet dragged the map. A map touch replaces the point with the camera centre and
 * starts an asynchronous reverse geocode for the address. Each chosen point is drawn as a 30 m
 * circle, and confirm returns lat, lng and address once both coordinates are positive.
 */
package com.norroza.online.edu.view.activity

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.view.MotionEvent

import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.amap.api.maps2d.AMap
import com.amap.api.maps2d.CameraUpdateFactory
import com.amap.api.maps2d.LocationSource
import com.amap.api.maps2d.model.Circle
import com.amap.api.maps2d.model.CircleOptions
import com.amap.api.maps2d.model.LatLng
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.core.ServiceSettings
import com.amap.api.services.geocoder.GeocodeResult
import com.amap.api.services.geocoder.GeocodeSearch
import com.amap.api.services.geocoder.RegeocodeQuery
import com.amap.api.services.geocoder.RegeocodeResult
import com.norroza.online.edu.R
import com.norroza.online.edu.service.LocationService
import com.norroza.online.edu.view.UIActivity

import kotlinx.android.synthetic.main.activity_set_map.*

import org.json.JSONObject

import unnamed.LocationCallback
import unnamed.LogUtil
import unnamed.ToastUtils

class SetMapActivity : UIActivity() {

    private var aMap: AMap? = null
    /**
     * Set by the first finger lift on the map; together with locationReady it ends the polling
     * loop.
     */
    private var mapMoved = false
    /**
     * Set only by restoreSavedLocation once the service reports a latitude above zero.
     */
    private var locationReady = false
    private var locationListener: LocationSource.OnLocationChangedListener? = null
    private var locationClient: AMapLocationClient? = null
    private var locationOption: AMapLocationClientOption? = null
    /**
     * 0.0 means no point has been chosen yet; confirm rejects any value that is not above zero.
     */
    private var latitude = 0.0
    private var longitude = 0.0
    private var circle: Circle? = null
    /**
     * Null until the asynchronous bind completes and again after a disconnect, so every use goes
     * through a safe call.
     */
    private var service: LocationCallback? = null
    private val className = javaClass.name
    private val defaultLatLng = LatLng(30.211759, 103.879172)
    private var address: String = ""
    /**
     * Polls once per second. While no location has been restored it keeps polling regardless of
     * touches. Once restored, it keeps re-applying the saved point only until the user moves the
     * map, then stops rescheduling.
     */
    private val handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (locationReady) {
                if (!mapMoved) {
                    restoreSavedLocation()
                    sendEmptyMessageDelayed(0, 1000)
                }
            } else {
                restoreSavedLocation()
                sendEmptyMessageDelayed(0, 1000)
            }
        }
    }
    /**
     * Consumes every marker click. The info window is shown only when the title is neither null
     * nor the literal text "null".
     */
    private var markerClickListener: AMap.OnMarkerClickListener = AMap.OnMarkerClickListener { marker ->
        if (marker.title == null || marker.title == "null") {
            return@OnMarkerClickListener true
        }
        marker.showInfoWindow()
        return@OnMarkerClickListener true
    }
    //定位服务
    private val serviceConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceDisconnected(name: ComponentName) {
            service = null
        }

        override fun onServiceConnected(name: ComponentName, aService: IBinder) {
            // Converts the binder into the LocationCallback proxy that restoreSavedLocation reads
            // from.
            service = LocationCallback.Stub.asInterface(aService)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_set_map)
        setStatusBar(false, true)
        // MapView needs the saved state before mvMap.map is read in initViews.
        mvMap.onCreate(savedInstanceState)
        initViews()
    }

    private fun initViews() {
        cvTitle.setTitleWithBack("选择签到范围", this)
        if (aMap == null) {
            aMap = mvMap.map
            setupMap()
        }
        // Example: lat 30.2 and lng 103.8 are returned; lat 0.0 leaves both unreturned and shows a
        // toast instead.
        tvConfirm.setOnClickListener {
            if (latitude > 0 && longitude > 0) {
                val bundle = Bundle()
                bundle.putDouble("lat", latitude)
                bundle.putDouble("lng", longitude)
                bundle.putString("address", address)
                setResultOk(bundle)
            } else {
                ToastUtils.showToast("未获取到定位信息，请保持定位开启")
            }
        }
        // Binding is asynchronous, so the first poll is delayed 500 ms and later polls retry until
        // service is set.
        bindLocationService()
        handler.sendEmptyMessageDelayed(0, 500)
    }

    private fun setupMap() {
        if (aMap != null) {
            var settings = aMap?.getUiSettings()
            settings?.setMyLocationButtonEnabled(false)
        }
        if (aMap != null) {
            aMap?.setMyLocationEnabled(false)
        }
        // The activity acts as its own location source. Fixes from the AMap client recentre the
        // map, redraw the circle and set address. latitude and longitude are left unchanged here,
        // so confirm still takes them from restoreSavedLocation or a map touch.
        aMap?.setLocationSource(object : LocationSource, AMapLocationListener {
            override fun onLocationChanged(location: AMapLocation?) {
                if (location != null) {
                    if (aMap != null) {
                        aMap?.moveCamera(
                            CameraUpdateFactory.newLatLngZoom(
                                LatLng(
                                    location.latitude,
                                    location.longitude
                                ), 20f
                            )
                        )
                    }
                    var latLng = LatLng(location.latitude, location.longitude)
                    drawCircle(latLng)
                    address = location.address
                    //获取地址
                }
            }

            // Stops and destroys the client and clears the reference, so a later activate builds a
            // fresh client.
            override fun deactivate() {
                locationListener = null
                if (locationClient != null) {
                    if (locationClient != null) {
                        locationClient?.stopLocation()
                    }
                    if (locationClient != null) {
                        locationClient?.onDestroy()
                    }
                }
                locationClient = null
            }

            override fun activate(listener: LocationSource.OnLocationChangedListener?) {
                locationListener = listener
                // Builds a client only once per activation. It uses high accuracy, a 1000 ms
                // interval, address lookup and the sign-in purpose, then starts location updates.
                if (locationClient == null) {
                    locationClient = AMapLocationClient(this@SetMapActivity)
                    locationOption = AMapLocationClientOption()
                    //设置定位监听
                    if (locationClient != null) {
                        locationClient?.setLocationListener(this)
                    }
                    if (locationOption != null) {
                        //设置为高精度定位模式
                        locationOption?.locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
                    }
                    //设置定位间隔,单位毫秒
                    if (locationOption != null) {
                        locationOption?.interval = 1000
                    }
                    if (locationOption != null) {
                        locationOption?.isNeedAddress = true
                    }
                    if (locationOption != null) {
                        // 设置定位场景为签到
                        locationOption?.setLocationPurpose(AMapLocationClientOption.AMapLocationPurpose.SignIn)
                    }
                    if (locationClient != null) {
                        //设置定位参数
                        locationClient?.setLocationOption(locationOption)
                    }
                    if (locationClient != null) {
                        //启动定位
                        locationClient?.startLocation()
                    }

                }
            }
        }
        )// 设置定位监听
        if (aMap != null) {
            aMap?.setMyLocationEnabled(false)
        }
        //视图停止移动事件
        if (aMap != null) {
            aMap?.setOnMapTouchListener(object : AMap.OnMapTouchListener {
                override fun onTouch(motionEvent: MotionEvent) {
                    // Acts only when the finger lifts, so a drag yields one update at its final
                    // camera centre.
                    if (motionEvent.action == MotionEvent.ACTION_UP) {
                        var camera = if (aMap != null) aMap?.getCameraPosition() else null
                        if (camera != null) {
                            //当前中心图标地理坐标
                            latitude = camera.target.latitude
                            longitude = camera.target.longitude
                            reverseGeocode()
                            var l = LatLng(latitude, longitude)
                            drawCircle(l)
                            // Stops the handler from snapping the camera back to the saved
                            // location once that location has been restored.
                            mapMoved = true
                        }
                    }
                }

            })
        }
    }

    /**
     * 经纬度信息通过Geocoder转成地址
     */
    private fun reverseGeocode() {
        // Privacy consent is recorded before GeocodeSearch is constructed.
        ServiceSettings.updatePrivacyShow(this, true, true)
        ServiceSettings.updatePrivacyAgree(this, true)
        val geocodeSearch = GeocodeSearch(this)
        geocodeSearch.setOnGeocodeSearchListener(object : GeocodeSearch.OnGeocodeSearchListener {
            override fun onRegeocodeSearched(result: RegeocodeResult?, rCode: Int) {
                // The reply arrives later on the listener. A null result stores the text "null",
                // because toString on a null receiver returns that. rCode is not checked.
                address = result?.regeocodeAddress?.formatAddress.toString()
                LogUtil.info("lat=$latitude lng=$longitude address=$address")
            }

            override fun onGeocodeSearched(result: GeocodeResult?, rCode: Int) {
                address = result?.geocodeAddressList?.firstOrNull()?.formatAddress.toString()
            }
        })
        // Searches within 50 m of the chosen point, with the coordinates given in AMap's own
        // system.
        val query = RegeocodeQuery(LatLonPoint(latitude, longitude), 50f, "autonavi")
        query.poiType
        geocodeSearch.getFromLocationAsyn(query)
    }

    /**
     * 恢复上一次定位位置或已有定位位置
     */
    private fun restoreSavedLocation() {
        // A null service also returns here, because the safe call yields null and isNullOrEmpty
        // treats that as empty.
        if (service?.locationJson.isNullOrEmpty()) {
            return
        }
        // Malformed JSON makes this constructor throw, and nothing here catches the exception.
        val jsonObject = JSONObject(service?.locationJson)
        // A missing lat defaults to 0.0. For example, {"lat":0} or {} both count as needing a
        // relocation.
        val isNeedToReLocation = !(jsonObject.optDouble("lat", 0.0) > 0)
        if (!isNeedToReLocation) {
            latitude = jsonObject.optDouble("lat")
            longitude = jsonObject.optDouble("lng")
            address = jsonObject.optString("address")
            var latLng = LatLng(latitude, longitude)
            if (aMap != null) {
                aMap?.moveCamera(
                    CameraUpdateFactory.newLatLngZoom(
                        latLng,
                        20F
                    )
                )
            }
            drawCircle(latLng)
            // Once this is set, the handler stops polling as soon as the user has moved the map.
            locationReady = true
        } else {
            // With no usable saved point, the service is asked to toggle tracking, and the next
            // poll checks again.
            service?.toggleTracking()
        }
    }

    /**
     * 画签到范围圆形
     */
    private fun drawCircle(location: LatLng) {
        if (aMap != null) {
            // Clearing removes every overlay, so only one circle remains on the map.
            aMap?.clear()
        }
        val colorString = StringBuilder("#09AD85")
        // Inserting after "#" gives "#5009AD85", which parseColor reads as ARGB with alpha 0x50
        // (80 of 255), a translucent fill of the stroke colour.
        colorString.insert(1, "50")
        circle = if (aMap != null) aMap?.addCircle(
            CircleOptions().center(location)
                .radius(30.0).fillColor(Color.parseColor(colorString.toString())).strokeColor(
                    Color.parseColor("#09AD85")
                ).strokeWidth(3f)
        ) else null
    }

    //bind定位服务
    private fun bindLocationService() {
        val intent = Intent()
        intent.setClass(this, LocationService().javaClass)
        // BIND_AUTO_CREATE starts the service for this binding if it is not already running.
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops pending polls so the handler does not touch the map or service after destruction.
        handler.removeCallbacksAndMessages(null)
        unbindService(serviceConnection)
        mvMap.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        mvMap.onResume()
    }

    override fun onPause() {
        super.onPause()
        mvMap.onPause()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mvMap.onSaveInstanceState(outState)
    }

}
