/*
 * Shows either a remote URL or an HTML string inside a WebView. onViewCreated runs init, which
 * configures the WebView, removes default script bridges, installs RefererWebViewClient and then
 * calls showInView once. For this reason, content must be set through setUrl or setHtmlData before
 * the view exists. A private-server URL is first cut down to its furl value, signed and wrapped in
 * the office viewer format. getAuth builds a viewer URL from the OSS auth endpoint's response
 * instead.
 */
package com.norroza.online.edu.view.fragment

import unnamed.privateSign
import unnamed.isPrivateSeverPath
import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.view.UIFragment
import kotlinx.android.synthetic.main.fragment_web.*
import unnamed.AppConfig
import unnamed.LogUtil
import unnamed.ToastUtils

class WebFragment : UIFragment() {
    /**
     * Used both as the loading-indicator key and as the request tag in getAuth.
     */
    private val TAG = javaClass.name
    /**
     * Filled only from the getAuth response data.
     */
    private var fileUrl = ""
    private var url = ""
    private var html = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_web, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun init() {
        val webSettings = wbWebView.settings
        webSettings.javaScriptEnabled = true
        webSettings.allowFileAccess = true
        webSettings.builtInZoomControls = true
        webSettings.setSavePassword(false)
        webSettings.useWideViewPort = true
        webSettings.loadWithOverviewMode = true
        // Pages loaded from file: URLs may not read other files or other origins, even though file
        // access itself is enabled above.
        webSettings.allowFileAccessFromFileURLs = false
        webSettings.allowUniversalAccessFromFileURLs = false
        webSettings.defaultTextEncodingName = "UTF-8"
        wbWebView.settings.domStorageEnabled = true
        try {
            // These are bridge names that some system WebViews register by default. Each removal
            // is wrapped separately, so one failure does not stop the rest of the setup.
            wbWebView.removeJavascriptInterface("searchBoxJavaBridge_")
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            wbWebView.removeJavascriptInterface("accessibility")
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            wbWebView.removeJavascriptInterface("accessibilityTraversal")
        } catch (e: Exception) {
            e.printStackTrace()
        }
        wbWebView.webViewClient = RefererWebViewClient()
        LogUtil.error("WebFragment old url=$url")
        if (url.isPrivateSeverPath()) {
            url = if (url.contains("furl")) {
                url.substring(url.indexOf("furl=") + 5, url.length)
            } else {
                url
            }
            // The extracted address is signed before it is placed into the viewer format, so the
            // viewer receives the signed file URL.
            url = String.format(AppConfig.officeViewUrlFormat, url.privateSign())
            showInView()
        } else {
            showInView()
        }
    }

    private fun getAuth() {
        showLoading(TAG)
        val list = ArrayList<Param>()
        // Only OSS cloud addresses send a bucketName, while the url parameter is always sent.
        if (url.contains(AppConfig.OSS_CLOUD)) {
            list.add(Param("bucketName", AppConfig.OSS_BUCKET_PRIVATE_CLOUD_DRIVE))
        }
        val fileAddress = if (url.contains("furl")) {
            url.substring(url.indexOf("furl=") + 5, url.length)
        } else {
            url
        }
        list.add(Param("url", fileAddress))
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_OSS_AUTH, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                if (resp != null) {
                    resp.data?.let {
                        // A null resp or null data leaves url unchanged and loads nothing, but the
                        // loading indicator is dismissed in every case.
                        fileUrl = it
                        url = String.format(AppConfig.officeViewUrlFormat, it)
                        showInView()
                    }
                }
                dismissLoading()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                dismissLoading()
            }
        }, getToken(),list)
    }

    private fun showInView() {
        val map = HashMap<String, String>()
        // The Referer is captured before the scheme and ssl changes below, so it holds the URL as
        // it was set.
        map.put("Referer", url)
        if (url.isNotEmpty()) {
            url = if (!url.contains("http")) {
                "http://${url}"
            } else {
                url
            }
            // &ssl=1 is removed unless the embedded file address is https.
            if (!url.contains("furl=https:")) {
                url = url.replace("&ssl=1", "")
            }
            LogUtil.error("WebFragment final url=$url")
            wbWebView.loadUrl(url, map)
        } else if (html.isNotEmpty()) {
            // Reached only when url is empty. The setHtmlData content is rendered as UTF-8 HTML.
            wbWebView.loadData(html, "text/html; charset=UTF-8", "UTF-8")
        }
    }

    /**
     * Read by init when the view is created, so it has to be set before then.
     */
    fun setUrl(url: String) {
        this.url = url
    }

    fun setHtmlData(html: String) {
        this.html = html
    }


    override fun onDestroy() {
        super.onDestroy()
        // The ?. calls allow for the synthetic view lookup returning null after the view is gone.
        // Child views are removed before the WebView is destroyed.
        wbWebView?.removeAllViews()
        wbWebView?.destroy()
    }
}
