/*
 * Holds the server endpoint URLs for leaving school, staying at school and holiday leave
 * management, each built by appending a path to the HOST of a newly constructed Api. Because
 * LeaveSchoolApi is a class rather than an object, every instance evaluates all of these strings
 * again when it is constructed. The paths fall into three groups: schoolLeaveBackApp for the first
 * five, school-Leave for holiday and class queries, and school-back for records, remarks, status
 * changes, export and back-to-school notices.
 */
package com.norroza.online.edu.api

class LeaveSchoolApi {
    val GET_HOLIDAY_LIST: String = Api().HOST + "schoolLeaveBackApp/getFillRecord"
    val GET_LEAVE_SCHOOL_RECORD: String = Api().HOST + "schoolLeaveBackApp/getSchoolLeaveInfo"
    val POST_LEAVE_SCHOOL: String = Api().HOST + "schoolLeaveBackApp/leaveSchool"
    val POST_STAY_SCHOOL: String = Api().HOST + "schoolLeaveBackApp/detention"
    val GET_LEAVE_SCHOOL_BY_ID: String = Api().HOST + "schoolLeaveBackApp/getByInfoLeaveId"

    ///请假管理接口
    //创建假期
    val CREATE_HOLIDAY: String = Api().HOST + "school-Leave/insert-name"

    //假期列表接口
    val GET_HOLIDAY_LIST_T: String = Api().HOST + "school-Leave/select-name-time"

    //发布学院假期接口
    val PUBLISH_HOLIDAY: String = Api().HOST + "school-Leave/update-release"

    //班级列表
    val GET_CLASS_LIST: String = Api().HOST + "school-Leave/select-classByInstructor"

    //发布过(没发布)
    val GET_LEAVE_CLASS_LIST: String = Api().HOST + "school-Leave/select-ReleaseclassByInstructor"

    //人数
    val GET_LEAVE_CLASS_INFO: String = Api().HOST + "school-Leave/select-personCountALL"

    //假期记录列表
    val GET_HOLIDAY_LEAVE_RECORD: String = Api().HOST + "school-back/select-sate-classId"
    /**
     * Shares the school-back prefix with the leave record query above; only the final path segment
     * differs.
     */
    val GET_HOLIDAY_STAY_RECORD: String = Api().HOST + "school-back/selectStudent-sate-classId"

    //填写备注
    val UPDATE_LEAVE_REMARK: String = Api().HOST + "school-back/update-remake-studentId"

    //状态修改
    val UPDATE_LEAVE_STATES: String = Api().HOST + "school-back/update-list"

    //删除记录
    val DEL_LEAVE_RECORD: String = Api().HOST + "school-back/delete-schoolLeaveId"

    //导出休假记录
    val EXPORT_LEAVE_RECORD: String = Api().HOST + "school-back/leave-detail-export"


    //返校通知发送
    val SEND_BACK_NOTICE: String = Api().HOST + "school-back/studentReturnConfirmationSend"

    //更改返校状态
    val UPDATE_BACK_STATUS: String = Api().HOST + "school-back/updateStudentReturnConfirmationState"

}
