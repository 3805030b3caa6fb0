/*
 * Handles item clicks from QuesImgAdapter by ignoring them, so taps on those images do nothing.
 */
package com.norroza.online.edu.widget

import com.norroza.online.edu.api.bean.response.work.QuesFile
import com.norroza.online.edu.common.adapter.work.QuesImgAdapter

/**
 * 图片点击事件处理器，点击时不做处理。
 */
class QuesImgItemClickListener : QuesImgAdapter.OnImgItemClickListener {
    override fun onItemClicked(pos: Int, data: QuesFile) {

    }
}
