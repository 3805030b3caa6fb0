/*
 * Shows a teacher position and a student position as two markers on an AMap 2D map, with the
 * student's name and time in a line of text below. onCreate passes the saved state to the MapView,
 * then initMapFromIntent gets the map once, installs a location source, and reads one or both JSON
 * extras: "result", whose text says the sign-in was outside range, and "obj", a reported position.
 * Markers and text come from each extra. The other lifecycle overrides pass each event on to the
 * MapView so that it renders and releases its resources in step with the activity.
 */
package com.norroza.online.edu.view.activity

import unnamed.DateUtils
import android.os.Bundle
import android.widget.TextView
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.amap.api.maps2d.AMap
import com.amap.api.maps2d.CameraUpdateFactory
import com.amap.api.maps2d.LocationSource
import com.amap.api.maps2d.MapView
import com.amap.api.maps2d.model.BitmapDescriptorFactory
import com.amap.api.maps2d.model.LatLng
import com.amap.api.maps2d.model.MarkerOptions
import com.norroza.online.edu.R
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.widget.CustomTitleBar
import org.json.JSONObject
import unnamed.TextStyleUtils

class MapActivity : UIActivity() {

    private var map: AMap? = null
    private var locationChangedListener: LocationSource.OnLocationChangedListener? = null
    private var locationClient: AMapLocationClient? = null
    private var locationOption: AMapLocationClientOption? = null
    var markerClickListener: AMap.OnMarkerClickListener = MarkerClickListener
    private val tag by lazy { this::class.java.name }
    private val defaultLatLng = LatLng(30.211759, 103.879172)//默认位置

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_map)
        setStatusBar(false, true)
        // The MapView must receive onCreate with the saved state before .map is read in
        // initMapFromIntent.
        findViewById<MapView>(R.id.mvMap).onCreate(savedInstanceState)
        initMapFromIntent()
    }

    private fun initMapFromIntent() {
        findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack("地图", this)
        // The map is fetched and configured only on the first call; later calls reuse it.
        if (map == null) {
            map = findViewById<MapView>(R.id.mvMap).map
            initMap()
        }
        // The two extras are handled separately. If both are present, the markers from both are
        // added and the "obj" text replaces the "result" text in tvDesc.
        intent.extras?.let {
            it.getString("result")?.let { result ->
                if (result.isNotEmpty()) {
                    // A non-empty string that is not valid JSON makes JSONObject throw
                    // JSONException, and it is not caught here.
                    val obj = JSONObject(result)
                    // Missing coordinates default to 0.0, which puts the marker at latitude 0,
                    // longitude 0.
                    val teacherLatitude = obj.optDouble("teacherLatitude", 0.0)
                    val teacherLongitude = obj.optDouble("teacherLongitude", 0.0)
                    showTeacherMarker(LatLng(teacherLatitude, teacherLongitude))
                    val studentLatitude = obj.optDouble("studentLatitude", 0.0)
                    val studentLongitude = obj.optDouble("studentLongitude", 0.0)
                    val studentName = obj.optString("studentName")
                    val studentSignDate = obj.optString("studentSignDate")
                    // Each marker call moves the camera to its point at zoom 20, so the view ends
                    // centred on the student marker, which is added last.
                    showStudentMarker(LatLng(studentLatitude, studentLongitude), studentName, studentSignDate)
                    val desc = obj.optString("studentName") + "  " + obj.optString("studentSignDate") + "\n\n不在签到范围内签到，签到范围超过30m"
                    // desc ends with this same sentence, and it is passed separately as hint, so
                    // edit the two strings together.
                    val hint = "不在签到范围内签到，签到范围超过30m"
                    findViewById<TextView>(R.id.tvDesc).text = TextStyleUtils.highlightText(desc, hint, "#FF9E52", 1f)

                }
            }
            it.getString("obj")?.let { obj ->
                if (obj.isNotEmpty()) {
                    val oboj = JSONObject(obj)
                    val teacherLatitude = oboj.optDouble("teacherLatitude", 0.0)
                    val teacherLongitude = oboj.optDouble("teacherLongitude", 0.0)
                    showTeacherMarker(LatLng(teacherLatitude, teacherLongitude))
                    val latitude = oboj.optDouble("latitude", 0.0)
                    val longitude = oboj.optDouble("longitude", 0.0)
                    val username = oboj.optString("username")
                    val updateTime = oboj.optString("updateTime")
                    showStudentMarker(LatLng(latitude, longitude), username, updateTime)
                    // updateTime is read twice: as a string for the marker call and as a long for
                    // formatting here. optLong gives 0 when the key is missing or is not a number.
                    findViewById<TextView>(R.id.tvDesc).text = oboj.optString("username") + "  " + DateUtils.formatTimestamp(oboj.optLong("updateTime"), "yyyy-MM-dd HH:mm:ss")
                }
            }
        }


    }

    private fun initMap() {
        map?.uiSettings?.isMyLocationButtonEnabled = false//禁用定位按钮
        map?.isMyLocationEnabled = false//禁用我的位置
        // The map calls activate once my-location is enabled. On the first call activate builds a
        // one-shot client for the latest fix, with the sign-in purpose.
        map?.setLocationSource(object : LocationSource, AMapLocationListener {
            override fun onLocationChanged(location: AMapLocation?) {
            }

            override fun activate(listener: LocationSource.OnLocationChangedListener?) {
                locationChangedListener = listener
                if (locationClient == null) {
                    locationClient = AMapLocationClient(this@MapActivity)
                    locationOption = AMapLocationClientOption()
                    //设置是否只定位一次,默认为false
                    locationOption?.isOnceLocation = true
                    //设置定位监听
                    locationClient?.setLocationListener(this)
                    locationOption?.locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy//定位模式可选的模式：Hight_Accuracy高精度、Battery_Saving低功耗、Device_Sensors仅设备
                    locationOption?.isOnceLocationLatest = true
                    locationOption?.locationPurpose = AMapLocationClientOption.AMapLocationPurpose.SignIn
                    //设置定位参数
                    locationClient?.setLocationOption(locationOption)
                }
            }

            // Stops and destroys the client and clears both references, so a later activate builds
            // a new client.
            override fun deactivate() {
                locationChangedListener = null
                if (locationClient != null) {
                    locationClient?.stopLocation()
                    locationClient?.onDestroy()
                }
                locationClient = null
            }

        })
        // Turned off above and turned on only after the source is installed, so the map calls
        // activate on this source.
        map?.isMyLocationEnabled = true
    }


    private fun showTeacherMarker(latLng: LatLng) {
        // The camera jumps to the point without animation.
        map?.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 20f))
        map?.addMarker(
            MarkerOptions().visible(true).icon(BitmapDescriptorFactory.fromResource(R.mipmap.teacher)).position(latLng)
        )?.showInfoWindow()
    }

    private fun showStudentMarker(latLng: LatLng, studentName: String, studentSignInDate: String) {
        map?.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 20f))
        map?.addMarker(MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.mipmap.student)).visible(true).position(latLng))?.showInfoWindow()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The MapView is destroyed along with the activity so that its map resources are released.
        findViewById<MapView>(R.id.mvMap).onDestroy()
    }

    override fun onResume() {
        super.onResume()
        findViewById<MapView>(R.id.mvMap).onResume()
    }

    override fun onPause() {
        super.onPause()
        findViewById<MapView>(R.id.mvMap).onPause()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        findViewById<MapView>(R.id.mvMap).onSaveInstanceState(outState)
    }
}
