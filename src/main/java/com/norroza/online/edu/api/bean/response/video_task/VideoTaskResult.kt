/*
 * Holds one video task record as mutable properties, including lists and single nested objects of
 * the listed DTO types.
 */
package com.norroza.online.edu.api.bean.response.video_task

/**
 * Every property has a default, so VideoTaskResult() needs no arguments: numbers start at 0,
 * strings and lists empty, and each nested object comes from its no-argument constructor; equality
 * and copy cover all properties.
 */
data class VideoTaskResult(
	var auditStatus: Int = 0,
	var card: String = "",
	var createTime: String = "",
	var endTime: String = "",
	var examineTime: String = "",
	var id: Int = 0,
	var level: Int = 0,
	var levelName: String = "",
	var longTerm: Int = 0,
	var phone: String = "",
	var publishTime: String = "",
	var requirement: String = "",
	var sex: Int = 0,
	var studentInfoDTOList: List<StudentInfoDTO> = listOf(),
	var taskId: Int = 0,
	var taskScriptId: Int = 0,
	var taskTheme: String = "",
	var taskTypeId: Int = 0,
	var taskTypeName: String = "",
	var teacherInfoDTO: TeacherInfoDTO = TeacherInfoDTO(),
	var universityId: Int = 0,
	var userId: Int = 0,
	var type: Int = 0,
	var userName: String = "",
	var videoIntroduce: String = "",
	var videoUrl: String = "",
	var vtExamineSituationDTOList: List<VtExamineSituationDTO> = listOf(),
	var vtScriptDTO: VtScriptDTO = VtScriptDTO()
)
