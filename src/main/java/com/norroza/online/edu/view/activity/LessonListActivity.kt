/*
 * Shows a two-column grid of courses that loads page by page, with popups and a search box to
 * sort, filter and search. Every control changes a field of the one shared reqLessonList, usually
 * resets pageNum to 1, and calls getData. getData sends the request to the presenter, picking the
 * method by the activity's type and by whether a search name is set. The presenter reports back
 * through the contract callbacks: setListAdapter replaces the list, notifyList appends to it,
 * setLabel fills the label popup, and setLoadMoreEnable and stopRefreshLoadMore update the refresh
 * layout. The intent extras decide between search mode and filter mode, and without extras nothing
 * is requested.
 */
package com.norroza.online.edu.view.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.ListView
import android.widget.PopupWindow

import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.request.ReqLessonList
import com.norroza.online.edu.api.bean.response.BaseCourse
import com.norroza.online.edu.api.bean.response.Labels
import com.norroza.online.edu.common.LessonListAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.presenter.LessonListPresenter
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.utils.LayoutManager
import com.norroza.online.edu.utils.PopWindowUtil
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.widget.DividerGridItemDecoration

import kotlinx.android.synthetic.main.activity_lesson_list.*

import unnamed.DensityUtil
import unnamed.LessonListContract
import unnamed.LogUtil
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.scwang.smart.refresh.layout.api.RefreshLayout
import unnamed.StringListAdapter
import unnamed.ToastUtils
import unnamed.txtRes

class LessonListActivity : UIActivity(), LessonListContract.LessonListView {

    private val TAG = javaClass.name
    private val data = ArrayList<BaseCourse>()
    /**
     * The adapter keeps a reference to data, so the list must be changed in place (clear, addAll)
     * and never reassigned, or the grid stops showing updates.
     */
    private val adp = LessonListAdapter(data, this)
    private val dataLabel = ArrayList<Labels>()
    /**
     * Holds the paging, sort, category, type and search state shared by every control; each change
     * here takes effect on the next getData call.
     */
    private val reqLessonList = ReqLessonList()    //请求结构

    /**
     * 列表类型，1 为精品课程
     */
    private var type = 0
    /**
     * Stays null until onCreate creates it; getData uses safe calls, so a request made before then
     * is silently skipped.
     */
    private var presenter: LessonListPresenter? = null
    private var label: Labels? = null

    /**
     * Appends a page to the existing rows rather than replacing them, and unlike setListAdapter it
     * leaves tvNoData alone.
     */
    override fun notifyList(data: ArrayList<BaseCourse>) {
        this.data.addAll(data)
        adp.notifyDataSetChanged()
    }

    /**
     * The refresh layout is reached with safe calls, so this can run even if the view is not
     * available.
     */
    override fun stopRefreshLoadMore() {
        dismissLoading()
        refresh?.finishLoadMore()
        refresh?.finishRefresh()
    }

    /**
     * Load-more stays on only while fewer rows are shown than the server total: 20 of 25 keeps it
     * on, 30 of 30 turns it off.
     */
    override fun setLoadMoreEnable(total: Int) {
        refresh.setEnableLoadMore(data.size < total)
    }

    /**
     * Rebuilds the label list with a synthetic "all" entry first; its id of -1 later makes the
     * label popup clear the category filter.
     */
    override fun setLabel(data: java.util.ArrayList<Labels>) {
        dataLabel.clear()
        dataLabel.add(Labels().apply {
            id = -1
            name = getString(R.string.allLesson)
            childCategoryList = ArrayList()
        }
        )
        // For the ordinary list (type 0) the premium category is hidden by its name; type 1 keeps
        // every label.
        dataLabel.addAll(if (type == 0) {
            data.filter { it.name!="精品课程" }
        } else data)
        LogUtil.error(dataLabel.size.toString() + "")
    }


    /**
     * Replaces the rows with the first page and toggles the empty-state text. It also attaches the
     * adapter and a new click listener each time.
     */
    override fun setListAdapter(dt: java.util.ArrayList<BaseCourse>) {
        data.clear()
        data.addAll(dt)

        if (data.size > 0) {
            tvNoData.visibility = View.GONE
        } else {
            tvNoData.visibility = View.VISIBLE
        }

        rvLesson.adapter = adp
        adp.setOnItemClickListener(object : LessonListAdapter.LessonItemClickListener {
            override fun onItemClicked(pos: Int, data: BaseCourse) {
                val bundle = Bundle()
                // The tapped course is passed to the detail screen as JSON under the "obj" key.
                bundle.putString("obj", GsonUtil.toJson(data))
                startActivity(LessonDetailActivity().javaClass, bundle)
            }
        })
    }

    //综合筛选弹窗
    @SuppressLint("InflateParams")
    fun showSortType() {
        val popv = layoutInflater.inflate(R.layout.listview_layout, null)
        val lvList = popv.findViewById<ListView>(R.id.lvList)
        val pop = PopupWindow(popv, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        val bg = resources.getDrawable(R.drawable.transparent)
        val items = arrayListOf(getText(R.string.sort1).toString(), getText(R.string.sort2).toString(), getText(R.string.sort3).toString(), getText(R.string.sort4).toString())
        lvList.adapter = StringListAdapter(this, items)
        lvList.setOnItemClickListener { _, _, position, _ ->
            tvSort.text = items[position]
            // Maps the tapped row to the server sort key, so row 2 sends "人气". Row 0 (and any
            // other row) sends an empty string.
            reqLessonList.orderType = when (position) {
                1 -> "好评"
                2 -> "人气"
                3 -> "时间"
                else -> ""
            }
            reqLessonList.pageNum = 1
            getData()
            pop.dismiss()
        }
        // Tapping the popup's root view outside the list closes it without changing anything.
        popv.setOnClickListener { pop.dismiss() }
        pop.setBackgroundDrawable(bg)
        pop.isOutsideTouchable = false
        pop.isFocusable = true
        pop.showAsDropDown(tvSort)
    }

    //标签弹窗
    @SuppressLint("InflateParams")
    fun showLabelType() {
        val typePop = PopWindowUtil.getTypePop(this,
                object : PopWindowUtil.LabelSelectListener {
                    override fun onResult(pos: Int, content: Labels) {
                        label = content
                        // Only a positive id sets a category; the synthetic "all" entry (id -1),
                        // or an id of 0, clears it to an empty string.
                        reqLessonList.categoryId =
                                if (content.id > 0) label?.id.toString() else ""
                        tvLabel.text = content.name
                        reqLessonList.pageNum = 1
                        getData()
                    }
                }, dataLabel)
        typePop.isOutsideTouchable = true
        typePop.showAsDropDown(tvSort)
    }

    //分类
    @SuppressLint("InflateParams")
    fun showHotType() {
        val popv = layoutInflater.inflate(R.layout.listview_layout, null)
        val lvList = popv.findViewById<ListView>(R.id.lvList)
        // Unlike the sort popup, this one fills the screen height.
        val pop = PopupWindow(popv, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        val bg = resources.getDrawable(R.drawable.transparent)
        bg.alpha = 250
        val items = arrayListOf(getText(R.string.hot_lesson).toString(), getText(R.string.good_lesson).toString(), getText(R.string.quality_lesson).toString())
        lvList.adapter = StringListAdapter(this, items)
        lvList.setOnItemClickListener { _, _, position, _ ->
            reqLessonList.type = items[position]
            reqLessonList.pageNum = 1
            getData()
            pop.dismiss()
        }
        popv.setOnClickListener { pop.dismiss() }
        pop.setBackgroundDrawable(bg)
        pop.isOutsideTouchable = true
        pop.showAsDropDown(tvSort)
    }

    /**
     * Labels are fetched again on every call. Type 1 uses the premium endpoints; otherwise a
     * non-empty name switches from the plain list call to the search call.
     */
    private fun getData() {
        showLoading(TAG)
        when (type) {
            1 -> {
                presenter?.getGreatLabel()
                presenter?.getGreatLesson(reqLessonList)
            }
            else -> {
                presenter?.getLabel()
                if (reqLessonList.name.isNullOrEmpty())
                    presenter?.getData(reqLessonList) else
                    presenter?.searchData(reqLessonList)
            }
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lesson_list)
        rvLesson.layoutManager = LayoutManager().createGridLayoutManager(this, 2)
        val decoration = DividerGridItemDecoration(this,
                DensityUtil.dp2px(this, 10f),
                resources.getColor(R.color.grayActivityColor))
        rvLesson.addItemDecoration(decoration)

        tvSort.setOnClickListener { showSortType() }

        tvHot.setOnClickListener { showHotType() }

        tvLabel.setOnClickListener { showLabelType() }

        ivBack.setOnClickListener { onBackPressed() }

        refresh.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // Moves to the next page without resetting any filters; refresh goes back to page
                // 1.
                reqLessonList.pageNum += 1
                getData()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                reqLessonList.pageNum = 1
                getData()
            }
        })

        // Only rdGood and rdLearn change the ordering and reset the page. Any other checked id
        // refetches with the current settings and the current page.
        rgLesson.setOnCheckedChangeListener { _, checkId ->
            if (checkId == R.id.rdGood) {
                reqLessonList.orderType = "好评率"
                reqLessonList.pageNum = 1
            }

            if (checkId == R.id.rdLearn) {
                reqLessonList.orderType = "人气"
                reqLessonList.pageNum = 1
            }
            getData()
        }

        edtSearch.setOnEditorActionListener { _, actionId, _ ->
            val txt = edtSearch.text.toString().trim()
            // Only the IME search action with non-blank text starts a search. Anything else
            // returns false so the default editor handling runs, so this listener cannot clear the
            // search.
            if (actionId == EditorInfo.IME_ACTION_SEARCH && txt.isNotEmpty()) {
                reqLessonList.name = txt
                reqLessonList.pageNum = 1
                getData()
                true
            } else false
        }

        presenter = LessonListPresenter(this)

        // All request defaults and the first load are gated on extras being present.
        val b = intent.extras
        if (b != null) {
            // Inside apply, type refers to the request's field, not the activity's type, which is
            // read separately just below.
            reqLessonList.apply {
                orderType = "时间"
                pageNum = 1
                pageSize = 10
                this.type = ""
            }

            type = b.getInt("type", 0)
            // Search mode overrides the default "时间" order with "好评" and shows the search box and
            // sort radio group.
            if (b.containsKey("name")) {
                reqLessonList.name = b.getString("name")
                edtSearch.setText(reqLessonList.name)
                reqLessonList.orderType = "好评"
                rgLesson.visibility = View.VISIBLE
                edtSearch.visibility = View.VISIBLE
                getData()
                //单独搜索
            } else {// 列表...筛选
                // In filter mode, a label id of -1 leaves categoryId unset; any other id,
                // including 0, is sent as the category.
                label = b.getSerializable("label") as Labels?
                if (label != null) {
                    reqLessonList.name = ""
                    if (label!!.id > -1) reqLessonList.categoryId = label!!.id.toString()
                    if (!label!!.name.isNullOrEmpty()) tvLabel.text = label!!.name
                    else tvLabel.txtRes(R.string.allSubject)
                }

                llLesson.visibility = View.VISIBLE
                edtSearch.visibility = View.GONE
                tvTitle.visibility = View.VISIBLE
                getData()
            }
        }

    }

    /**
     * 查询课程视频的学习权限，无权限时提示
     */
    private fun getCourseAuth(course: BaseCourse) {
        // Sends a GET with the token and courseId. Data that does not parse as "true" shows the
        // no-permission toast, and null data returns quietly after hiding the loader.
        showLoading(TAG)
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_COURSE_AUTH, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                dismissLoading()
                if (resp != null) {
                    val isPerm = resp.data ?: return
                    if (!isPerm.toBoolean())
                        ToastUtils.showFormattedToast(getString(R.string.暂无该视频的学习权限))
                }
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                dismissLoading()
            }
        }, getToken(), Param("courseId", course.id))
    }

    /**
     * Loading is shown by showLoading in getData and hidden in stopRefreshLoadMore, so this
     * callback does nothing.
     */
    override fun showProgress(isShow: Boolean) {

    }

    /**
     * The presenter is created directly in onCreate, so the argument passed here is not stored.
     */
    override fun setPresenter(presenter: LessonListPresenter) {

    }

    override fun onSuccess(code: Int, resp: String) {


    }

    override fun onError(code: Int, err: String) {

    }

}
