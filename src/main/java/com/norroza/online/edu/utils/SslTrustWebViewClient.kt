/*
 * A web view client whose SSL error callback only calls the base WebViewClient, which by default
 * cancels loading the page.
 */
package com.norroza.online.edu.utils

import android.net.http.SslError
import android.webkit.SslErrorHandler
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * 遇到服务器证书错误时交由系统默认处理的WebViewClient
 */
class SslTrustWebViewClient : WebViewClient() {
    override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
        super.onReceivedSslError(view, handler, error)
    }
}
