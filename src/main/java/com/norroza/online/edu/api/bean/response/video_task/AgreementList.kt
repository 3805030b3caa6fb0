/*
 * Mutable agreement record; every property has a default, so it can be built with no arguments and
 * filled in afterwards.
 */
package com.norroza.online.edu.api.bean.response.video_task

data class AgreementList(
        var content: String = "",
        var createTime: String = "",
        var createUser: Int = 0,
        var forcedUpdate: Int = 0,
        var id: Int = 0,
        var illustrate: String = "",
        var operationName: String = "",
        var status: Int = 0,
        var type: Int = 0,
        var updateTime: String = "",
        var updateUser: Int = 0,
        var version: String = ""
)
