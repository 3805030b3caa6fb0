/*
 * Shows one news article fetched by id, with a toolbar to comment, collect, praise and share it.
 * The id comes from the launching intent; getInfo loads the article into `details`, and showInView
 * then fills the title, author line, WebView and TextView, records a read, and calls setView.
 * setView draws the collect/praise icons and count badges from `details` and binds the toolbar
 * buttons. Each toggle callback changes `details` in place and calls setView again to redraw.
 * Comments are typed in a popup and posted as JSON. Sharing uses a second popup, and QQ results
 * come back through onActivityResult to one shared listener.
 */
package com.norroza.online.edu.view.activity.news

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.http.SslError
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.SslErrorHandler
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.response.news.NewsListBean
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.utils.ShareUtils
import com.norroza.online.edu.view.UIActivity
import org.json.JSONObject
import unnamed.DateUtils
import com.tencent.tauth.IUiListener
import com.tencent.tauth.UiError
import com.tencent.tauth.Tencent
import unnamed.TextStyleUtils
import unnamed.ToastUtils

class NewsDetailsActivity : UIActivity() {
    private val tag = javaClass.name
    /**
     * Null until getInfo succeeds. Every read goes through `let`, so taps made before loading, or
     * after a failed load, change nothing on screen.
     */
    private var details: NewsListBean.NewsDetails? = null
    /**
     * Becomes -1 when the extras lack "newsId"; that value is still sent to the server. With no
     * extras at all, no fetch runs and the page stays empty.
     */
    private var infoId = -1L
    /**
     * Request code used when the comment list screen is opened from the comment icon.
     */
    private val req_comment = 291
    /**
     * Holds the latest comment popup so doComment's success callback can close it. Each
     * showCommentPop call replaces it.
     */
    private var pop: PopupWindow? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_news_details)
        setStatusBar(false, true)
        init()
    }

    private fun init() {
        intent.extras?.let {
            infoId = it.getLong("newsId", -1)
            getInfo()
        }
        // Bound here so back works before the article loads; setView binds the same action again
        // later.
        findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            onBackPressed()
        }
        val webSetting = findViewById<WebView>(R.id.wvWeb).settings
        webSetting.javaScriptEnabled = true //Sets whether the JavaScript in the apps WebView is enabled
        webSetting.allowFileAccess = true
        webSetting.setBuiltInZoomControls(true)
        webSetting.setSavePassword(false)
        webSetting.useWideViewPort = true
        webSetting.loadWithOverviewMode = true
        webSetting.defaultTextEncodingName = "UTF-8"
        // Each removal has its own try block, so a failure on one name doesn't skip the other
        // removals or the WebViewClient setup below.
        try {
            findViewById<WebView>(R.id.wvWeb).removeJavascriptInterface("searchBoxJavaBridge_")
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            findViewById<WebView>(R.id.wvWeb).removeJavascriptInterface("accessibility")
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            findViewById<WebView>(R.id.wvWeb).removeJavascriptInterface("accessibilityTraversal")
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Swaps in the nested client, which refuses pages whose certificate fails validation.
        findViewById<WebView>(R.id.wvWeb).webViewClient = SslCheckingWebViewClient()
    }

    private fun showInView() {
        details?.let {
            // Copies the intent's id into the model, so the JSON handed to the comment screen
            // carries it.
            it.publishInformationId = infoId
            findViewById<TextView>(R.id.tvTitle).text = it.title
            // Signature, two spaces, then the creation timestamp formatted as year-month-day.
            findViewById<TextView>(R.id.tvAuthor).text = it.signature + "  " + DateUtils.formatTimestamp(it.createTime, "yyyy-MM-dd")
            // Runs once for each successful fetch, so every article load logs one read.
            doRead()
            setView()

            // The same HTML goes to both the WebView and the TextView below. Only the TextView
            // copy gets the image style rewrite.
            findViewById<WebView>(R.id.wvWeb).loadData(it.content, "text/html; charset=UTF-8", "UTF-8")

            // The match is case-sensitive, so "<img src=a>" becomes "<img
            // style='max-width:100%;height:auto' src=a>", but "<IMG" is left as it is.
            val htmlStr = it.content.replace("<img", "<img style='max-width:100%;height:auto'", false)
            TextStyleUtils.setHtmlText(htmlStr, findViewById(R.id.tvContent), this)
        }
    }

    /**
     * Safe to call repeatedly: the `details` block refreshes state, and the listeners below simply
     * replace the ones set last time. The toggle callbacks rely on this.
     */
    private fun setView() {
        details?.let {
            findViewById<ImageView>(R.id.tvCollect).isSelected = it.collecting
            findViewById<ImageView>(R.id.tvPraise).isSelected = it.praise
            // Each badge is hidden at zero: commentCount 0 gives GONE, and 3 gives a visible "3".
            // Its text is set either way.
            findViewById<TextView>(R.id.tv_point).visibility = if (it.commentCount != 0) View.VISIBLE else View.GONE
            findViewById<TextView>(R.id.tv_point2).visibility = if (it.collectingCount != 0) View.VISIBLE else View.GONE
            findViewById<TextView>(R.id.tv_point3).visibility = if (it.praiseCount != 0) View.VISIBLE else View.GONE
            findViewById<TextView>(R.id.tv_point).text = it.commentCount.toString()
            findViewById<TextView>(R.id.tv_point2).text = it.collectingCount.toString()
            findViewById<TextView>(R.id.tv_point3).text = it.praiseCount.toString()
        }
        // Opens the comment list only once `details` exists, passing the whole model as JSON under
        // "obj".
        findViewById<ImageView>(R.id.tvComment).setOnClickListener {
            details?.let {
                val bundle = Bundle()
                bundle.putString("obj", GsonUtil.toJson(it))
                startActivityForResult(NewsCommentsActivity().javaClass, bundle, req_comment)
                overridePendingTransition(R.anim.bottom_in, R.anim.anim_not)
            }
        }
        findViewById<TextView>(R.id.edvComment).setOnClickListener {
            showCommentPop()
        }
        // Collect and praise use the activity's infoId, not details.publishInformationId, though
        // showInView keeps the two equal.
        findViewById<ImageView>(R.id.tvCollect).setOnClickListener {
            doCollect(infoId)
        }
        findViewById<ImageView>(R.id.tvPraise).setOnClickListener {
            doPraise(infoId)
        }
        findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            onBackPressed()
        }
        // ShareUtils reads the keys "url", "title" and "desc"; only the WeChat options below
        // receive this bundle.
        findViewById<ImageView>(R.id.ivShare).setOnClickListener {
            val bundle = Bundle()
            bundle.putString("url", "share.example")
            bundle.putString("title", "分享标题")
            bundle.putString("desc", "内容说明")
            showSharePop(bundle)
        }
    }

    /**
     * GET request with the id and the user token. On failure only a toast is shown, and `details`
     * stays as it was.
     */
    private fun getInfo() {
        showLoading(tag)
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_NEWS_OBJ, tag, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                // The response's `data` is parsed as NewsDetails, then drawn before the loading
                // indicator is dismissed.
                details = GsonUtil.fromJson(resp?.data, NewsListBean.NewsDetails().javaClass) as NewsListBean.NewsDetails
                showInView()
                dismissLoading()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                dismissLoading()
            }
        }, getToken(), Param("publishInformationId", infoId))
    }

    /**
     * Uses the shared comments layout with its list section hidden and the input row shown.
     * Tapping the backdrop or `cv` closes it.
     */
    private fun showCommentPop() {
        val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val contentView = inflater.inflate(R.layout.pop_comments_layout, null)
        val etChat = contentView.findViewById(R.id.etMsg) as EditText
        val tvSend = contentView.findViewById(R.id.tvSend) as Button
        val cv = contentView.findViewById(R.id.cv) as TextView
        contentView.findViewById<View>(R.id.llComment).visibility = View.GONE
        contentView.findViewById<View>(R.id.llMsg).visibility = View.VISIBLE
        // A new full-screen popup is made on each open and stored in `pop` for doComment.
        pop = PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        val dw = resources.getDrawable(R.drawable.transparent)
        contentView.setOnClickListener { pop?.dismiss() }
        cv.setOnClickListener { pop?.dismiss() }
        tvSend.setOnClickListener {
            // Text is trimmed before the check and the send: "   " sends nothing, and " hi " sends
            // "hi".
            if (etChat.text.toString().trim().isNotEmpty()) {
                doComment(etChat.text.toString().trim())
            }
        }
        pop?.setBackgroundDrawable(dw)
        // Needs focus so the EditText can take keyboard input. Outside touches plus the background
        // drawable let taps outside dismiss it.
        pop?.isFocusable = true
        pop?.isOutsideTouchable = true
        pop?.showAtLocation(window.decorView, Gravity.CENTER, 0, 0)
    }

    /**
     * Posts a top-level comment (commentId 0). On success it closes the popup but leaves
     * commentCount in `details` unchanged.
     */
    private fun doComment(s: String) {
        showLoading(tag)
        val jsonObject = JSONObject()
        jsonObject.put("publishInformationId", infoId)
        jsonObject.put("commentId", 0)
        jsonObject.put("content", s)
        OkHttpUtil.getInstance().requestPostJson(Api().POST_NEWS_COMMENT, tag, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                pop?.dismiss()
                dismissLoading()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                dismissLoading()
            }
        }, getToken(), jsonObject.toString())
    }

    /**
     * The request carries only the id. The new state is worked out on the client from the icon's
     * current selection.
     */
    private fun doPraise(infoId: Long) {
        showLoading(tag)
        OkHttpUtil.getInstance().requestAsyncGet(Api().POST_NEWS_PRAISE, tag, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                details?.let {
                    // The icon mirrors details.praise through setView. Selected with count 5 gives
                    // 4 and unselected; unselected with 5 gives 6 and selected.
                    if (findViewById<ImageView>(R.id.tvPraise).isSelected) {
                        it.praiseCount = it.praiseCount - 1
                        it.praise = false
                    } else {
                        it.praiseCount = it.praiseCount + 1
                        it.praise = true
                    }
                    setView()
                }
                dismissLoading()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                dismissLoading()
            }
        }, getToken(), Param("publishInformationId", infoId))
    }

    /**
     * Same flip as doPraise, but applied to the collect icon, collectingCount and collecting.
     */
    private fun doCollect(infoId: Long) {
        showLoading(tag)
        OkHttpUtil.getInstance().requestAsyncGet(Api().POST_NEWS_COLLECT, tag, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                details?.let {
                    if (findViewById<ImageView>(R.id.tvCollect).isSelected) {
                        it.collectingCount = it.collectingCount - 1
                        it.collecting = false
                    } else {
                        it.collectingCount = it.collectingCount + 1
                        it.collecting = true
                    }
                    setView()
                }
                dismissLoading()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                dismissLoading()
            }
        }, getToken(), Param("publishInformationId", infoId))
    }

    /**
     * 记录阅读
     */
    private fun doRead() {
        // Called from showInView, inside getInfo's success callback and before that callback's own
        // dismissLoading. Both requests use the same tag.
        showLoading(tag)
        OkHttpUtil.getInstance().requestAsyncGet(Api().POST_NEWS_READ_ONE, tag, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                dismissLoading()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                dismissLoading()
            }
        }, getToken(), Param("publishInformationId", infoId))
    }

    /**
     * Same request pattern as doRead, sent to the read-time endpoint with the id passed in as an
     * argument.
     */
    private fun postReadTime(infoId: Long) {
        showLoading(tag)
        OkHttpUtil.getInstance().requestAsyncGet(Api().POST_NEWS_READ_TIME, tag, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                dismissLoading()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                dismissLoading()
            }
        }, getToken(), Param("publishInformationId", infoId))
    }


    /**
     * Four targets. The two WeChat options get the url/title/desc bundle, and the two QQ options
     * get an empty Bundle plus the shared listener. Every tap starts the share and then closes the
     * popup.
     */
    private fun showSharePop(bundle: Bundle) {
        val share = ShareUtils(this)
        val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val contentView = inflater.inflate(R.layout.pop_share_layout, null)
        val ivWx = contentView.findViewById(R.id.ivWxFriend) as TextView
        val ivWxs = contentView.findViewById(R.id.ivWxFriends) as TextView
        val ivQQ = contentView.findViewById(R.id.ivQQ) as TextView
        val ivQQs = contentView.findViewById(R.id.ivQzone) as TextView
        val popupWindow = PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        val dw = resources.getDrawable(R.drawable.transparent)
        contentView.setOnClickListener { popupWindow.dismiss() }
        ivWx.setOnClickListener {
            share.shareToWeChat(this, bundle, ShareUtils.ShareType.TYPE_FRIEND)
            popupWindow.dismiss()
        }
        ivWxs.setOnClickListener {
            share.shareToWeChat(this, bundle, ShareUtils.ShareType.TYPE_FRIENDS)
            popupWindow.dismiss()
        }
        ivQQ.setOnClickListener {
            share.doQQShare(this, qqShareListener, Bundle(), ShareUtils.ShareType.QQ)
            popupWindow.dismiss()
        }
        ivQQs.setOnClickListener {
            share.doQQShare(this, qqShareListener, Bundle(), ShareUtils.ShareType.QZONE)
            popupWindow.dismiss()
        }
        popupWindow.setBackgroundDrawable(dw)
        popupWindow.isFocusable = true
        popupWindow.isOutsideTouchable = true
        popupWindow.showAtLocation(window.decorView, Gravity.CENTER, 0, 0)
    }

    /**
     * A property, so it is created with the activity before any share click. onActivityResult
     * needs this same instance.
     */
    private val qqShareListener = ShareResultListener()

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results with this request code go to Tencent with the same listener that
        // doQQShare was given.
        if (requestCode == 10103) {
            Tencent.onActivityResultData(requestCode, resultCode, data, qqShareListener)
        } else if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                data.data
            }
        }
    }

    /**
     * A nested class, not an inner one, so it holds no reference to the activity. Cancel and
     * success show fixed toasts; the error toast shows UiError's message.
     */
    class ShareResultListener : IUiListener {
        override fun onComplete(o: Any?) {
            ToastUtils.showFormattedToast("分享成功")
        }

        override fun onCancel() {
            ToastUtils.showFormattedToast("取消分享")
        }

        override fun onError(error: UiError?) {
            ToastUtils.showFormattedToast(error?.errorMessage)
        }
    }


    /**
     * Only the SSL callback is overridden; all other page events keep WebViewClient's default
     * handling.
     */
    internal class SslCheckingWebViewClient : WebViewClient() {
        override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
            // Refuse to load content whose certificate failed validation
            handler?.cancel()
        }
    }
}
