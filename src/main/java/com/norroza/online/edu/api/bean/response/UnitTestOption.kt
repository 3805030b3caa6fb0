/*
 * Holds one test option: its key, value text and id.
 */
package com.norroza.online.edu.api.bean.response

/**
 * Backticks let a property be named val, a Kotlin keyword.
 */
data class UnitTestOption(
    val key: String,
    val `val`: String,
    var id:Int
)
