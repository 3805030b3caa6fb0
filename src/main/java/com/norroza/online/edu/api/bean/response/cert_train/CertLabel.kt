/*
 * A mutable tree node whose childColumnList nests further CertLabel nodes; every field has a
 * default, so an empty instance can be built.
 */
package com.norroza.online.edu.api.bean.response.cert_train

import java.util.ArrayList

data class CertLabel(
    var childColumnList: ArrayList<CertLabel> = arrayListOf(),
    var id: Int = 0,
    var level: Int = 0,
    var name: String = "",
    var parentId: Int = 0,
    var sequence: Int = 0,
    var status: Int = 0,
    var type: String = "",
    var isSelected: Boolean = false
)
