/*
 * Runs an AMap location client that takes a fix every 2 seconds and shares the latest fix with
 * bound clients through a LocationCallback binder. onCreate moves the service to the foreground on
 * Android O and later, then initLocation builds and starts the client. Each fix arrives in
 * onLocationChanged, which overwrites the shared latitude, longitude and address fields and adds
 * the fix to a short history. Binder calls read those fields as JSON, stop or resume updates, and
 * check whether any cached fix lies within a radius of a target point.
 */
package com.norroza.online.edu.service

import unnamed.LogUtil
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.IBinder
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.amap.api.maps2d.AMapUtils
import com.amap.api.maps2d.model.LatLng
import com.amap.api.services.core.ServiceSettings
import org.json.JSONObject
import unnamed.LocationCallback

/**
 * 定位服务
 */
class LocationService : Service(), AMapLocationListener {

    private val tag by lazy { this::class.java.name }
    /**
     * Created in initLocation, so it is null until onCreate has run and the ?. calls elsewhere do
     * nothing before then.
     */
    private var client: AMapLocationClient? = null
    private var clientOption: AMapLocationClientOption? = null
    /**
     * Stays 0.0 until the first fix arrives, and goes back to 0.0 whenever the client delivers a
     * null location.
     */
    private var latitude: Double = .0//纬度
    private var longitude: Double = .0//经度
    /**
     * Kept oldest first, and findNearbyLocation scans it in that order.
     */
    private val locationHistory = mutableListOf<AMapLocation>()//最近的位置信息
    private val maxHistorySize = 5//超过此个数时移除最早的位置
    private var address = ""

    override fun onLocationChanged(location: AMapLocation?) {
        if (location != null) {
            latitude = location.latitude
            longitude = location.longitude
            address = location.address
            if (LogUtil.debug) LogUtil.debug(
                tag,
                "经纬度=$latitude  $longitude \n$address \ngps状态=${location.gpsAccuracyStatus}\n精度=${location.accuracy}\npoi=${location.poiName} \naoi=${location.aoiName} \ndetail=${location.locationDetail}\ndesc=${location.description}"
            )
            // The size check runs before the add, so the list grows to six entries. With five
            // entries nothing is removed and a sixth is added; at the next fix, 6 > 5 drops the
            // oldest and the add brings it back to six.
            if (locationHistory.size > maxHistorySize) {
                locationHistory.removeAt(0)
            }
            locationHistory.add(location)
        } else {
            // A null fix clears the fields so that getLocationJson reports 0.0, 0.0 and an empty
            // address instead of an old position; the history is left as it is.
            latitude = .0
            longitude = .0
            address = ""
        }
    }

    override fun onBind(intent: Intent): IBinder {
        LogUtil.info(tag, "onBind")
        // Every bind gets the same binder instance, so all clients share one set of location
        // fields.
        return callbackBinder
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        LogUtil.info(tag, "onStartCommand")
        // After killing the service the system will not recreate it; updates resume only when it
        // is started or bound again.
        return START_NOT_STICKY
    }

    override fun onUnbind(intent: Intent?): Boolean {
        LogUtil.info(tag, "onUnbind")
        return super.onUnbind(intent)
    }

    override fun onRebind(intent: Intent?) {
        super.onRebind(intent)
        LogUtil.info(tag, "onRebind")
    }

    override fun onCreate() {
        super.onCreate()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android O a started service must call startForeground with a notification on a
            // channel. The "default" channel is created only if it does not already exist, and 2
            // is the notification id.
            val channel = NotificationChannel("default", "default", NotificationManager.IMPORTANCE_DEFAULT)
            (getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager)?.let {
                if (it.getNotificationChannel("default") == null) it.createNotificationChannel(channel)
            }
            startForeground(2, Notification.Builder(this, "default").setContentTitle("学习助手").setContentText("").build())
        }
        LogUtil.info(tag, "onCreate")
        initLocation()
    }

    private fun initLocation() {
        LogUtil.info(tag, "initLocation")

        //隐私合规
        ServiceSettings.updatePrivacyShow(this, true, true)
        // Both privacy flags are reported before the AMapLocationClient below is constructed.
        ServiceSettings.updatePrivacyAgree(this, true)

        //高德地图
        client = AMapLocationClient(applicationContext)
        client?.setLocationListener(this)
        clientOption = AMapLocationClientOption()
        clientOption?.locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy//设置定位模式为高精度模式
        // With the cache off and GPS not put first, each 2000 ms request returns a new fix from
        // whichever source answers. isNeedAddress fills location.address, which the JSON output
        // needs.
        clientOption?.isLocationCacheEnable = false
        clientOption?.isGpsFirst = false
        clientOption?.interval = 2000L
        clientOption?.isNeedAddress = true// 需要地址信息
        clientOption?.isMockEnable = false// 是否允许模拟位置
        client?.setLocationOption(clientOption)
        client?.stopLocation()
        // Starts periodic updates at the interval set above; the results arrive in this service's
        // onLocationChanged.
        client?.startLocation()
    }


    /**
     * 在缓存中查找位置信息
     * @param tLatitude Double   目标纬度
     * @param tLongitude Double  目标经度
     * @param radius Float  范围半径
     * @return Boolean 是否找到范围内的位置
     */
    private fun findNearbyLocation(tLatitude: Double, tLongitude: Double, radius: Float): Boolean {
        // Returns on the first cached fix within radius metres, checking the oldest first, and
        // copies that fix into latitude, longitude and address. A later getLocationJson therefore
        // reports the matched fix, not the newest one. Example: with radius 30 and cached fixes 50
        // m and then 20 m away, the second one matches and the result is true. An empty history
        // returns false.
        val toLatLng = LatLng(tLatitude, tLongitude)
        for (location in locationHistory) {
            //比较距离
            val tempLatLng = LatLng(location.latitude, location.longitude)
            val distance = AMapUtils.calculateLineDistance(toLatLng, tempLatLng)//米
            // The comparison is inclusive, so a fix exactly radius metres away counts as nearby.
            if (distance <= radius) {
                latitude = location.latitude
                longitude = location.longitude
                address = location.address
                return true
            }
        }
        return false
    }

    private fun stopLocation() {
        client?.stopLocation()
    }

    private fun startLocation() {
        client?.startLocation()
    }

    private val callbackBinder = object : LocationCallback.Stub() {

        override fun stopTracking() {
            stopLocation()
        }

        override fun getLocationJson(): String {
            // Builds a new object on each call with the keys lat, lng and address.
            return JSONObject().apply {
                put("lat", latitude)
                put("lng", longitude)
                put("address", address)
            }.toString()
        }

        override fun toggleTracking() {
            // Builds a client only when none exists; otherwise it resumes updates on the existing
            // client, for example after stopTracking.
            if (client == null) {
                initLocation()
            } else {
                startLocation()
            }
        }

        override fun onReset() {
        }

        override fun isNearby(tLatitude: Double, tLongitude: Double, radius: Float): Boolean {
            return findNearbyLocation(tLatitude, tLongitude, radius)
        }
    }

    override fun onDestroy() {
        LogUtil.info(tag, "onDestroy")
        // Releases the AMap client before the service itself is torn down.
        client?.onDestroy()
        super.onDestroy()
    }

}
