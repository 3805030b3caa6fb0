/*
 * Paging and filters for a patrol list query; unset filters stay null.
 */
package com.norroza.online.edu.api.bean.request.patrol

class ReqApprovePatrol {
    var pageNum: Int =1
    /**
     * Starts at 10 but, unlike pageNum, may be set to null.
     */
    var pageSize: Int? =10
    var campusId: String?=null
    var endDate: String?=null
    var examine: Int=0
    var examineState: String?=null
    var facultyId: String?=null
    var gradeId: String?=null
    var id: Long?=null
    var keyWord: String?=null
    var majorId: String?=null
    var qualified: Int?=null
    var relevancePlace: String?=null
    var startDate: String?=null
    var type: Int=0
    var universityId: Int?=null
}
