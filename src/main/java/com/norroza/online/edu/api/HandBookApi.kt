/*
 * Provides the URLs for choosing a school, loading the student handbook and fetching an ID card,
 * all on Api().HOST.
 */
package com.norroza.online.edu.api

object HandBookApi {
    val GET_SCHOOLS = Api().HOST + "studentHandBook/chooseUniversity"

    val GET_HAND_BOOK = Api().HOST + "studentHandBook/findStudentHandBook"

    val GET_ID_CARD = Api().HOST + "user/routing/instructor-report/award/getIdCard"
}
