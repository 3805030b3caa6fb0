/*
 * Holds one discipline record. Every constructor argument is required, and state is the only var,
 * so it alone can change after construction.
 */
package com.norroza.online.edu.api.bean.response.morality_discipline

data class ClassDiscipline (val course:String,val createTime:String,val createUser:Long,val descr:String,
                            val handlerName:String,val handlerTime:String,val handlingOpinions:String,
                            val id:Long,val reportClassesId:Int,val reportName:String,var state:Int,val studentName:String,
                            val type:Int,val userId:Long)
