package com.norroza.online.edu.base

import android.view.View

/**
 * Click listener that drops taps coming within MIN_CLICK_DELAY_TIME of the last accepted one.
 */
abstract class CustomClickListener : View.OnClickListener {
    private var lastClickTime = 0L

    override fun onClick(v: View) {
        val now = System.currentTimeMillis()
        if (now - lastClickTime >= MIN_CLICK_DELAY_TIME) {
            lastClickTime = now
            onNoDoubleClick(v)
        }
    }

    abstract fun onNoDoubleClick(v: View)

    companion object {
        private const val MIN_CLICK_DELAY_TIME = 800L
    }
}
