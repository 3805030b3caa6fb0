/*
 * Carries one response item as a Kotlin data class. Constructor fields are fixed when the object
 * is created, and four nullable extras can be assigned afterwards.
 */
package com.norroza.online.edu.api.bean.response.patrol_manage

data class AbarbeitungObj(
        val campusId:Int,
        val campusName:String?,
        val checkItemId:Int,
        val examineState:Int,
        val id:Long,
        val name:String?,
        val phone:String,
        val pic:String?,
        val rectificationTime:Long,
        val resultPic:String,
        val status:Int,
        val submitTime:Long,
        val type:Int,
        val universityId:String,
        val universityName:String,
        val instructorId:Long,
        val instructorName:String
){
    /**
     * These are declared in the body, so equals, hashCode, toString and copy ignore them, and copy
     * resets them to null.
     */
    var reason:String?=null
    var number:String?=null
    var buildingName:String?=null
    var examineUser:Long?=null
}
