/*
 * Pairs a sign-up flag, default false, with a list, default empty.
 */
package com.norroza.online.edu.api.bean.response.video_task

data class SignUpStatus(

    var signUpState: Boolean = false,
    var vtUniversitySignUpSates: ArrayList<VtUniversitySignUpSate> = arrayListOf()
)
