/*
 * Shares most fields with AbarbeitungObj but has no pic or time fields. Status, resultPic and
 * phone are nullable, assignable body properties here.
 */
package com.norroza.online.edu.api.bean.response.patrol_manage

data class AddAbarbeitung(
        val id:Long,
        val examineState:Int,
        val type:Int,
        val universityId:String,
        val universityName:String,
        val campusId:Int,
        val campusName:String?,
        val checkItemId:Int,
        val name:String?,
        val instructorId:Long,
        val instructorName:String
){
    /**
     * These default to null and sit outside the generated equals, hashCode, toString and copy, so
     * two instances that differ only here compare equal.
     */
    var status:Int?=null
    var reason:String?=null
    var resultPic:String?=null
    var buildingName:String?=null
    var phone:String?=null
    var number:String?=null
    var examineUser:Long?=null
}
