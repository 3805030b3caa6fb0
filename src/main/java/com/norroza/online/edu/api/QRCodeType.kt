/*
 * Classifies a scanned QR code string into a CodeType through an ordered chain of checks, with
 * BookCode as the fallback.
 */
package com.norroza.online.edu.api

import unnamed.AppConfig
import unnamed.PhoneValidator

class QRCodeType {

    enum class CodeType {
        SignInCode, //扫码签到
        BookCode, //教材Code
        VideoCode, //视频
        HomeWorkCode, //作业二维码
        WebCode,//url
        BookWareCode, //图书机器人
        ISBN, //ISBN号码
        TestAppletCode, //测试轻断点
        LoginCode, //扫码登录
        HELP, //帮助
        THROUGH_CODE //通行证
    }

    fun detectCodeType(code:String):CodeType = classifyCode(code)

    private fun classifyCode(code: String): CodeType {
        // Checked first, so a web URL that contains the applet path or that host is classified as
        // TestAppletCode instead of WebCode.
        if (code.contains("pages/index/index") || code.contains("www.eduapp.example/sds")) {
            return CodeType.TestAppletCode
        } else if (PhoneValidator.isWebUrl(code)) {
            return CodeType.WebCode
        } else if (code.contains(AppConfig.NATIVE_SIGN_CODE)) {
            return CodeType.SignInCode
        } else if (code.contains(AppConfig.NATIVE_LOGIN_CODE)) {
            return CodeType.LoginCode
        }else if (PhoneValidator.isIsbn(code)) {
            return CodeType.ISBN
        } else if (code.startsWith(AppConfig.ACCESS)) {
            return CodeType.THROUGH_CODE
        }else if (code.startsWith(AppConfig.OPERATION)) {
            return CodeType.HELP
        }
        // Reached by any code that no earlier check matched, so unrecognised strings are treated
        // as book codes.
        return CodeType.BookCode
    }
}
