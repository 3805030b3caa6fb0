/*
 * Does nothing when tapped. Because it is an object, one instance serves every view it is attached
 * to.
 */
package com.norroza.online.edu.utils

import android.view.View

internal object ApproveInputNoopListener : View.OnClickListener {
    override fun onClick(v: View?) { }
}
