/*
 * Holds a resource's display fields, shelf status and rejection details; every field defaults to
 * empty or zero.
 */
package com.norroza.online.edu.api.bean.response.source_disk

data class PrivateSource(var educationalLevelStr:String = "",var frontCover:String = "",var id:Int = 0,var name:String = "",var shelfStatus:Int= 0,var subjectCategoryStr:String ="",var rejectTime:Long=0L,var rejectReason:String = "")
