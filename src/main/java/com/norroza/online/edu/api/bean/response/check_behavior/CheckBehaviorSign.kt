/*
 * Holds one sign record as an immutable data class with a nested Info of four counts. Fields typed
 * Any need casting before use, and only the two photo URLs may be null.
 */
package com.norroza.online.edu.api.bean.response.check_behavior

data class CheckBehaviorSign(
        val checkBatchId: Long,
        val checkDuration: Long,
        val checkType: Any,
        val checkUserId: Any,
        val createTime: Any,
        val endLocation: Any,
        val endPhotoUrl: String?,
        val info: Info,
        val isTimeOut: Int,
        val latitude: Any,
        val location: String,
        val longitude: Any,
        val signEndTime: Long,
        val signPhotoUrl: String?,
        val signStartTime: Long,
        val universityId: Any
)
