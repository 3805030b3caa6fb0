/*
 * Holds one record of coordinates, location text, photo URL, state codes and audit fields as a
 * mutable data class with a default for every property.
 */
package com.norroza.online.edu.api.bean.response.check_work_attendance

/**
 * Unlike LastDto, photoUrl here is nullable, so readers must check for null as well as the
 * empty-string default.
 */
data class FirstDto(
    var createTime: String="",
    var createUser: Long=0,
    var id: Long=0,
    var latitude: Double=0.0,
    var location: String="",
    var longitude: Double=0.0,
    var photoUrl: String?="",
    var signTeacherId: Long=0,
    var state: Int=0,
    var status: Int=0,
    var type: Int=0,
    var applyState: String="",
    var updateTime: Long=0,
    var updateUser: Long=0
)
