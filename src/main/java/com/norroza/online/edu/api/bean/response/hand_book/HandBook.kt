/*
 * Immutable student handbook record whose fifteen constructor properties drive the generated
 * equals, hashCode, copy and toString.
 */
package com.norroza.online.edu.api.bean.response.hand_book

/**
 * Every property is non-nullable and has no default, so each must be supplied at construction.
 */
data class HandBook(
            val createTime: String,
    val createUser: Int,
    val fileLength: Long,
    val studentHandbookMd5: String,
    val frontCover: String,
    val id: Int,
    val importType: Int,
    val issue: Int,
    val status: Int,
    val studentHandbookUrl: String,
    val synopsis: String,
    val title: String,
    val universityId: Int,
    val updateTime: String,
    val updateUser: Int
)
