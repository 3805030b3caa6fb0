/*
 * Shows the comments of one news item, lets the user page through them, post a comment or a reply,
 * and toggle praise and collect on the item. init parses the item details from the "obj" extra,
 * paints the counters and buttons through showInView, then loads the first page. The refresh
 * layout's callbacks move pageNum and call getComments, whose success handler merges results into
 * the shared comments list and rebinds through setAdapter. Praise and collect requests flip the
 * local flag and count only on success and then repaint. The comment popup submits through
 * doComment with commentId 0 when opened from the input field, or with the tapped comment's id.
 */
package com.norroza.online.edu.view.activity.news

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.PopupWindow
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.response.news.NewsCommentList
import com.norroza.online.edu.api.bean.response.news.NewsListBean
import com.norroza.online.edu.common.adapter.news.NewsCommentAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIActivity

import kotlinx.android.synthetic.main.activity_news_comments.*

import org.json.JSONObject

import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.scwang.smart.refresh.layout.api.RefreshLayout
import unnamed.ToastUtils

/**
 * 资讯评论
 */
class NewsCommentsActivity : UIActivity() {
    private val tag = javaClass.name
    private var details: NewsListBean.NewsDetails? = null
    private var pop: PopupWindow? = null
    /**
     * The one list instance the adapter displays; getComments clears it for page 1 and appends to
     * it for later pages.
     */
    private val comments = ArrayList<NewsCommentList.NewsComments>()
    /**
     * Replaced with a fresh adapter over the same list whenever page 1 is bound, which is why it
     * is a var.
     */
    private var adapter = NewsCommentAdapter(comments, this)
    private val pageSize = 20
    /**
     * One-based page index; it is advanced before a load-more request and stepped back if that
     * request fails.
     */
    private var pageNum = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_news_comments)
        init()
    }

    private fun init() {
        intent?.extras?.run {
            // getComments dereferences details with !!, so the parse must happen before showInView
            // and the first load.
            details = GsonUtil.fromJson(this.getString("obj", ""), NewsListBean.NewsDetails()::class.java) as NewsListBean.NewsDetails
            showInView()
            getComments()
        }
        // Refresh restarts at page 1, while load more advances the page, e.g. from 2 to 3, before
        // requesting.
        refresh.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                pageNum++
                getComments()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                pageNum = 1
                getComments()
            }
        })
        ivBack.setOnClickListener {
            finish()
            // The exit animation is applied right after finish so the screen slides out at the
            // bottom.
            overridePendingTransition(R.anim.anim_not, R.anim.bottom_out)
        }
        rvList.layoutManager = LinearLayoutManager(this)
    }

    /**
     * 展示在界面上
     */
    private fun showInView() {
        details?.run {
            tvCollect.isSelected = this.collecting
            tvPraise.isSelected = this.praise
            // Each counter badge is hidden while its count is zero and shows the number otherwise.
            tv_point.visibility = if (this.commentCount == 0) View.GONE else View.VISIBLE
            tv_point2.visibility = if (this.collectingCount == 0) View.GONE else View.VISIBLE
            tv_point3.visibility = if (this.praiseCount == 0) View.GONE else View.VISIBLE
            tv_point.setText(this.commentCount.toString())
            tv_point2.setText(this.collectingCount.toString())
            tv_point3.setText(this.praiseCount.toString())
            // Listeners are set again on every repaint, replacing the previous ones with the same
            // item id.
            tvCollect.setOnClickListener { doCollect(publishInformationId) }
            tvPraise.setOnClickListener { doPraise(publishInformationId) }
            edtSearch.setOnClickListener {
                showCommentPop(0)
            }
        }
    }

    private fun stopRefreshLoadMore() {
        refresh?.finishLoadMore()
        refresh?.finishRefresh()
    }

    private fun setAdapter() {
        // Page 1 binds a new adapter, while later pages only notify the existing one that the
        // shared list grew.
        if (pageNum == 1) adapter = NewsCommentAdapter(comments, this@NewsCommentsActivity)
        else adapter.notifyDataSetChanged()
        // The identity check keeps the RecyclerView from rebinding an adapter it already holds.
        if (rvList.adapter !== adapter) rvList.adapter = adapter
        // The click listener is attached on every bind, so a newly created adapter also opens the
        // reply popup.
        adapter.setOnItemClickListener(object : NewsCommentAdapter.CommentItemClickListener {
            override fun onItemClicked(pos: Int, data: NewsCommentList.NewsComments) {
                showCommentPop(data.commentId)
            }
        })
    }

    /**
     * 评论
     */
    private fun showCommentPop(commentId: Long) {
        val mLayoutInflater: LayoutInflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val contentView = mLayoutInflater.inflate(R.layout.pop_comments_layout, null)
        val edtInput = contentView.findViewById<EditText>(R.id.edtInput)
        val btnSubmit = contentView.findViewById<Button>(R.id.btnSubmit)
        val tvCancel = contentView.findViewById<TextView>(R.id.tvCancel)
        // The popup fills the screen, so a tap on its background, handled by the root view below,
        // dismisses it.
        pop = PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        val dw = resources.getDrawable(R.drawable.transparent)
        contentView.setOnClickListener { pop?.dismiss() }
        tvCancel.setOnClickListener { pop?.dismiss() }
        btnSubmit.setOnClickListener {
            val text = edtInput.text.toString().trim()
            // Input that is blank after trimming is ignored and sends nothing.
            if (text.isNotEmpty()) {
                doComment(commentId, text)
            }
        }
        pop?.setBackgroundDrawable(dw)
        pop?.isFocusable = true
        pop?.isOutsideTouchable = true
        // The popup is shown centred over the window's decor view.
        pop?.showAtLocation(this.window.decorView, Gravity.CENTER, 0, 0)
    }

    private fun doComment(commentId: Long, content: String) {
        showLoading(tag)
        val jsonObject = JSONObject().apply {
            // The request carries the item id, the target comment id and the text; on success the
            // popup is closed.
            put("publishInformationId", details!!.publishInformationId)
            put("commentId", commentId)
            put("content", content)
        }
        OkHttpUtil.getInstance()
            .requestPostJson(Api().POST_NEWS_COMMENT, tag, object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    pop?.dismiss()
                    dismissLoading()
                }

                override fun OnFailed(e: String?, code: Int) {
                    // On failure the popup stays open, so the typed text is kept for another try.
                    ToastUtils.showFormattedToast(e)
                    dismissLoading()
                }
            }, getToken(), jsonObject.toString())
    }

    /**
     * 获取评论列表
     */
    private fun getComments() {
        showLoading(tag)
        val paramArray = ArrayList<Param>().apply {
            add(Param("publishInformationId", details!!.publishInformationId))
            add(Param("pageSize", pageSize))
            add(Param("pageNum", pageNum))
        }
        OkHttpUtil.getInstance()
            .requestAsyncGet(Api().GET_NEWS_COMMENT, tag, object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    val commentList = GsonUtil.fromJson(resp?.data, NewsCommentList()::class.java) as NewsCommentList
                    // Clearing only for page 1 makes a refresh replace the list instead of
                    // appending duplicates.
                    if (pageNum == 1) this@NewsCommentsActivity.comments.clear()
                    this@NewsCommentsActivity.comments.addAll(commentList.list as Collection<NewsCommentList.NewsComments>)
                    // Load more stays enabled while fewer comments are held than the server total,
                    // e.g. with total 45, 40 after page 2 keeps it on and 45 after page 3 turns it
                    // off.
                    this@NewsCommentsActivity.refresh.setEnableLoadMore(this@NewsCommentsActivity.comments.size < commentList.total)
                    setAdapter()
                    dismissLoading()
                    stopRefreshLoadMore()
                }

                override fun OnFailed(e: String?, code: Int) {
                    ToastUtils.showFormattedToast(e)
                    dismissLoading()
                    // Undoing the increment makes the next load more ask for the same page again;
                    // page 1 is never decremented.
                    if (pageNum > 1) pageNum--
                    stopRefreshLoadMore()

                }
            }, getToken(), paramArray)
    }

    fun doPraise(publishInformationId: Long) {
        showLoading(tag)
        OkHttpUtil.getInstance()
            .requestAsyncGet(Api().POST_NEWS_PRAISE, tag, object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    this@NewsCommentsActivity.details?.run {
                        // The toggle direction comes from the button's selected state, which
                        // showInView set from praise; e.g. selected with count 5 becomes 4 and
                        // praise false.
                        if (tvPraise.isSelected) {
                            this.praiseCount--
                            this.praise = false
                        } else {
                            this.praiseCount++
                            this.praise = true
                        }
                    }
                    showInView()
                    dismissLoading()
                }

                override fun OnFailed(e: String?, code: Int) {
                    ToastUtils.showFormattedToast(e)
                    dismissLoading()

                }
            }, getToken(), Param("publishInformationId", publishInformationId))
    }

    fun doCollect(publishInformationId: Long) {
        showLoading(tag)
        OkHttpUtil.getInstance()
            .requestAsyncGet(Api().POST_NEWS_COLLECT, tag, object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    this@NewsCommentsActivity.details?.run {
                        // Same toggle rule as praise: a selected collect button decrements
                        // collectingCount and clears collecting, otherwise both are raised.
                        if (tvCollect.isSelected) {
                            this.collectingCount--
                            this.collecting = false
                        } else {
                            this.collectingCount++
                            this.collecting = true
                        }
                    }
                    // Repainting refreshes the selected state and the badge so the next tap
                    // toggles the other way.
                    showInView()
                    dismissLoading()
                }

                override fun OnFailed(e: String?, code: Int) {
                    ToastUtils.showFormattedToast(e)
                    dismissLoading()
                }
            }, getToken(), Param("publishInformationId", publishInformationId))
    }
}
