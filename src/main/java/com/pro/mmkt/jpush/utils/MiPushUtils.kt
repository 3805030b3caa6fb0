package com.pro.mmkt.jpush.utils

import android.annotation.SuppressLint
import android.content.Context
import android.util.Log
import unnamed.bim
import unnamed.bjq
import unnamed.bjr

class MiPushUtils {
    /**
     * Registration runs first, then openPush, in that order.
     */
    fun register(context: Context, mi: MiPushInfo) {
        bjr.a(context, mi.apP_ID, mi.apP_KEY)
        openPush(context)
    }

    fun openLog(context: Context) {
        bjq.a(context, object : bim {
            override fun log(content: String, t: Throwable) {
                Log.d(context.packageName, content, t)
            }

            override fun log(content: String) {
                Log.d(context.packageName, content)
            }

            fun setTag(tag: String) {
                // ignore
            }
        })
    }

    fun unregister(context: Context) {
        bjr.g(context)
    }

    fun getRegId(context: Context): String {
        return bjr.o(context)
    }

    fun openPush(context: Context) {
        bjr.i(context)
    }

    //别名设置
    fun setAlias(context: Context, alias: ArrayList<String>) {
        // One call per alias; an empty list makes no calls.
        for (item in alias) {
            unnamed.bjr.b(context, item, null)
        }
    }

    //清除别名
    fun clearAlias(context: Context, alias: ArrayList<String>) {
        for (item in alias) {
            unnamed.bjr.c(context, item, null)
        }
    }

    companion object {
        /**
         * The static field holds only a MiPushUtils, which keeps no Context.
         */
        @SuppressLint("StaticFieldLeak")
        private var miPush: MiPushUtils? = null

        /**
         * Synchronized on the companion, so concurrent first calls still create a single instance.
         */
        @Synchronized
        fun getInstance(): MiPushUtils {
            return createInstance()
        }

        private fun createInstance(): MiPushUtils {
            if (miPush == null) miPush = MiPushUtils()
            // The !! cannot fail, because the line above assigns when the field is null.
            return miPush!!
        }
    }
}
