/*
 * Holds one subject category as mutable fields with defaults, so an instance can be built without
 * arguments and filled in later.
 */
package com.norroza.online.edu.api.bean.response.source_disk

data class SubjectCategory(
    var createUser: Int = 0,
    var deletable: Boolean = false,
    var educationalLevelId: Int = 0,
    var isSelected: Boolean = false,
    var educationalLevelName: String = "",
    var id: Int = 0,
    var name: String = "",
    var overt: Int = 0,
    var source: Int = 0
)
