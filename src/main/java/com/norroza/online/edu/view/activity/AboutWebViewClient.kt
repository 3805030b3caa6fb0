package com.norroza.online.edu.view.activity

import android.net.http.SslError
import android.webkit.SslErrorHandler
import android.webkit.WebView
import android.webkit.WebViewClient

class AboutWebViewClient : WebViewClient() {
    // Pages with an invalid certificate are not loaded
    override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
        // With a null handler nothing is cancelled.
        handler?.cancel()
    }

}
