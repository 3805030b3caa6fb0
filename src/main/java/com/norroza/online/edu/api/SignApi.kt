/*
 * Sign endpoint URLs, each fixed from Api().HOST at object initialization.
 */
package com.norroza.online.edu.api

object SignApi {
    val GET_SIGN_TYPE = Api().HOST + "sign-type/getSignTypeByClassId"

    val GET_REFRESH_TIME = Api().HOST + "sign/refresh-time"

}
