/*
 * A single shared object used as a click listener that ignores every click.
 */
package com.norroza.online.edu.utils

import android.view.View

/**
 * 无操作点击监听器
 */
object NoOpClickListener : View.OnClickListener {
    override fun onClick(view: View?) {

    }
}
