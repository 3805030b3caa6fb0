/*
 * Mutable authentication request that carries a person's identity, contact, education and position
 * details, along with lists of class and major entries. Every field is nullable and starts as
 * null.
 */
package com.norroza.online.edu.api.bean.request

import java.util.ArrayList

class ReqAuthentication {
    var id: Long? = null
    var authCode: String? = null
    var administrationId: Int? = null
    var administrationName: String? = null
    var card: String? = null
    /**
     * The class and major lists stay null, not empty, until they are assigned.
     */
    var classDTOS: ArrayList<ClassDTOS>? = null
    var doubleDivision: Int? = null
    var education: String? = null
    var majorDTOS: ArrayList<MajorDTOS>? = null
    var name: String? = null
    var phone: String? = null
    var politicalStatus: String? = null
    var reason: String? = null
    var positionName: String? = null
    var sex: String? = null
    var teacherTitle: String? = null
    var universityName: String? = null
    var desensitizedStatus: Int? = null//脱敏状态
}
