/*
 * Shows a book looked up by the code in the launching intent, and lets the user open its
 * courseware list, add it to the bookrack or open a chapter's video or exercises. init wires the
 * views, reads the extras and calls getCodeISBN. Its JSON reply is parsed into ISBN_BookInfo,
 * which initBook stores in book, binds to the views and hands to the chapter list adapter. A
 * chapter tap requests a video or an exercise resource, and the reply goes to startPlay or
 * startPractice, which launch the next screen with a Bundle. Each request shows a loading
 * indicator tagged with TAG and dismisses it in both callbacks.
 */
package com.norroza.online.edu.view.activity.bookrack

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.response.ISBN_BookInfo
import com.norroza.online.edu.common.adapter.bookrack.BookContentListAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.view.activity.PlayTestActivity
import com.norroza.online.edu.view.activity.WorkTestActivity
import com.norroza.online.edu.widget.DividerListItemDecoration
import com.norroza.online.edu.widget.MarqueeTextView
import unnamed.ImageLoader2
import unnamed.ToastUtils
import unnamed.keyValue
import unnamed.txtRes

class BookInfoActivity : UIActivity() {
    /**
     * Stays null until initBook runs, so taps on the download or bookrack buttons before the
     * lookup succeeds do nothing.
     */
    var book: ISBN_BookInfo? = null
    private val TAG = javaClass.name
    private val data: MutableList<ISBN_BookInfo.TreeBookDTOListBean> = ArrayList()

    /**
     * Filled from the "book_id" extra and sent to the book-info endpoint as the "coding"
     * parameter.
     */
    private var bookISBN = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_book_info)
        init()
    }

    private fun init() {
        findViewById<ImageView>(R.id.ivLeft).setOnClickListener { onBackPressed() }
        findViewById<MarqueeTextView>(R.id.tvTitle).txtRes(R.string.书籍信息)

        findViewById<RecyclerView>(R.id.rvList).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rvList).addItemDecoration(
            DividerListItemDecoration(this, 1, R.drawable.divider_vertical_list)
        )

        findViewById<TextView>(R.id.btnDownLoad).setOnClickListener {
            book?.let {
                // The courseware list opens only when a positive courseWareId is bound; otherwise
                // only a toast is shown. initBook marks the button selected under this same
                // condition.
                if (it.courseWareId > 0) {
                    val bundle = Bundle()
                    bundle.putString("book_id", "${book?.courseWareId}")
                    bundle.putString("book_name", "${book?.name}")
                    bundle.putString("book_img", "${book?.imgUrl}")
                    startActivity(CourseWareListActivity::class.java, bundle)

                } else ToastUtils.showFormattedToast("该书籍还未绑定课件资料")
            }
        }

        findViewById<TextView>(R.id.tvRight).setOnClickListener {
            if (book != null) {
                // The book's id is posted as a string, so whatever type id has, the request gets
                // its text form.
                putBookRack(book?.id.toString())
            }
        }

        val bundle = intent.extras
        // Without extras no lookup is made, so the screen keeps its empty layout and book stays
        // null.
        bundle?.let {
            bookISBN = it.getString("book_id", "")
            // When "has" is missing or false the right button is relabelled with the join-bookrack
            // text; when it is true the layout's own text is kept.
            if (!it.getBoolean("has", false))
                findViewById<TextView>(R.id.tvRight).txtRes(R.string.加入书架)
            getCodeISBN()
        }
    }

    private fun initBook(bookInfo: ISBN_BookInfo) {
        book = bookInfo

        ImageLoader2.loadImageWithCache(this, findViewById<ImageView>(R.id.ivBook), bookInfo.imgUrl)
        findViewById<TextView>(R.id.tvBookName).text = bookInfo.name
        setDes()
        findViewById<TextView>(R.id.tvContent).setOnClickListener {
            // The selected state of tvContent doubles as the expanded or collapsed flag that
            // setDes reads; both this view and tvDescAll flip it.
            findViewById<TextView>(R.id.tvContent).isSelected = !findViewById<TextView>(R.id.tvContent).isSelected
            setDes()
        }

        findViewById<TextView>(R.id.tvDescAll).setOnClickListener {
            findViewById<TextView>(R.id.tvContent).isSelected = !findViewById<TextView>(R.id.tvContent).isSelected
            setDes()
        }

        findViewById<TextView>(R.id.btnDownLoad).also {
            // Selected when courseware is bound, which matches the check in the download click
            // handler.
            it.isSelected = bookInfo.courseWareId > 0

            // The button is hidden when the courseware name is null or empty; keyValue still runs
            // with an empty string then.
            if (bookInfo.courseWareName.isNullOrEmpty()) it.visibility = View.GONE
            it.keyValue(R.string.课件资料, bookInfo.courseWareName.orEmpty())
        }

        ImageLoader2.loadBlurredBackground(this, findViewById(R.id.ivBookBg), bookInfo.imgUrl)

        // The adapter is built over the parsed chapter list, so each lookup replaces the list
        // shown.
        val adapter = BookContentListAdapter(bookInfo.treeBookDTOList, this)
        findViewById<RecyclerView>(R.id.rvList).adapter = adapter
        adapter.setOnItemClickListener(object : BookContentListAdapter.OnItemClickListener {
            override fun onItemClicked(position: Int, bean: ISBN_BookInfo.TreeBookDTOListBean) {
                bean.let {
                    it.source.let { value ->
                        if (value != null) {
                            // Sources "1" and "2" are passed on to the video request. Any other
                            // non-null source goes to the exercise endpoint, and a null source is
                            // ignored.
                            if (value == "1" || value == "2") {
                                getVideoResource(value, it.courseRelationId)
                            } else {
                                getWorkResource(it.courseRelationId)
                            }
                        }
                    }
                }
            }
        })
    }

    /**
     * Needs book to be set, since it uses !!; it is only called after initBook assigns it. An
     * 80-character description, when collapsed, shows the intro label, the first 45 characters and
     * "...". When expanded it shows the full text and a "<<" collapse label. A description of 50
     * or fewer characters is shown alone, without the label, and tvDescAll is left untouched.
     */
    private fun setDes() {
        if (book!!.description.length > 50) {
            if (!findViewById<TextView>(R.id.tvContent).isSelected) {
                findViewById<TextView>(R.id.tvContent).text =
                    getString(R.string.简介) + '：' + book!!.description.substring(0, 45) + "..."
                findViewById<TextView>(R.id.tvDescAll).txtRes(R.string.查看更多header)
            } else {
                findViewById<TextView>(R.id.tvContent).text = getString(R.string.简介) + '：' + book!!.description
                ImageLoader2.loadBlurredBackground(this, findViewById(R.id.ivBookBg), book?.imgUrl)
                findViewById<TextView>(R.id.tvDescAll).text = "<<" + getString(R.string.收起)
            }
        } else findViewById<TextView>(R.id.tvContent).text = book!!.description
    }

    //获取书籍详情
    private fun getCodeISBN() {
        showLoading(TAG)
        ArrayList<Param>().also {
            it.add(Param("coding", bookISBN))
        }.let {
            OkHttpUtil.getInstance().requestAsyncGet(Api().GET_BOOK_INFO,
                TAG,
                object : NetCallBack {
                    override fun OnSuccess(resp: BaseResp?) {
                        dismissLoading()
                        // Both a null data field and the literal text "null" count as no book
                        // found.
                        if (resp?.data != null && resp.data != "null") {
                            initBook(GsonUtil.fromJson(resp.data, ISBN_BookInfo::class.java) as ISBN_BookInfo)
                        } else {
                            ToastUtils.showFormattedToast("暂无该书籍信息")
                            // Only the empty-result case ends the screen, after a toast and with a
                            // delay of 1500 passed to finishAtTime.
                            finishAtTime(1500)
                        }
                    }

                    // A failed lookup leaves the screen open with book still null, so the action
                    // buttons stay inert.
                    override fun OnFailed(e: String?, code: Int) {
                        ToastUtils.showFormattedToast(e)
                        dismissLoading()
                    }
                },
                getToken(),
                it
            )
        }
    }

    //获取视频资源
    private fun getVideoResource(source: String, relation: String) {
        showLoading(TAG)
        ArrayList<Param>().also {
            it.add(Param("source", source))
            it.add(Param("courseRelationId", relation))
        }.let {
            OkHttpUtil.getInstance().requestAsyncGet(Api().GET_BOOK_VIDEO,
                TAG,
                object : NetCallBack {
                    override fun OnSuccess(resp: BaseResp?) {
                        dismissLoading()
                        // The string template turns null data into "null", which has only four
                        // characters, so startPlay treats it as no video.
                        startPlay("${resp?.data}")
                    }

                    override fun OnFailed(e: String?, code: Int) {
                        ToastUtils.showFormattedToast(e)
                        dismissLoading()
                    }
                },
                getToken(),
                it
            )
        }
    }

    //获取习题资源
    private fun getWorkResource(value: String) {
        showLoading(TAG)
        // The relation id is appended straight to the endpoint path, and no query parameters are
        // sent.
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_BOOK_WORK + value,
            TAG,
            object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    dismissLoading()
                    startPractice(resp?.data)
                }

                override fun OnFailed(e: String?, code: Int) {
                    ToastUtils.showFormattedToast(e)
                    dismissLoading()
                }
            },
            getToken(),
            ArrayList<Param>()
        )
    }

    //加入书架
    private fun putBookRack(value: String) {
        showLoading(TAG)
        ArrayList<Param>().also {
            it.add(Param("id", value))
        }.let {
            OkHttpUtil.getInstance().requestPost(Api().POST_BOOK_RACK,
                TAG,
                object : NetCallBack {
                    // Success only shows a toast; the right button's label is not changed.
                    override fun OnSuccess(resp: BaseResp?) {
                        dismissLoading()
                        ToastUtils.showFormattedToast("已成功加入书架")
                    }

                    override fun OnFailed(e: String?, code: Int) {
                        ToastUtils.showFormattedToast(e)
                        dismissLoading()
                    }
                },
                getToken(),
                it
            )
        }
    }

    private fun startPractice(res: String?) {
        val bundle = Bundle()
        bundle.putString("content", res)
        // WorkTestActivity gets the raw response body as "content", with type 3.
        bundle.putInt("type", 3)
        startActivity(WorkTestActivity::class.java, bundle)
    }

    private fun startPlay(vid: String?) {
        // Any id shorter than five characters counts as no linked video, e.g. the "null" text
        // produced for a missing response.
        if (vid == null || vid.length < 5) ToastUtils.showFormattedToast("未查询到关联视频")
        else {
            val bundle = Bundle()
            bundle.putString("vId", vid)
            // The same bundle is also merged into this activity's own intent before
            // PlayTestActivity is launched with it.
            intent.putExtras(bundle)
            startActivity(PlayTestActivity::class.java, bundle)
        }
    }
}
