/*
 * Clicking hides and blanks the cancel label and sets the confirm label to the restore string
 * resource.
 */
package com.norroza.online.edu.view.activity.source_disk

import android.view.View
import android.widget.TextView

import com.norroza.online.edu.R

import unnamed.txtRes

internal class ResetVersionClickListener(
        private val tvCancel: TextView,
        private val tvConfirm: TextView) : View.OnClickListener{

    override fun onClick(view: View?) {
        tvCancel.visibility = View.INVISIBLE
        tvCancel.text = ""
        tvConfirm.txtRes(R.string.恢复)
    }
}
