package com.pro.mmkt.jpush.utils

/**
 * Only appId and appKey are passed on by MiPushUtils.register.
 */
class MiPushInfo {
    //小米推送的 applicationId
    val appId = "YOUR_MIPUSH_APP_ID"

    //小米推送的 appkey
    val appKey = "YOUR_MIPUSH_APP_KEY"

    val tag = "YCYqnWpnDoJ/VZfANDsgvQ=="
}
