/*
 * Holds one feedback entry as a mutable data class whose every field has a default, so it can be
 * built with no arguments.
 */
package com.norroza.online.edu.api.bean.response.evaluation_teach

/**
 * Only appraiseContent is nullable; each Any field defaults to a fresh Any(), which compares by
 * identity, so two default-built instances are never equal.
 */
data class TFeedbackList(    var appraiseContent: String?="",
                              var appraiseStatus: Int=0,
                              var createTime: Long=0,
                              var createUser: Any = Any(),
                              var id: Int=0,
                              var status: Any = Any(),
                              var studentAppraiseRelationId: Int=0,
                              var studentStatusInformation: Any = Any(),
                              var updateTime: Long=0,
                              var updateUser: Any = Any(),
                              var userId: Int=0,
                              var userName: String="")
