/*
 * Provides the image captcha and SMS code URLs. Because this is a class rather than an object,
 * each new instance reads Api().HOST again.
 */
package com.norroza.online.edu.api

class ImageCodeApi {
    val GET_IMG_CODE = Api().HOST + "captcha/get"

    val CHECK_IMG_CODE = Api().HOST + "captcha/check"

    val CHECK_IMG_AGAIN = Api().HOST + "captcha/verify"

    val SEND_PHONE_CODE = Api().HOST + "smsCaptcha/sendSms"

    val CHECK_PHONE_CODE = Api().HOST + "smsCaptcha/compare"
}
