/*
 * Mutable response record for one level, holding its nested SubjectCategory list and a selection
 * flag.
 */
package com.norroza.online.edu.api.bean.response.source_disk

data class EduLevel(
    var createUser: Int = 0,
    var deletable: Boolean = false,
    var isSelected: Boolean = false,
    var id: Int = 0,
    var name: String = "",
    var overt: Int = 0,
    var source: Int = 0,
    var subjectCategoryList: ArrayList<SubjectCategory> = ArrayList()
)
