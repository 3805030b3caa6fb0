/*
 * Shows a paged two-column grid of certification training courses. The user can filter it by a
 * label picked from a two-level popup and sort it with an order picked from a second popup. Both
 * popups and the pull-to-refresh/load-more listener change the shared query state (categoryId,
 * orderType, pageNum) and then call getCourseList, which sends those values as request parameters.
 * On success, page 1 replaces the list and later pages add to it; then setListAdapter updates the
 * empty-state text and the grid.
 */
package com.norroza.online.edu.view.activity.certification_train

import android.annotation.SuppressLint
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ListView
import android.widget.PopupWindow

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.CertificationApi
import com.norroza.online.edu.api.bean.response.BaseCourse
import com.norroza.online.edu.api.bean.response.ResCourseList
import com.norroza.online.edu.api.bean.response.cert_train.CertLabel
import com.norroza.online.edu.common.adapter.cert.CertLabelAdapter
import com.norroza.online.edu.common.adapter.cert.CertLabelChildAdapter
import com.norroza.online.edu.common.adapter.cert.CertLessonListAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.utils.LayoutManager
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.widget.CustomTitleBar
import com.norroza.online.edu.widget.DividerGridItemDecoration

import kotlinx.android.synthetic.main.activity_train_video.*

import unnamed.DensityUtil
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.scwang.smart.refresh.layout.api.RefreshLayout
import unnamed.StringListAdapter
import unnamed.ToastUtils

class TrainVideoActivity : UIActivity() {
    private val TAG = javaClass.name
    /**
     * Filled only by getLabel, with an extra entry of id 0 placed first; choosing that entry
     * clears the category filter.
     */
    private val labels = ArrayList<CertLabel>()
    /**
     * One-based page index. Refresh and every filter or sort choice reset it to 1, and page 1
     * makes the response replace data instead of extending it.
     */
    private var pageNum = 1
    private val pageSize = 10
    /**
     * Empty means no category filter; otherwise it holds the decimal string of the chosen label
     * id.
     */
    private var categoryId = ""
    /**
     * Set by index in showHotType: "" for the first option, then "like", "learn", and "time" for
     * the rest.
     */
    private var orderType = ""

    private val data = arrayListOf<BaseCourse>()
    /**
     * The adapter is built over the same data list, so clearing or appending to data changes what
     * it shows once it is re-set or notified.
     */
    private var adp = CertLessonListAdapter(data, this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_train_video)
        (cvTitle as CustomTitleBar).setTitleWithBack(resources.getString(R.string.免费证书培训), this)

        rvLesson.layoutManager = LayoutManager().createGridLayoutManager(this, 2)
        rvLesson.addItemDecoration(DividerGridItemDecoration(this,
                DensityUtil.dp2px(this, 10f), resources.getColor(R.color.grayActivityColor)))

        refresh.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // The page is increased before the request; OnFailed in getCourseList rolls it
                // back if the request fails.
                pageNum++
                getCourseList()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                pageNum = 1
                getCourseList()
            }
        })
        tvSort.setOnClickListener { showHotType() }
        tvLabel.setOnClickListener { showLabelType() }
        // Both requests start together and neither waits for the other, so if the label popup
        // opens before getLabel succeeds, its list is empty.
        getLabel()
        getCourseList()
    }

    /**
     * Finishing both states is harmless and stops whichever animation (refresh or load-more) is
     * running, so the success and failure paths do not need to know which one started the request.
     */
    private fun stopRefreshLoadMore() {
        refresh?.finishLoadMore()
        refresh?.finishRefresh()
    }

    /**
     * 标签类型
     */
    @SuppressLint("InflateParams")
    private fun showLabelType() {
        val inflater = getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.fragment_type, null)
        val rvGrand = view.findViewById<View>(R.id.rv_type) as RecyclerView
        val rvParent = view.findViewById<View>(R.id.rv_item_type) as RecyclerView
        rvGrand.layoutManager = LinearLayoutManager(this)
        rvParent.layoutManager = GridLayoutManager(this, 2)
        // The popup takes the full screen width, and its height is the screen height in pixels
        // minus 105 dp converted to pixels.
        val height = DensityUtil.getScreenSize(this)[1] - DensityUtil.dp2px(this, 105f)
        val popupWindow = PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, height)
        val dw: Drawable = resources.getDrawable(R.drawable.transparent)
        val adapter = CertLabelAdapter(labels, this)
        rvGrand.adapter = adapter
        adapter.setOnItemClickListener(object : CertLabelAdapter.OnLabelItemClickListener {
            override fun onItemClicked(pos: Int, data: CertLabel) {
                // An id of 0 or less is the prepended all-courses entry, so this branch sets
                // categoryId to empty instead of an id.
                if (data.id > 0) {
                    // A label with children keeps the popup open and shows the clicked label, as a
                    // one-element list, in the right-hand grid. Only a click there applies a
                    // filter and dismisses the popup.
                    if (data.childColumnList.isNotEmpty()) {
                        val adp = CertLabelChildAdapter(arrayListOf(data), this@TrainVideoActivity)
                        adp.setOnItemClickListener(object : CertLabelChildAdapter.OnChildLabelItemClickListener {
                            override fun onItemClicked(pos: Int, data: CertLabel) {
                                tvLabel.text = data.name
                                categoryId = data.id.toString()
                                pageNum = 1
                                getCourseList()
                                popupWindow.dismiss()
                            }
                        })
                        rvParent.adapter = adp

                    } else {
                        tvLabel.text = data.name
                        categoryId = data.id.toString()
                        pageNum = 1
                        getCourseList()
                        popupWindow.dismiss()
                    }
                } else {
                    tvLabel.text = data.name
                    categoryId = ""
                    pageNum = 1
                    getCourseList()
                    popupWindow.dismiss()
                }
            }
        })

        popupWindow.setBackgroundDrawable(dw)
        popupWindow.isOutsideTouchable = false
        popupWindow.isFocusable = true
        popupWindow.isOutsideTouchable = true
        popupWindow.showAsDropDown(tvLabel)
    }

    private fun getLabel() {
        OkHttpUtil.getInstance().requestAsyncGet(CertificationApi.GET_CERT_LABEL,
                TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                labels.clear()
                labels.addAll(GsonUtil.parseList(resp?.data, CertLabel::class.java))
                // Index 0 keeps this entry at the top. Its id of 0 sends clicks on it to the
                // branch that clears the filter.
                labels.add(0, CertLabel(arrayListOf(), 0, 0, "全部课程", 0, 0, 0, "", false))

            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
            }
        }, getToken())
    }

    /**
     * 热度类型
     */
    private fun showHotType() {
        val view = layoutInflater.inflate(R.layout.listview_layout, null)
        val lv = view.findViewById<View>(R.id.lvList) as ListView
        val height = DensityUtil.getScreenSize(this)[1] - DensityUtil.dp2px(this, 105f)
        val popupWindow = PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, height)
        val dw: Drawable = resources.getDrawable(R.drawable.transparent)
        val sortList = arrayListOf(
                getText(R.string.sort1).toString(),
                getText(R.string.sort2).toString(),
                getText(R.string.sort3).toString(),
                getText(R.string.sort4).toString())
        lv.adapter = StringListAdapter(this, sortList)
        // The position indexes sortList, which has exactly four items, so else only covers
        // position 3.
        lv.onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
            tvSort.text = sortList[position]
            orderType = when (position) {
                0 -> ""
                1 -> "like"
                2 -> "learn"
                else -> "time"
            }
            pageNum = 1
            getCourseList()
            popupWindow.dismiss()
        }

        // A click on the popup's root view, outside the list rows, closes it without changing the
        // sort.
        view.setOnClickListener { popupWindow.dismiss() }
        popupWindow.setBackgroundDrawable(dw)
        popupWindow.isOutsideTouchable = false
        popupWindow.isFocusable = true
        popupWindow.isOutsideTouchable = true
        popupWindow.showAsDropDown(tvSort)
    }

    /**
     * Sends the current filter, sort, and page as query parameters and merges the result into
     * data. A failure leaves data as it was, so a failed filter change still shows the earlier
     * results.
     */
    fun getCourseList() {
        showLoading(TAG)
        val map = arrayListOf(
                Param("categoryId", categoryId),
                Param("orderType", orderType),
                Param("pageSize", pageSize),
                Param("pageNum", pageNum),
                Param("flag", "false"))

        OkHttpUtil.getInstance().requestAsyncGet(CertificationApi.GET_CERT_VIDEOS,
                TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                // The cast expects a non-null parse result with a list and a total.
                val res = GsonUtil.fromJson(resp?.data, ResCourseList::class.java) as ResCourseList
                // Only page 1 clears, so a refresh or filter change replaces the list while
                // load-more appends.
                if (pageNum == 1) data.clear()
                data.addAll(res.list)
                setListAdapter()
                // Example: with total 23 and pageSize 10, after page 3 the list holds 23 items,
                // and 23 < 23 is false, so load-more turns off.
                refresh.setEnableLoadMore(data.size < res.total)
                stopRefreshLoadMore()
                dismissLoading()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                // Undoes the increment from onLoadMore so the next attempt asks for the same page;
                // page 1 is never decremented.
                if (pageNum > 1) pageNum--
                stopRefreshLoadMore()
                dismissLoading()
            }
        }, getToken(), map)
    }

    private fun setListAdapter() {
        if (data.size > 0) {
            tvNoData.visibility = View.GONE
        } else {
            tvNoData.visibility = View.VISIBLE
        }
        // On page 1 the adapter is attached again, which redraws the grid from the top; later
        // pages only notify the adapter of the added rows.
        if (pageNum == 1) {
            rvLesson.adapter = adp
        } else {
            adp.notifyDataSetChanged()
        }
        // The click listener is registered again on each call. It opens the detail screen with the
        // clicked course's id under the key "courseId".
        adp.setOnItemClickListener(object :CertLessonListAdapter.OnLessonItemClickListener{
            override fun onItemClicked(pos: Int, data: BaseCourse) {
                val bundle = Bundle()
                bundle.putInt("courseId",data.id)
                startActivity(TrainVideoDetailsActivity::class.java,bundle)
            }
        })
    }
}
