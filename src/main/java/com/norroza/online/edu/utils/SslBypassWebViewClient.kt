/*
 * A WebView client that refuses pages whose certificate fails validation. All other callbacks keep
 * the WebViewClient defaults, since only this one is overridden.
 */
package com.norroza.online.edu.utils

import android.net.http.SslError
import android.webkit.SslErrorHandler
import android.webkit.WebView
import android.webkit.WebViewClient

class SslBypassWebViewClient internal constructor() : WebViewClient() {
    override fun onReceivedSslError(
        view: WebView?,
        handler: SslErrorHandler?,
        error: SslError?
    ) {
        // Pages with an invalid certificate are not loaded
        handler?.cancel()
    }
}
