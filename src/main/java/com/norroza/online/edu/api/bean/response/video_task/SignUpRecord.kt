/*
 * Holds one sign-up record's audit result, and every field defaults so it can be built with no
 * arguments.
 */
package com.norroza.online.edu.api.bean.response.video_task

data class SignUpRecord(
    var auditTime : String = "" ,   //审核时间
    var id : Int = 0,               //签约记录id
    var level : Int = 0,            //审核等级
    var reason : String = "",       //审核原因
)
