/*
 * A position listener whose result callback ignores every position it gets.
 */
package com.norroza.online.edu.view.activity.work

import com.norroza.online.edu.utils.PopWindowUtil

class EmptyPositionListener:PopWindowUtil.PositionListener {
    override fun onResult(pos: Int) {
        //空
    }

}
