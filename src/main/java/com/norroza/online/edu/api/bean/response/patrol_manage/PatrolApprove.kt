/*
 * Holds one patrol approval record as an immutable value of twenty required, non-null properties:
 * ids, names, timestamps and state codes.
 */
package com.norroza.online.edu.api.bean.response.patrol_manage

/**
 * As a data class, equality, hashing, toString and copy cover every property, and none has a
 * default.
 */
data class PatrolApprove(
	val areaId: Int,
	val areaName: String,
	val avatar: String,
	val campusId: Int,
	val campusName: String,
	val classroomId: Int,
	val classroomName: String,
	val createTime: Long,
	val createUser: Long,
	val createUserName: String,
	val dormitoryId: Int,
	val dormitoryName: String,
	val dutyUserId: Long,
	val dutyUserName: String,
	val examineState: Int,
	val examineTime: Long,
	val id: Long,
	val isQualified: Int,
	val patrolDate: Long,
	val universityId: Int
)
