/*
 * Holds a student's avatar, id and name, each defaulting to empty or zero.
 */
package com.norroza.online.edu.api.bean.response.random

data class Student(
    var avatar: String = "",
    var id: Long = 0,
    var name: String = ""
)
