package com.norroza.online.edu.api.bean.request.ques_bank

//content	不能为空	字符串
//handleUserId	不能为空	数值
//picture	能为空	字符串
//questionId	不能为空	数值	题目ID
//universityId	不能为空	数值	高校ID

data class CommitCorrect(
    val content: String,
    val handleUserId:Long,
    val picture:String,
    val questionId:Long,
    val universityId:Int,
)
