/*
 * Holds one library item's details; every property is read-only except isSelected, which defaults
 * to false.
 */
package com.norroza.online.edu.api.bean.response.online_library

data class LibraryList(
    val abstractInfo: String,
    val addDate: Long,
    val author: String,
    val categoryId: Int,
    val classId: String,
    val completeRead: Int,
    val createTime: Long,
    val createUser: Int,
    val downLoad: Boolean,
    val downLoads: Int,
    val hits: Int,
    val id: Long,
    val isbn: String,
    val issueDate: String,
    val library: Any,
    val mode: Any,
    val num: Int,
    val pages: Int,
    val pic: String?,
    val press: String,
    val ptime: Any,
    val readTotal: Int,
    val size: Any,
    val status: Int,
    val subjectId: Any,
    val title: String,
    val universityId: Int,
    val url: String,
    val vol: Any,
    var isSelected:Boolean = false
)
