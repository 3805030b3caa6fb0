/*
 * Paging and filters for a school patrol query, starting at page 1 of 10 with type 1.
 */
package com.norroza.online.edu.api.bean.request.patrol

class ReqSchoolPatrol {
    var pageNum: Int =1
    var pageSize: Int=10
    /**
     * Defaults to 1, unlike ReqApprovePatrol's 0.
     */
    var type: Int=1
    var campusId: String?=null
    var endDate: String?=null
    var examineState: String?=null
    var facultyId: String?=null
    var gradeId: String?=null
    var keyWord: String?=null
    var majorId: String?=null
    var qualified: Int?=null
    var relevancePlace: String?=null
    var startDate: String?=null
    var universityId: Int?=null
}
