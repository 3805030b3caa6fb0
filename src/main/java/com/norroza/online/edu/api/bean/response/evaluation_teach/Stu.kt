package com.norroza.online.edu.api.bean.response.evaluation_teach

/**
 * Every field has a default, so Stu() builds; projectJson alone may be null, so read it
 * null-safely.
 */
data class Stu(
    var appraiseStatus: Int = 0,// 评价状态
    var createTime: Long = 0L,// 创建时间
    var updateTime: Long = 0L,// 更新时间
    var createUser: Int = 0,// 创建用户id
    var id: Int = 0,// 记录id
    var status: Int = 0,// 状态
    var studentAppraiseRelationId: Long = 0L,// 学生评价关联关系id
    var userId: Int = 0,// 用户id
    var projectJson: String? = "",// 项目json
    var userName: String = ""// 用户名称
)
