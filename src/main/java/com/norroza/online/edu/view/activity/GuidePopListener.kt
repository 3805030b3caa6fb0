/*
 * Supplies a guide popup position callback that ignores every reported position.
 */
package com.norroza.online.edu.view.activity

import com.norroza.online.edu.utils.PopWindowUtil

internal class GuidePopListener : PopWindowUtil.PositionListener {
    override fun onResult(pos: Int) {
    }


}
