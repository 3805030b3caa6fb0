/*
 * Shows one of three web pages (help, user agreement or about us) in a web view, picked by the
 * integer "type" extra of the launching intent, and sets a title with a back button to match. The
 * web view is configured for wide-viewport, overview-mode layout after loading starts, and a plain
 * WebViewClient makes followed links open inside the view.
 */
package com.norroza.online.edu.view.activity

import android.os.Bundle
import android.webkit.WebViewClient

import com.norroza.online.edu.R
import com.norroza.online.edu.view.UIActivity

import kotlinx.android.synthetic.main.activity_help.*

class HelpActivity : UIActivity() {
    private val help = "https://app.example/appstatic/help/help.html"
    private val agreement = "https://app.example/appstatic/help/userAgreement.html"
    private val about = "https://app.example/appstatic/help/aboutUs.html"

    private val tag = javaClass.name

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_help)
        init()
    }

    private fun init() {
        val bundle = intent.extras
        // A missing bundle or missing key both fall back to type 1, the help page; any value other
        // than 1, 2 or 3 loads nothing but still shows the help title.
        val type = bundle?.getInt("type", 1) ?: 1
        //app帮助
        var title = getString(R.string.help)
        if (type == 1) {
            title = getString(R.string.help)
            wbWebView.loadUrl(help)
        }
        //用户协议
        if (type == 2) {
            title = getString(R.string.用户协议)
            wbWebView.loadUrl(agreement)
        }
        //关于我们
        if (type == 3) {
            title = getString(R.string.aboutUs)
            wbWebView.loadUrl(about)
        }
        cvTitle.setTitleWithBack(title, this)
        val websettings = wbWebView.settings
        websettings.displayZoomControls = false //隐藏缩放按钮
        websettings.useWideViewPort = true // 使用宽视口
        websettings.loadWithOverviewMode = true // setUseWideViewPort方法设置webview推荐使用的窗口。setLoadWithOverviewMode方法是设置webview加载的页面的模式。
        wbWebView.webViewClient = WebViewClient()
    }

}
