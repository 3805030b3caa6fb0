/*
 * Handles the result of an audio-name input popup on a correction view. It either renames one
 * audio item or removes it.
 */
package com.norroza.online.edu.view.activity.work

import android.widget.PopupWindow
import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.work.QuesAudios
import com.norroza.online.edu.utils.PopWindowUtil
import com.norroza.online.edu.widget.CorrectView
import unnamed.ToastUtils

class AudioConfirmListener(private val view: CorrectView, private val audios: QuesAudios) : PopWindowUtil.InputResultListener {
    override fun onResult(pos: Int, content: String,popupWindow: PopupWindow) {
        // A position of -1 means removal. Any other position is a rename confirmed with the typed
        // content.
        if (pos != -1) {
            // A name that already exists shows a toast and returns early, so the popup stays open.
            if (view.checkExist(content)) {
                ToastUtils.showResToast(R.string.名称重复)
                return
            }
            view.modifyAudio(audios.sequence,content)
            popupWindow.dismiss()
        } else {
            // This branch does not dismiss the popup.
            view.removeAudio(audios)
        }
    }

}
