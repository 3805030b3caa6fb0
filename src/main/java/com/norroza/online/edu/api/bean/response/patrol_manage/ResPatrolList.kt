/*
 * Holds a total count and a list of entries, each of which may nest a user record; the list starts
 * empty rather than null, so it can be iterated without a check.
 */
package com.norroza.online.edu.api.bean.response.patrol_manage

class ResPatrolList {

    var total: Int = 0
    var list: ArrayList<ListBean> = ArrayList()

    class ListBean {

        var attachments: String? = null
        var createTime: Long? = null
        var createUser: Int = 0
        var detail: String? = null
        var id: Int = 0
        var patrolDatetime: Long? = null
        var patrolSite: String? = null
        var patrolType: Int = 0
        var patrolUserDTO: PatrolUserDTOBean? = null
        var status: Int = 0
        var universityId: Int = 0
        var universityName: String? = null
        // Unlike createTime, which is a nullable Long, this time is kept as a String.
        var updateTime: String? = null
        var updateUser: Int = 0
        // Defaults to -1 rather than 0, so an unset value stays distinct from 0.
        var patrolResult: Int = -1

        class PatrolUserDTOBean {

            var avatar: String? = null
            var card: String? = null
            var id: Int = 0
            var name: String? = null
            var phone: String? = null
            var sex: Int = 0
        }
    }
}
