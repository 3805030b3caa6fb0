/*
 * Immutable record of one appraisal entry: creator, remark, review state, score, teachAppraiseId
 * and createTime as a Long.
 */
package com.norroza.online.edu.api.bean.response.supervisor_evalution

/**
 * All seven fields sit in the constructor, so equals, hashCode and copy cover every one.
 */
data class AppraiseRecordDTO(val createTime : Long,
                             val createUser : Int ,
                             val remark : String,
                             val reviewState : Int ,
                             val score : Double ,
                             val teachAppraiseId : Int ,
                             val userNmae : String
                  )
