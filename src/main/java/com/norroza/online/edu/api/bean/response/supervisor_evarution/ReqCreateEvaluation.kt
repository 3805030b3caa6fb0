/*
 * Mutable holder for the values of one evaluation record, with no behaviour of its own. Every
 * property is nullable and starts as null, so any field that is never assigned stays null.
 */
package com.norroza.online.edu.api.bean.response.supervisor_evarution

class ReqCreateEvaluation {
    var userId: Long? = null
    var universityId: Int? = null
    var classesId: Int? = null
    var classesName: String? = null
    var classesStartTime: Long? = null
    var classesEndTime: Long? = null
    var schoolPlaceNumber: String? = null
    var teachingBuilding: String? = null
    var room: String? = null
    var dayWeek: Int? = null
    var timeDay: Int? = null
    var times: Int? = null
    var timesName: String? = null
    var attachments: String? = null
    var state: Int? = null
    /**
     * Unlike the other numeric values, the score is held as text.
     */
    var score: String? = null
    var weekNumber: Int? = null
    var courseOfflineId: Int? = null
    var courseOfflineName: String? = null
    var courseOfflineTeacher: String? = null
    var reviewState: Int? = null
    var termId: Int? = null
}
