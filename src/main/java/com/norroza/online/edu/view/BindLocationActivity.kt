/*
 * Binds LocationService for as long as the activity lives: onCreate binds with BIND_AUTO_CREATE,
 * the connection stores the AIDL proxy, and onDestroy unbinds.
 */
package com.norroza.online.edu.view

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.os.RemoteException
import com.norroza.online.edu.service.LocationService
import unnamed.LocationCallback
import org.json.JSONObject

/**
 * 启动定位服务
 */
abstract class BindLocationActivity : UIActivity() {

    private var location: LocationCallback? = null

    /**
     * Holds the proxy only while connected, so location is null before onServiceConnected runs and
     * after a disconnect.
     */
    private val connection = object : ServiceConnection {
        override fun onServiceDisconnected(name: ComponentName?) {
            location = null
        }

        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            location = LocationCallback.Stub.asInterface(service)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        bindServer()
    }

    private fun bindServer() {
        bindService(Intent(this, LocationService::class.java), connection, Context.BIND_AUTO_CREATE)
    }

    @Throws(RemoteException::class)
    fun getLocation(): String? {
        // Returns null until the service is bound or when the JSON is null; otherwise returns the
        // address field, or optString's default if the key is absent; malformed JSON throws
        // JSONException.
        return location?.locationJson?.let { JSONObject(it).optString("address") }
    }

    override fun onDestroy() {
        super.onDestroy()
        unbindService(connection)
    }
}
