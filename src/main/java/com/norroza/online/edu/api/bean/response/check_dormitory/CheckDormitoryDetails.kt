package com.norroza.online.edu.api.bean.response.check_dormitory

/**
 * Recursive: accessControlManagementDTOList holds more CheckDormitoryDetails, so one value can
 * form a tree of any depth, and the generated equals, hashCode and toString walk all of it. Only
 * reason is reassignable; only dutyUserName may be null.
 */
data class CheckDormitoryDetails(
	val accessControlManagementDTOList: List<CheckDormitoryDetails>, // 管控列表
	val accessControlTypeId: Int, // 门禁类型id
	val accessControlTypeName: String, // 门禁类型名称
	val createTime: Long, // 创建时间
	val createUser: Int, // 创建人id
	val createUserPhone: String, // 创建人电话号码
	val createUsername: String, // 创建人姓名
	val detail: String, // 详情
	val dormitoryId: Long, // 宿舍id
	val dormitoryName: String, // 宿舍名字
	val dormitoryNumber: Int, // 宿舍编号
	val feedbackStatus: Int, // 反馈状态
	val feedbackTime: Long, // 反馈时间
	val fileUrl: String, // 文件URL
	val handlerDetail: String, // 处理详情
	val handlerFile: String, // 处理文件url
	val handlerId: Long, // 处理人id
	val handlerName: String, // 处理人名字
	val handlerPhone: String, // 处理人电话
	val handlerTime: Long, // 处理时间
	val id: Long, // 主键门禁告警id
	val instructorName: String, // 辅导员名字
	val instructorPhone: String, // 辅导员电话
	val level: Int, // 告警级别
	val parentId: Long, // 父id
	val progress: Int,
	var reason: String,
	val studentName: String,
	val studentPhone: String,
	val dutyUserName: String?,
	val universityId: Int
)
