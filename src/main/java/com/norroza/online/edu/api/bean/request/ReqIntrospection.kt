/*
 * Immutable data class, so equals, hashCode, copy and toString are generated for it; every
 * property may be null.
 */
package com.norroza.online.edu.api.bean.request

data class ReqIntrospection(
        /**
         * 审核反馈
         */
        val review: String?,
        /**
         * 用户id
         */
        val userId: Long?,
        /**
         * 作业id
         */
        val workId: Long?
)
