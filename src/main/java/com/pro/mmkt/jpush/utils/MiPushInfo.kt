package com.pro.mmkt.jpush.utils

/**
 * Only apP_ID and apP_KEY are passed on by MiPushUtils.register.
 */
class MiPushInfo {
    //小米推送的 applicationId
    val apP_ID = "YOUR_MIPUSH_APP_ID"

    //小米推送的 appkey
    val apP_KEY = "YOUR_MIPUSH_APP_KEY"

    val tag = "YCYqnWpnDoJ/VZfANDsgvQ=="
}
