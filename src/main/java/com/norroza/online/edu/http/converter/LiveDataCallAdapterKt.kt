/*
 * Maps a Throwable to a user-facing message, replacing connection and host lookup failures with
 * one fixed text.
 */
@file:JvmName("LiveDataCallAdapterKt")

package com.norroza.online.edu.http.converter

/**
 * 定义异常信息
 */
fun Throwable.showErrorMsg(): String {
    return if (this.message.toString().contains("Failed to connect") || this.message.toString().contains("failed to connect")) {
        "服务器不在线";
    }else if (this.message.toString().contains("UnknownHost")){
        "服务器不在线";
    }else if (this.message.toString().contains("No address associated with hostname")){
        "服务器不在线";
    }else{
        // A null message becomes the text "null" through toString.
        this.message.toString();
    }
}
