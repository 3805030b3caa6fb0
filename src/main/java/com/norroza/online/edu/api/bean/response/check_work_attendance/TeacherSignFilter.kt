package com.norroza.online.edu.api.bean.response.check_work_attendance

/**
 *@describe : 教师考勤-筛选
 */

data class TeacherSignFilter(
    //id
    var id: Int = 0,
    //名称
    var name: String = "",
    var tag: String = "",
    var isSelect: Boolean = false,
    //下级
    var sub: List<TeacherSignFilter> = arrayListOf(),
    var type: Int = 0
)
