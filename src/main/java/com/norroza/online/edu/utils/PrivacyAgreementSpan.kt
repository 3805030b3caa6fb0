package com.norroza.online.edu.utils

import android.text.style.ClickableSpan
import android.view.View
import android.webkit.WebView

class PrivacyAgreementSpan internal constructor(
    private val web: WebView,
    private val url: String
) :  ClickableSpan(){
    /**
     * Tapping loads url into the given WebView, replacing whatever page it showed.
     */
    override fun onClick(widget: View) {
        web.loadUrl(url)
    }
}
