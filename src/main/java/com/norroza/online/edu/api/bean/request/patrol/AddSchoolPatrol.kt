/*
 * Holds one school patrol record to send; ids stay null until set.
 */
package com.norroza.online.edu.api.bean.request.patrol

class AddSchoolPatrol {
    var areaId: Int?=null
    var campusId: Long?=null
    var classroomId: Int?=null
    var dormitoryId: Int?=null
    var dutyUserId: Long?=null
    var id: Long?=null
    var info: String ="" // 巡检信息
    /**
     * Zero until assigned, unlike the nullable ids above.
     */
    var patrolDate: Long=0 // 巡查日期
    var pictures: String ="" // 巡查图片
    var qualified: Int=0 // 是否合格
    var type: Int =0  // 巡查类型
    var universityId: Int?=null //学校id
}
