/*
 * Resets two text views. It hides the cancel view (INVISIBLE keeps its layout space), clears its
 * text, and sets the confirm text to R.string.恢复.
 */
package com.norroza.online.edu.view.activity.source_disk

import android.view.View
import android.widget.TextView
import com.norroza.online.edu.R
import unnamed.txtRes

class VersionResetClickListener(
    private val tvCancel: TextView,
    private val tvConfirm: TextView
) : View.OnClickListener {
    override fun onClick(v: View?) {
        tvCancel.visibility = View.INVISIBLE
        tvCancel.text = ""
        tvConfirm.txtRes(R.string.恢复)
    }
}
