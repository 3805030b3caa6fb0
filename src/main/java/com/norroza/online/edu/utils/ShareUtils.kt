/*
 * Sends share requests to QQ, Qzone and WeChat. The constructor creates one Tencent instance, and
 * both QQ paths reuse it. doQQShare fills the caller's Bundle with fixed fields and passes it to
 * the QQ SDK together with the caller's listener. shareToWeChat reads url, title and desc from the
 * Bundle, builds a webpage message with the app icon as its thumbnail, and sends it through the
 * application's WeChat API.
 */
package com.norroza.online.edu.utils

import android.content.Context
import android.graphics.BitmapFactory
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.norroza.online.edu.R
import com.norroza.online.edu.base.MyApplication
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject

import unnamed.MiscUtils
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent

/**
 * description: 分享功能封装类
 * 分享成功，通过回调方式
 * 支持功能：微信分享，QQ分享，QQ空间分享
 */
class ShareUtils(context: Context) {

    private val APP_ID = "YOUR_QQ_APP_ID"
    private val APP_AUTHORITIES = "com.tencent.sample.fileprovider"
    private val WX_OPEN_ID = ""
    /**
     * Nullable; both QQ share calls are skipped silently while it holds null.
     */
    private var mTencent: Tencent?

    init {
        mTencent = Tencent.createInstance(APP_ID, context, APP_AUTHORITIES)
    }

    /**
     * QQ分享，包括好友和空间
     */
    fun doQQShare(activity: AppCompatActivity, qqShareListener: IUiListener, bundle: Bundle, type: ShareType) {
        // Only QZONE goes to Qzone; every other type, including both WeChat types, takes the QQ
        // branch.
        if (type == ShareType.QZONE) {
            /*qz分享*/bundle.putInt("req_type", 0)
            bundle.putString("targetUrl", "http://connect.qq.com/")
            bundle.putString("title", "我在测试")
            bundle.putString("imageUrl", "http://img3.cache.netease.com/photo/0005/2013-03-07/8PBKS8G400BV0005.jpg")
            bundle.putString("summary", "测试")
            bundle.putString("appName", activity.getString(R.string.app_name))
            mTencent?.shareToQzone(activity, bundle, qqShareListener)
        } else {
            /*qq分享*/bundle.putString("targetUrl", "http://connect.qq.com/")
            bundle.putString("title", "我在测试")
            bundle.putString("imageUrl", "http://img3.cache.netease.com/photo/0005/2013-03-07/8PBKS8G400BV0005.jpg")
            bundle.putString("summary", "测试")
            bundle.putString("appName", activity.getString(R.string.app_name))
            mTencent?.shareToQQ(activity, bundle, qqShareListener)
        }

    }


    /**
     * 微信分享，包括好友和朋友圈
     */
    fun shareToWeChat(context: Context, bundle: Bundle, type: ShareType) {
        val wxWebPage = WXWebpageObject()
        // Missing keys read as empty strings. doQQShare writes neither url nor desc, so a Bundle
        // filled for QQ gives an empty url and description here.
        wxWebPage.webpageUrl = bundle.getString("url", "")
        val msg = WXMediaMessage(wxWebPage)
        msg.title = bundle.getString("title", "")
        msg.description = bundle.getString("desc", "")
        val thumb = BitmapFactory.decodeResource(context.resources, R.mipmap.app_icon)
        msg.thumbData = MiscUtils.bitmapToBytes(thumb, true)
        val req = SendMessageToWX.Req()
        // The transaction id is the current time in milliseconds, so two requests made in the same
        // millisecond share it.
        req.transaction = System.currentTimeMillis().toString()
        req.message = msg
        // Only TYPE_FRIENDS posts to the timeline; TYPE_FRIEND and every other value go to a chat
        // session.
        req.scene = if (type == ShareType.TYPE_FRIENDS) SendMessageToWX.Req.WXSceneTimeline else SendMessageToWX.Req.WXSceneSession
        // If the application instance or its wxApi is null, the request is dropped without any
        // error.
        MyApplication.getInstance()?.wxApi?.sendReq(req)
    }

    enum class ShareType {
        TYPE_FRIEND, TYPE_FRIENDS, QQ, QZONE
    }

}
