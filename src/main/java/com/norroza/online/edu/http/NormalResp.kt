/*
 * Holds a nullable response code, message and payload, and can build one from a caught exception
 * by mapping its type to a fixed code string and message.
 */
package com.norroza.online.edu.http

import java.io.IOException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

open class NormalResp<T>(
    var code: String? = null,
    var msg: String? = null,
    var data: T? = null
) {
    /**
     * 将各种异常进行转化为相应的code值
     * @param e 捕获的异常
     */
    constructor(e: Throwable) : this() {
        // Branch order matters because all three network exceptions are IOException subclasses, so
        // a SocketTimeoutException gets 112, not 110. The data field stays null.
        when (e) {
            //连接超时
            is SocketTimeoutException -> {
                code = "112"
                msg = "请求超时"
            }
            //连接错误
            is ConnectException -> {
                code = "119"
                msg = "无法连接到服务器"
            }
            //主机地址无法解析
            is UnknownHostException -> {
                code = "120"
                msg = "无法连接到服务器"
            }
            //其他异常
            is IOException -> {
                code = "110"
                msg = "网络异常，请检查连接"
            }
            else -> {
                code = "998"
                msg = "未知错误: ${e.message}"
            }
        }
    }
}
