/*
 * Area response bean with campus and university identifiers.
 */
package com.norroza.online.edu.api.bean.response.images_manage

data class AbarbeitungArea(
    val campusId: Long,
    val campusName: String,
    val id: Long,
    val name: String,
    val universityId: Int,
    val universityName: String
) {
    /**
     * Body property, so equals, hashCode and copy ignore it.
     */
    var isSelected = false
}
