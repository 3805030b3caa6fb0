/*
 * Wraps MiPushClient calls for registration, enabling push, aliases and SDK logging behind one
 * lazily created shared instance. register both registers and enables push, so callers need no
 * separate openPush call.
 */
package com.pro.mmkt.jpush.utils

import android.annotation.SuppressLint
import android.content.Context
import android.util.Log
import com.xiaomi.channel.commonutils.logger.LoggerInterface
import com.xiaomi.mipush.sdk.Logger
import com.xiaomi.mipush.sdk.MiPushClient

class MiPushUtils {
    fun register(context: Context, mi: MiPushInfo) {
        // Registration comes before enabling. Only appId and appKey from MiPushInfo are used.
        MiPushClient.registerPush(context, mi.appId, mi.appKey)
        openPush(context)
    }

    fun openLog(context: Context) {
        Logger.setLogger(context, object : LoggerInterface {
            // SDK log lines go to Logcat at debug level, tagged with the app's package name.
            override fun log(content: String, t: Throwable) {
                Log.d(context.packageName, content, t)
            }

            override fun log(content: String) {
                Log.d(context.packageName, content)
            }

            override fun setTag(tag: String) {
                // ignore
            }
        })
    }

    fun unregister(context: Context) {
        MiPushClient.unregisterPush(context)
    }

    fun getRegId(context: Context): String {
        // A null registration ID is turned into "", so callers never receive null.
        return MiPushClient.getRegId(context) ?: ""
    }

    fun openPush(context: Context) {
        MiPushClient.enablePush(context)
    }

    //别名设置
    fun setAlias(context: Context, alias: ArrayList<String>) {
        for (item in alias) {
            // Makes one SDK call per alias, with a null category; an empty list makes no calls.
            MiPushClient.setAlias(context, item, null)
        }
    }

    //清除别名
    fun clearAlias(context: Context, alias: ArrayList<String>) {
        for (item in alias) {
            MiPushClient.unsetAlias(context, item, null)
        }
    }

    companion object {
        @SuppressLint("StaticFieldLeak")
        private var miPush: MiPushUtils? = null

        @Synchronized
        fun getInstance(): MiPushUtils {
            return createInstance()
        }

        private fun createInstance(): MiPushUtils {
            if (miPush == null) miPush = MiPushUtils()
            return miPush!!
        }
    }
}
