/*
 * Shows one student's moral-education evaluation for a chosen school year: a summary (level icon,
 * name, score) and a list of records. init reads the "obj" and "score" extras into sch and score,
 * then getStuNum fetches the school's years and picks the one flagged current. setStuNum shows
 * that year's name and starts getList and getScore. getList fills record and setAdapter rebinds
 * the list, while getScore fills infoArr and initView fills the header. stuNumIndex picks the year
 * for both requests, and pageNum decides whether a list response replaces or extends record.
 */
package com.norroza.online.edu.view.activity.morality_evaluate

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.MoralityApi
import com.norroza.online.edu.api.bean.response.ResTeachClass
import com.norroza.online.edu.api.bean.response.morality.MoralityInfo
import com.norroza.online.edu.api.bean.response.morality.MoralityRecord
import com.norroza.online.edu.api.bean.response.morality.StusMorality
import com.norroza.online.edu.api.bean.response.morality_discipline.ResMoralityStuNum
import com.norroza.online.edu.common.adapter.morality_evaluate.MoralityRecordAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.utils.PopListUtils
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.widget.CustomTitleBar
import com.scwang.smart.refresh.layout.SmartRefreshLayout

import org.json.JSONArray
import org.json.JSONObject

import unnamed.ImageLoader2
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.scwang.smart.refresh.layout.api.RefreshLayout
import unnamed.ToastUtils

/**
 *德育评价
 */
class TMoralityRecordActivity : UIActivity() {
    /**
     * Passed as the tag of every request and to showLoading.
     */
    private val TAG = javaClass.name

    /**
     * Class parsed from the "obj" extra; its schoolId and id become universityId and classId(s).
     * It stays null if there are no extras, and later !! uses assume it was set.
     */
    private var sch: ResTeachClass.TeachClass? = null
    /**
     * Student entry parsed from the "score" extra; its userId goes into both requests and
     * studentStatusInformation decides whether btnCommit shows.
     */
    private var score: StusMorality.ListBean? = null


    /**
     * School years from getStuNum, shown by showPop and indexed by stuNumIndex.
     */
    private val stuNum = ArrayList<ResMoralityStuNum>()
    /**
     * Starts at 0, then moves to the year with current == 1 or to the popup choice.
     */
    private var stuNumIndex = 0 //学年

    /**
     * Filled by getScore and rendered by initView.
     */
    private val infoArr = ArrayList<MoralityInfo>()


    /**
     * Every list request asks for up to 1000 records in a single page.
     */
    private val pageSize = 1000
    /**
     * Page 1 means the response replaces record; a higher page appends to it.
     */
    private var pageNum = 1
    private val record = ArrayList<MoralityRecord>()
    /**
     * Wraps the same record list the requests fill; setAdapter builds a new one for each page-1
     * response.
     */
    private var adapter = MoralityRecordAdapter(record, this)

    /**
     * Attached in setAdapter; record taps do nothing.
     */
    class RecordClickListener : MoralityRecordAdapter.MoralityRecordClickListener {

        override fun onItemClicked(position: Int, data: MoralityRecord) {
            // item clicks are ignored
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before init, because init looks up its views.
        setContentView(R.layout.activity_t_morality_record)
        init()
    }

    private fun init() {
        findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(getString(R.string.德育成绩), this)
        findViewById<RecyclerView>(R.id.rvList).layoutManager = LinearLayoutManager(this)
        // top bg
        ImageLoader2.setBackgroundResource(this, findViewById(R.id.rlTop), R.drawable.stu_morality_bg)
        //refresh
        findViewById<SmartRefreshLayout>(R.id.refresh).setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            // Load-more is switched off at the end of init, so a pull-up gesture does not reach
            // this.
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                pageNum++
                getList()
            }

            // Only the list is reloaded, not the score. With no year available (for example an
            // empty stuNum), only the refresh indicator is stopped, because getList indexes
            // stuNum.
            override fun onRefresh(refreshLayout: RefreshLayout) {
                pageNum = 1
                adapter.clear()
                if (stuNumIndex < stuNum.size) {
                    getList()
                } else {
                    stopRefreshLoadMore()
                }
            }
        })

        findViewById<RelativeLayout>(R.id.rlTop).visibility = View.VISIBLE
        // getStuNum runs only from here, so without extras nothing is loaded.
        intent?.extras?.let { extras ->
            sch = GsonUtil.fromJson(extras.getString("obj"), ResTeachClass.TeachClass()::class.java) as ResTeachClass.TeachClass
            score = GsonUtil.fromJson(extras.getString("score"), StusMorality.ListBean::class.java) as StusMorality.ListBean
            // Shown only for status 1 or 4. INVISIBLE keeps the button's layout space, unlike
            // GONE.
            findViewById<Button>(R.id.btnCommit).visibility =
                if (score?.studentStatusInformation == 1 || score?.studentStatusInformation == 4) {
                    View.VISIBLE
                } else {
                    View.INVISIBLE
                }
            getStuNum()
        }

        //点击学年
        findViewById<TextView>(R.id.tvStuNum).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                showPop()
            }
        })
        findViewById<Button>(R.id.btnCommit).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Passes the same extras on to the grading screen.
                startActivity(MoralityGradeActivity_v2()::class.java, intent.extras)
            }
        })
        findViewById<SmartRefreshLayout>(R.id.refresh).setEnableLoadMore(false)

    }

    /**
     * Each entry writes the same three views, so with several entries the last one shows; an empty
     * infoArr leaves the views as they were.
     */
    private fun initView() {
        infoArr.forEach {
            val level1 = it.assessLevel
            findViewById<ImageView>(R.id.ivLevel).setImageResource(
                when (level1) {
                    // Levels 1–3 have their own images; any other value, e.g. 0 or 5, shows the
                    // unqualified image.
                    1 -> R.drawable.morality_perfect
                    2 -> R.drawable.morality_good
                    3 -> R.drawable.morality_qualifed
                    else -> R.drawable.morality_unqualified
                }
            )
            findViewById<TextView>(R.id.tvName).text = it.userName
            findViewById<TextView>(R.id.tvScore).text = "${it.score} "
        }
    }

    private fun showPop() {
        // Picking a year stores its index and reloads both the list and the score through
        // setStuNum.
        PopListUtils.showSinglePop(this, "学年", stuNum, object : PopListUtils.SingleChoiceListener {
            override fun onResult(pos: Int, pop: PopupWindow) {
                pop.dismiss()
                stuNumIndex = pos
                setStuNum()
            }
        }).showAsDropDown(findViewById<CustomTitleBar>(R.id.cvTitle))
    }

    private fun setStuNum() {
        // Guards the stuNum indexing done here and in getList and getScore.
        if (stuNumIndex < stuNum.size) {
            findViewById<TextView>(R.id.tvStuNum).text = stuNum[stuNumIndex].name
            getList()
            getScore()
        }

    }

    /**
     * Finishes both indicators, whichever of them is running.
     */
    private fun stopRefreshLoadMore() {
        findViewById<SmartRefreshLayout>(R.id.refresh)?.finishRefresh()
        findViewById<SmartRefreshLayout>(R.id.refresh)?.finishLoadMore()
    }

    private fun getStuNum() {
        // The loading indicator is dismissed here only when the call fails or no year exists;
        // otherwise the requests started by setStuNum dismiss it.
        showLoading(TAG)
        val paramList = ArrayList<Param>()
        sch!!.schoolId.let { schoolId ->
            paramList.add(Param("universityId", schoolId))
        }
        OkHttpUtil.getInstance().requestAsyncGet(MoralityApi.GET_MORALITY_STU_NUM, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                val result = GsonUtil.parseList(resp?.data, ResMoralityStuNum::class.java)
                stuNum.clear()
                stuNum.addAll(result)
                if (stuNum.isEmpty()) {
                    dismissLoading()
                    ToastUtils.showResToast(R.string.未设置学年)
                } else {
                    // If several years have current == 1, the last one wins; if none has it, the
                    // index keeps its earlier value (0 on first load).
                    stuNum.forEach {
                        if (it.current == 1) {
                            stuNumIndex = stuNum.indexOf(it)
                        }
                    }
                    setStuNum()
                }

            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                dismissLoading()
            }

        }, getToken(), paramList)
    }

    /**
     * 获取德育评分
     **/
    private fun getScore() {
        showLoading(TAG)
        // The body carries userId, universityId, the selected timeId, and classIds as a
        // one-element array holding the class id.
        val json = JSONObject()
        val schArr = JSONArray()
        schArr.put(sch!!.id)
        json.put("userId", score!!.userId)
        json.put("universityId", sch!!.schoolId)
        json.put("classIds", schArr)
        json.put("timeId", stuNum[stuNumIndex].id)

        OkHttpUtil.getInstance().requestPostJson(MoralityApi.GET_SCORE_FOR_STU_NUM, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                dismissLoading()
                // A data value equal to the text "null" counts as no score: the header is cleared
                // and tvNoData is shown.
                if (resp?.data != "null") {
                    infoArr.clear()
                    infoArr.addAll(GsonUtil.parseList(resp?.data ?: null, MoralityInfo()::class.java))
                    initView()
                } else {
                    //获取数据为空
                    infoArr.clear()
                    findViewById<ImageView>(R.id.ivLevel).setImageDrawable(null)
                    findViewById<TextView>(R.id.tvName).text = ""
                    findViewById<TextView>(R.id.tvScore).text = ""
                    findViewById<TextView>(R.id.tvNoData).visibility = View.VISIBLE


                }
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                dismissLoading()
            }
        }, getToken(), json.toString())
    }

    /** 获取列表 **/
    private fun getList() {
        // Query is built from userId, universityId, classId, timeId, pageNum and pageSize.
        val paramList = ArrayList<Param>()

        score!!.userId.let {
            paramList.add(Param("userId", it))
        }
        sch!!.schoolId.let {
            paramList.add(Param("universityId", it))
        }
        sch!!.id.let {
            paramList.add(Param("classId", it))
        }
       // stuNumIndex must be valid here; getList is reached only after its caller checked it
       // against stuNum.
       stuNum[stuNumIndex].id.let {
            paramList.add(Param("timeId", it))
        }
        pageNum.let {
            paramList.add(Param("pageNum", it))
        }
        pageSize.let {
            paramList.add(Param("pageSize", it))
        }
        val api = Api()
        OkHttpUtil.getInstance().requestAsyncGet(api.GET_STU_MORALITY_LIST, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                val list = GsonUtil.parseList(resp?.data, MoralityRecord()::class.java)
                // A response for page 1 replaces earlier records, and a later page appends to
                // them.
                if (pageNum == 1) {
                    record.clear()
                }
                record.addAll(list)
                setAdapter()
                // The refresh indicator and the loading indicator are stopped on both success and
                // failure.
                stopRefreshLoadMore()
                dismissLoading()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                dismissLoading()
                stopRefreshLoadMore()
            }
        }, getToken(), paramList)
    }

    private fun setAdapter() {
        // Page 1 gets a fresh adapter over record; later pages only notify the existing one.
        if (pageNum == 1) {
            adapter = MoralityRecordAdapter(record, this)
            findViewById<RecyclerView>(R.id.rvList).adapter = adapter
        } else {
            adapter.notifyDataSetChanged()
        }
        adapter.setOnItemClickListener(RecordClickListener())
        // tvNoData follows the list's item count, shown when the list has no records.
        if (adapter.itemCount < 1) {
            findViewById<TextView>(R.id.tvNoData).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.tvNoData).visibility = View.GONE
        }
        findViewById<RecyclerView>(R.id.rvList).adapter = adapter
    }

}
