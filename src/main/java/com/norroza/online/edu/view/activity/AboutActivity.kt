/*
 * Shows a fixed web page under a title bar with a back action. init starts loading the page, sets
 * wide-viewport overview scaling, and then assigns AboutWebViewClient, which cancels loads that
 * hit certificate errors.
 */
package com.norroza.online.edu.view.activity

import android.os.Bundle
import android.webkit.WebView
import com.norroza.online.edu.R
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.widget.CustomTitleBar

class AboutActivity : UIActivity() {
    private val tag = javaClass.name
    private val about = "http://edu.example/appstatic/help/aboutUs.html"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)
        setStatusBar(false, true)
        init()
    }

    private fun init() {

        findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(getString(R.string.aboutUs), this)
        findViewById<WebView>(R.id.wbWebView).loadUrl(about)
        // useWideViewPort together with loadWithOverviewMode lays the page out at its viewport
        // width and zooms out so that whole width fits the screen.
        findViewById<WebView>(R.id.wbWebView).settings.apply {
            displayZoomControls = false
            useWideViewPort=true
            loadWithOverviewMode = true
        }

        findViewById<WebView>(R.id.wbWebView).webViewClient = AboutWebViewClient()

    }
}
