/*
 * Holds one agreement signing record as mutable properties.
 */
package com.norroza.online.edu.api.bean.response.video_task

/**
 * All fields default to an empty string or zero, so an instance can be created without arguments.
 */
data class AgreementRecord(
    var code: String = "",
    var content: String = "",
    var contractDocumentId: Int = 0,
    var id: Int = 0,
    var phone: String = "",
    var signTime: Long = 0,
    var signUser: Int = 0,
    var signUserName: String = "",
    var universityId: Int = 0,
    var universityName: String = "",
    var version: String = ""
)
