package com.norroza.online.edu.api.bean.request.president_ques

/**
 * 校长信箱问题附件
 */
data class IssuesFileReq(
    var filePath: String = "",
    var fileType: Int = 0,
    var fileName: String = ""
)
