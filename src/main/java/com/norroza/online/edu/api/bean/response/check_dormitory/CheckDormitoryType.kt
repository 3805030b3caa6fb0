package com.norroza.online.edu.api.bean.response.check_dormitory

/**
 * @Description: 查寝类型
 */
data class CheckDormitoryType(
    var createTime: String = "",
    var deletable: Boolean = false,
    var isSelected: Boolean = false,
    var isChoice: Boolean = true,
    var id: Int = 0,
    var patrolNum: Int = 0,
    var typeName: String = "") {
}
