package com.norroza.online.edu.utils

import android.text.style.ClickableSpan
import android.view.View
import android.webkit.WebView

class RegAgreementSpan internal constructor(
    private val web: WebView,
    private val url: String
) :  ClickableSpan(){
    /**
     * Tapping the span loads url into the given WebView, replacing its current page.
     */
    override fun onClick(widget: View) {
        web.loadUrl(url)
    }
}
