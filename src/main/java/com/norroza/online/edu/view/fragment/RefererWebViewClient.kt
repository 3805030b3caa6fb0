/*
 * Attaches a Referer header holding the target's host name to WebView loads, and stops pages that
 * raise SSL errors. For main-frame navigations, shouldOverrideUrlLoading takes over the load and
 * reloads the URL itself with the header. WebFragment installs it as its WebView's client.
 */
package com.norroza.online.edu.view.fragment

import android.net.http.SslError
import android.webkit.SslErrorHandler
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import com.norroza.online.edu.api.Api

/**
 * @desciption 创建 WebViewClient，并重写 WebViewClient，在请求时添加 referer
 */
internal class RefererWebViewClient : WebViewClient() {
    /**
     * Every SSL error cancels the load, so a page with a bad certificate is never shown.
     */
    override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
        handler?.cancel()
    }

    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        val extraHeaders = HashMap<String, String>()
        val host = request.url?.host ?: Api().gethost()
        extraHeaders["Referer"] = host
        // A page's own navigation is loaded again with the header; request.requestHeaders is a copy
        // and sends nothing. Other frames keep the default.
        if (request.isForMainFrame) {
            view.loadUrl(request.url.toString(), extraHeaders)
            return true
        }
        return super.shouldOverrideUrlLoading(view, request)
    }

    override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? {
        val extraHeaders = HashMap<String, String>()
        val host = request?.url?.host ?: Api().gethost()
        extraHeaders["Referer"] = host
        request?.requestHeaders?.putAll(extraHeaders)
        return super.shouldInterceptRequest(view, request)
    }
}
