/*
 * Extends the ZXing scanner view so that any Exception thrown while a touch event is dispatched is
 * logged and swallowed instead of propagating to the caller.
 */
package com.norroza.online.edu.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import cn.bingoogolapple.qrcode.zxing.ZXingView
import unnamed.LogUtil

/**
 * 忽略扫码预览触摸事件中抛出的异常
 */
class SafeZXingView : ZXingView {

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        return try {
            super.dispatchTouchEvent(event)
        } catch (e: Exception) {
            LogUtil.error("SafeZXingView", "忽略扫码预览触摸异常: ${e.message}")
            // Returning false reports the event as not handled.
            false
        }
    }
}
