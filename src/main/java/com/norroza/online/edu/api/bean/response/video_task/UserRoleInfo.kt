/*
 * Holds one user's role record from a video-task response: identity, university, student and
 * teacher details, video intro and sign-up details, all as mutable properties.
 */
package com.norroza.online.edu.api.bean.response.video_task

/**
 * Every parameter has a default, so UserRoleInfo() builds an empty record; only teacherInfoDTO can
 * be null, and both lists start empty.
 */
data class UserRoleInfo(
    var id: Int = 0,
    var isAdopt: Int = 0,
    var level: Int = 0,
    var owedState: Int = 0,
    var parentId: Int = 0,
    var phone: String = "",
    var studentInfoDTOList: List<StudentInfoDTO> = emptyList(),
    var teacherInfoDTO: TeacherInfoDTO? = null,
    var type: Int = 0,
    var universityId: Int = 0,
    var universityName: String = "",
    var userId: Int = 0,
    var userName: String = "",
    var videoIntroduce: String = "",
    var videoUrl: String = "",
    var vtSignUpDetailDTOList: List<VtSignUpDetailDTO> = emptyList()
)
