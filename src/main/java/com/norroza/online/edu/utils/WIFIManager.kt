/*
 * Toggles Wi-Fi and reads scan results through a system WifiManager that is fetched once from the
 * application context. open and close call setWifiEnabled only when the current state differs. The
 * scan method turns Wi-Fi on if needed, starts a scan and copies the results into a new list.
 */
package com.norroza.online.edu.utils

import android.content.Context
import android.net.wifi.ScanResult
import android.net.wifi.WifiManager

import com.norroza.online.edu.base.MyApplication

/**
 * description: WIFI开关与扫描
 */
class WIFIManager() {
    private var wifiManager : WifiManager? = null
    init {
        // A null application instance makes this cast of null to a non-null WifiManager throw
        // during construction.
        wifiManager = MyApplication.getInstance()?.applicationContext?.getSystemService(Context.WIFI_SERVICE)as WifiManager
    }
    /**
     * 打开WIFI开关
     */
    fun openWIFI() {
        if (wifiManager?.isWifiEnabled == false)
            wifiManager?.setWifiEnabled(true)
    }

    /**
     * 关闭WIFI开关
     */
    fun closeWIFI() {
        if (wifiManager?.isWifiEnabled == true)
            wifiManager?.setWifiEnabled(false)
    }

    /**
     * 扫寻WIFI
     */
    fun getScanWIFI(): List<ScanResult> {
        val array = ArrayList<ScanResult>()
        if (wifiManager != null) {
            if (!wifiManager!!.isWifiEnabled) {
                wifiManager!!.setWifiEnabled(true)
            }
            //进行扫描
            wifiManager!!.startScan()
            // startScan finishes in the background, so this copies whatever results are available
            // now, which can be older than the scan just started.
            array.addAll( wifiManager!!.scanResults)
        }
        return array
    }

    /**
     * 始终返回false
     *
     * @return
     */
    fun getWIFI_Mac(mac: String): Boolean {
        return false
    }


}
