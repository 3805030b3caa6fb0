/*
 * Holds one live room's details. Each property is mutable and defaults to empty or zero, so a
 * no-argument constructor exists.
 */
package com.norroza.online.edu.api.bean.response.live

data class LiveRooms(var chatRoomCode:String = "",var duration:Long=0,var endTime:Long=0,
                     var liveCourseId:String="",var liveRoomCode:String ="",var liveState:Int=0,
                     var liveTitle:String = "",var roomType:Int=0,var startTime:Long=0
                     ,var userId:Long=0,var userName:String = "")
