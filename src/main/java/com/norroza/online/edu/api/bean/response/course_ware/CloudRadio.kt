/*
 * Holds one record in plain mutable fields, plus a nested list of resource-relation entries;
 * numeric fields start at 0 and the others at null, so readers must null-check them.
 */
package com.norroza.online.edu.api.bean.response.course_ware

class CloudRadio {

    var createUserId: Int = 0
    var createUserName: String? = null
    var dateEnd: String? = null
    var dateStart: String? = null
    var id: Int = 0
    var qrBookCourseName: String? = null
    var qrBookId: Int = 0
    var tcourseWareId: Int = 0
    var tcourseWareName: String? = null
    var version: String? = null
    var classIds: List<Int>? = null
    var tcourseWareResourceRelationIds: List<Int>? = null
    /**
     * Nothing here keeps this list in step with tcourseWareResourceRelationIds; each is set on its
     * own.
     */
    var tcourseWareResourceRelations: ArrayList<TcourseWareResourceRelationsBean>? = null

    class TcourseWareResourceRelationsBean {

        var createTime: String? = null
        var fileName: String? = null
        var fileSize = 0f
        var id: Int = 0
        var resource: String? = null
        var resourceId: Int = 0
        var tcourseWareId: Int = 0
        var type: Int = 0
    }
}
