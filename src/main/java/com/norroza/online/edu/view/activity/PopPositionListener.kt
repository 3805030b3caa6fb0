/*
 * Position callback that does nothing with the reported position.
 */
package com.norroza.online.edu.view.activity

import com.norroza.online.edu.utils.PopWindowUtil

/**
 * pop位置回调，不做处理
 */
class PopPositionListener : PopWindowUtil.PositionListener {
    override fun onResult(pos: Int) {
    }
}
