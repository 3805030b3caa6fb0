/*
 * Shows a student's moral-evaluation records, score and class details for one school and one term.
 * On start, getSchool collects the distinct schools from the user's college info, and setSelect
 * stores the chosen school id and calls getStuNum. getStuNum loads the terms, picks the one
 * flagged current, and through setStuNum issues getList (the record list) and getInfo (score,
 * level and class details) back to back. The ViewPager shows one text page per info entry, built
 * into the shared infoStr/infoView lists by showInView, or by showBase when there is no score
 * data. Refreshing, or picking another school or term, re-runs part of this chain.
 */
package com.norroza.online.edu.view.activity.morality_evaluate

import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.viewpager.widget.ViewPager

import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.MoralityApi
import com.norroza.online.edu.api.bean.response.CheckTabBean
import com.norroza.online.edu.api.bean.response.morality.MoralityInfo
import com.norroza.online.edu.api.bean.response.morality.MoralityRecord
import com.norroza.online.edu.api.bean.response.morality_discipline.ResMoralityStuNum
import com.norroza.online.edu.base.MyApplication
import com.norroza.online.edu.common.adapter.StringPagerAdapter
import com.norroza.online.edu.common.adapter.morality_evaluate.MoralityRecordAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.utils.PopListUtils
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.view.activity.WebActivity

import kotlinx.android.synthetic.main.activity_stu_morality_record.*

import unnamed.AppConfig
import unnamed.DateUtils
import unnamed.ImageLoader2
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.scwang.smart.refresh.layout.api.RefreshLayout
import unnamed.ToastUtils

import org.json.JSONArray
import org.json.JSONObject

class StuMoralityRecordActivity : UIActivity() {
    private val TAG = javaClass.name

    /**
     * infoStr backs the pager adapter; infoView holds the matching TextViews, and only its size is
     * read, to bound the arrow navigation.
     */
    private val infoStr = ArrayList<String>()
    private val infoView = ArrayList<View>()
    private lateinit var vpAdapter: StringPagerAdapter

    /**
     * These are the terms of the selected school. stuNumIndex points at the chosen term and must
     * be below stuNum.size before getList or getInfo index into the list.
     */
    private val stuNum = ArrayList<ResMoralityStuNum>()
    private var stuNumIndex = 0
    /**
     * Load-more is disabled in init, so with 1000 rows per page a single page is normally
     * requested.
     */
    private val pageSize = 1000
    private var pageNum = 1
    private val record = ArrayList<MoralityRecord>()
    private val infoArr = ArrayList<MoralityInfo>()
    /**
     * setAdapter replaces this instance on every first-page response, so it only matters until the
     * first list arrives.
     */
    private var adapter = MoralityRecordAdapter(record, this)

    /**
     * The id stays -1 until setSelect assigns a real school id. sch holds the distinct schools,
     * schools holds their names for the picker, and index is the picked position in both.
     */
    private var schoolId = -1
    private val sch = arrayListOf<CheckTabBean>()
    private var schools = arrayListOf<String>()
    private var index = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_stu_morality_record)
        init()
    }

    private fun init() {
        cvTitle.setTitleWithBack(resources.getString(R.string.moralityInfo), this)
        rvList.layoutManager = LinearLayoutManager(this)
        ImageLoader2.setBackgroundResource(this, rlTop, R.drawable.stu_morality_bg)
        // Load-more advances the page and fetches only the list. Refresh returns to page 1 and
        // restarts from the term request, so terms, list and info all reload.
        refresh.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                pageNum++
                getList()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                pageNum = 1
                getStuNum()
            }
        })
        tvLine.visibility = View.GONE
        llRight.visibility = View.GONE
        tvSchool.visibility = View.VISIBLE
        llTitle.visibility = View.VISIBLE
        tvSchool.setOnClickListener { showPop() }
        tvStuNum.setOnClickListener { showStuNumPop() }

        tvRule.setOnClickListener { getRule() }
        left.setOnClickListener {
            // The arrows move the pager one page within 0..infoView.size-1. For example, with 3
            // pages the right arrow stops at item 2.
            if (vpInfo.currentItem > 0) {
                vpInfo.currentItem--
            }
        }
        right.setOnClickListener {
            if (vpInfo.currentItem < infoView.size - 1) {
                vpInfo.currentItem++
            }
        }
        refresh.setEnableLoadMore(false)
        getSchool()
        // setSelect reads sch[index], so school selection runs only when the user has college info
        // to fill sch from.
        if (MyApplication.getInstance()?.userAllInfo?.userCollegeInfoDTO.isNullOrEmpty().not()) {
            getStrs()
            setSelect()
        }
        vpInfo.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            // Each arrow switches to its alternate drawable at the first or last page.
            override fun onPageSelected(position: Int) {
                left.setImageResource(if (vpInfo.currentItem > 0) R.drawable.ic_big_left else R.drawable.ic_big_left2)
                right.setImageResource(if (vpInfo.currentItem < infoView.size - 1) R.drawable.ic_big_right else R.drawable.ic_big_right2)
            }

        })
    }

    /**
     * Fallback pager content used when no score data exists. It adds one page per college-info
     * entry that belongs to the selected school, clears the level icon and shows a score of 0.0.
     */
    private fun showBase() {
        infoView.clear()
        infoStr.clear()
        ivLevel.setImageDrawable(null)
        MyApplication.getInstance()?.userAllInfo?.userCollegeInfoDTO?.forEach { student ->
            if (schoolId == student.schoolId) {
                // The vararg append adds the department, major and class lines in order.
                val str = StringBuffer()
                str.append(
                    "  ${getString(R.string.系部)}：${student.departmentName}\n",
                    "  ${getString(R.string.major)}：${student.majorName}\n",
                    "  ${getString(R.string.Class)}：${student.className}\n"
                )
                val textView = TextView(this)
                textView.layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                textView.text = str.toString()
                textView.gravity = Gravity.CENTER_VERTICAL
                textView.setTextColor(Color.parseColor(AppConfig.colorTextSecondary))
                infoStr.add(str.toString())
                infoView.add(textView)
                tvScore.text = "0.0"
            }
        }
        // The adapter is created once over infoStr. Later calls refill that same list and only
        // notify the adapter of the change.
        if (!this::vpAdapter.isInitialized) {
            vpAdapter = StringPagerAdapter(infoStr)
            vpInfo.adapter = vpAdapter
        } else {
            vpAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Builds one pager page per MoralityInfo. The level icon and score are overwritten on each
     * pass, so the values of the last entry remain on screen. The arrows appear only when there
     * are two or more entries.
     */
    private fun showInView() {
        infoView.clear()
        infoStr.clear()
        left.visibility = if (infoArr.size > 1) View.VISIBLE else View.GONE
        right.visibility = if (infoArr.size > 1) View.VISIBLE else View.GONE
        infoArr.forEach {
            ivLevel.setImageResource(
                when (it.assessLevel) {
                    1 -> R.mipmap.morality_perfect
                    2 -> R.mipmap.morality_good
                    3 -> R.mipmap.morality_qualifed
                    else -> R.mipmap.morality_unqualified
                }
            )
            val str = StringBuffer()
            str.append(
                "  ${getString(R.string.系部)}：${it.facultyName}\n",
                "  ${getString(R.string.major)}：${it.majorName}\n",
                "  ${getString(R.string.Class)}：${it.className}\n",
                "  ${getString(R.string.instructor)}：${it.instructorName}"
            )
            val textView = TextView(this)
            textView.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            textView.text = str.toString()
            textView.gravity = Gravity.CENTER_VERTICAL
            textView.setTextColor(Color.parseColor(AppConfig.colorTextSecondary))
            infoStr.add(str.toString())
            infoView.add(textView)
            tvScore.text = "${it.score}"
        }
        if (!this::vpAdapter.isInitialized) {
            vpAdapter = StringPagerAdapter(infoStr)
            vpInfo?.adapter = vpAdapter
        } else {
            vpAdapter.notifyDataSetChanged()
        }
    }

    /**
     * A single helper ends whichever gesture is running, refresh or load-more.
     */
    private fun stopRefreshLoadMore() {
        refresh?.finishRefresh()
        refresh?.finishLoadMore()
    }


    /**
     * 获取考评学期
     */
    private fun getStuNum() {
        // An empty term list clears the records, ends loading and shows a toast without requesting
        // the list or info. Otherwise setStuNum continues the chain.
        val param = ArrayList<Param>()
        param.add(Param("universityId", schoolId))
        OkHttpUtil.getInstance().requestAsyncGet(
            MoralityApi.GET_MORALITY_STU_NUM,
            TAG, object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    val datum = GsonUtil.parseList(resp?.data, ResMoralityStuNum::class.java)
                    stuNum.clear()
                    stuNum.addAll(datum)
                    if (stuNum.isEmpty()) {
                        dismissLoading()
                        stopRefreshLoadMore()
                        record.clear()
                        adapter.notifyDataSetChanged()
                        showToast(getString(R.string.未设置学年))
                        return
                    }
                    stuNum.forEach {
                        // When several terms are flagged current, the last one wins. When none is
                        // flagged, stuNumIndex keeps its previous value.
                        if (it.current == 1) stuNumIndex = stuNum.indexOf(it)
                    }
                    setStuNum()
                }

                override fun OnFailed(e: String?, code: Int) {
                    ToastUtils.showFormattedToast(e)
                    stopRefreshLoadMore()
                }
            }, getToken(), param
        )
    }

    private fun setStuNum() {
        // Guards the indexing in getList and getInfo, which both read stuNum[stuNumIndex].
        if (stuNumIndex < stuNum.size) {
            tvStuNum.text = stuNum[stuNumIndex].name
            getList()
            getInfo()
        }
    }

    /**
     * 获取考评列表
     */
    private fun getList() {
        // Sends the first class id of the selected school as a string, together with the page and
        // term. Page 1 replaces the records and later pages append to them; this callback is the
        // one that ends the refresh indicator.
        val param = ArrayList<Param>()
        param.add(Param("userId", user_2!!.id))
        param.add(Param("universityId", schoolId))
        param.add(Param("pageNum", pageNum))
        param.add(Param("classId", getClassId()[0].toString()))
        param.add(Param("pageSize", pageSize))
        param.add(Param("termId", stuNum[stuNumIndex].id))
        OkHttpUtil.getInstance().requestAsyncGet(
            Api().GET_STU_MORALITY_LIST,
            TAG,
            object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    val data = GsonUtil.parseList(resp?.data, MoralityRecord::class.java)
                    if (pageNum == 1) record.clear()
                    record.addAll(data)
                    setAdapter()
                    stopRefreshLoadMore()
                }

                override fun OnFailed(e: String?, code: Int) {
                    ToastUtils.showFormattedToast(e)
                    stopRefreshLoadMore()
                }
            }, getToken(), param
        )
    }

    /**
     * Posts a JSON body containing every class id of the selected school as an array, and the term
     * id under timeId. When the data is the literal text null, or the request fails, showBase
     * fills the pager instead.
     */
    private fun getInfo() {
        val param = JSONObject()
        param.put("userId", user_2!!.id)
        param.put("universityId", schoolId)
        param.put("classIds", getClassId())
        param.put("timeId", stuNum[stuNumIndex].id)
        OkHttpUtil.getInstance().requestPostJson(
            MoralityApi.GET_SCORE_FOR_STU_NUM,
            TAG, object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    if (resp?.data != "null") {
                        val data = GsonUtil.parseList(resp?.data, MoralityInfo::class.java)
                        infoArr.clear()
                        infoArr.addAll(data)
                        showInView()
                    } else {
                        showBase()
                        tvNoData.visibility = View.VISIBLE
                    }
                }

                override fun OnFailed(e: String?, code: Int) {
                    showBase()
                    ToastUtils.showFormattedToast(e)
                    stopRefreshLoadMore()
                }
            }, getToken(), param.toString()
        )
    }

    /**
     * 获取考评规则
     */
    private fun getRule() {
        // On success, opens WebActivity with the rule title and the url field of the response data
        // under the html key. Data equal to the text null shows a toast instead.
        showLoading(TAG)
        val param = ArrayList<Param>()
        param.add(Param("userId", user_2!!.id))
        param.add(Param("universityId", schoolId))
        OkHttpUtil.getInstance().requestAsyncGet(
            Api().GET_MORALITY_RULE,
            TAG,
            object : NetCallBack {
                override fun OnFailed(e: String?, code: Int) {
                    ToastUtils.showFormattedToast(e)
                    dismissLoading()
                }

                override fun OnSuccess(resp: BaseResp?) {
                    dismissLoading()
                    if (resp?.data != "null") {
                        val bundle = Bundle()
                        bundle.putString("name", getString(R.string.考评规则))
                        bundle.putString("html", JSONObject(resp?.data).optString("url"))
                        startActivity(WebActivity::class.java, bundle)
                    } else {
                        ToastUtils.showResToast(R.string.未设置考评规则)
                    }
                }
            }, getToken(), param
        )
    }

    //设置适配器
    private fun setAdapter() {
        // Page 1 attaches a new adapter over the same record list, and later pages only notify it.
        // The click listener and the no-data label are refreshed on every call.
        if (pageNum == 1) {
            adapter = MoralityRecordAdapter(record, this)
            rvList.adapter = adapter
        } else {
            adapter.notifyDataSetChanged()
        }
        adapter.setOnItemClickListener(RecordItemClickListener())
        tvNoData.visibility = if (adapter.itemCount < 1) View.VISIBLE else View.GONE
        rvList.adapter = adapter
    }

    class RecordItemClickListener : MoralityRecordAdapter.MoralityRecordClickListener {
        /**
         * Clicking a record does nothing.
         */
        override fun onItemClicked(position: Int, data: MoralityRecord) {
            // 点击记录无操作
        }
    }

    private fun setSelect() {
        // Requires index to be within sch. Changing school reloads the terms, which then reload
        // the list and info.
        tvSchool.text = sch[index].name
        schoolId = sch[index].id
        getStuNum()
    }

    //学校选择
    private fun showPop() {
        // Rebuilds the names from sch before showing the picker. The picker's first option
        // position becomes the school index.
        getStrs()
        DateUtils.showList(
            this, schools
        ) { options1, option2, options3, v ->
            index = options1
            setSelect()
        }
    }

    private fun showStuNumPop() {
        PopListUtils.showSinglePop(
            this,
            getString(R.string.学年),
            stuNum,
            object : PopListUtils.SingleChoiceListener {
                override fun onResult(pos: Int, pop: PopupWindow) {
                    // Choosing a term reloads the list and info for that term without fetching the
                    // terms again.
                    stuNumIndex = pos
                    setStuNum()
                    pop.dismiss()
                }

            }).showAsDropDown(cvTitle)
    }

    //初始化学院
    private fun getSchool() {
        // Creates one bean per college entry, carrying the school id, the school name and the
        // class id (in resId). distinctBy keeps the first bean for each school id; for example,
        // entries for schools 5, 5 and 7 give beans 5 and 7. sch is appended to, not cleared, and
        // init calls this once.
        val sc1 = arrayListOf<CheckTabBean>()
        MyApplication.getInstance()?.userAllInfo?.userCollegeInfoDTO?.forEach { student ->
            val schoolBean = CheckTabBean()
            schoolBean.id = student.schoolId
            schoolBean.name = student.schoolName
            schoolBean.resId = student.classId
            sc1.add(schoolBean)
        }
        sch.addAll(sc1.distinctBy { it.id })
        // The school row stays visible only when there is a choice, i.e. more than one school.
        llTitle.visibility = if (sch.size > 1) View.VISIBLE else View.GONE
    }

    private fun getStrs() {
        schools.clear()
        sch.forEach {
            schools.add(it.name)
        }
    }

    /**
     * Collects, in order, the class id of every college entry in the selected school. If no entry
     * matches, the array is empty.
     */
    private fun getClassId(): JSONArray {
        val classId = JSONArray()
        MyApplication.getInstance()?.userAllInfo?.userCollegeInfoDTO?.forEach { student ->
            if (schoolId == student.schoolId) {
                classId.put(student.classId)
            }
        }
        return classId
    }
}
