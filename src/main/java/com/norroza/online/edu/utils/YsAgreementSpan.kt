package com.norroza.online.edu.utils

import android.text.style.ClickableSpan
import android.view.View
import android.webkit.WebView

class YsAgreementSpan internal constructor(
    private val web: WebView,
    private val ys: String
) :  ClickableSpan(){
    /**
     * Tapping loads ys into the given WebView, replacing whatever page it showed.
     */
    override fun onClick(widget: View) {
        web.loadUrl(ys)
    }
}
