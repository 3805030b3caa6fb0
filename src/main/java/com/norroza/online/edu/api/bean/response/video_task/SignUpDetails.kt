/*
 * Holds one sign-up's details in a data class whose every field has a default, so it can be built
 * with no arguments.
 */
package com.norroza.online.edu.api.bean.response.video_task

/**
 * Lists default to empty and teacherInfoDTO to a new instance, so none of them starts out null.
 */
data class SignUpDetails(
    var id : Int = 0,
    var isAdopt : Int = 0,//是否采纳
    var level: Int = 0,
    var owedState : Int = 0,
    var reason : String = "",
    var reviewerId : Int = 0,
    var reviewerName : String = "",
    var advise : String = "",
    var auditTime : String = "",
    var parentId : Int = 0,
    var phone : String = "",
    var studentInfoDTOList : List<StudentInfoDTO> = listOf(),
    var teacherInfoDTO : TeacherInfoDTO = TeacherInfoDTO() ,
    var type : Int = 0,
    var universityId : Int = 0,
    var universityName : String = "",
    var userId : Int = 0,
    var userName : String = "",
    var videoIntroduce : String = "",
    var videoUrl : String = "",
    var vtSignUpDetailDTOList : List<VtSignUpDetailDTO> = listOf()
)
