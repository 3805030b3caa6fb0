/*
 * Shows one lesson's interaction record, passed in as JSON, and then loads and lists the
 * interaction items recorded for it. onCreate parses the "obj" extra into details and calls
 * showDetails. showDetails fills the header and starts getRecord, whose success callback refills
 * record and binds it through showRecord. Tapping a row calls getInteractStu with that item, which
 * refills stus and opens showStuDialog, a full-screen popup listing those students. The activity
 * owns the stus and record lists and clears each one before refilling it, so every response
 * replaces the earlier rows rather than adding to them.
 */
package com.norroza.online.edu.view.activity.random

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.RandomApi
import com.norroza.online.edu.api.bean.response.random.InteractiveRecord
import com.norroza.online.edu.api.bean.response.random.LessonInteractiveRecord
import com.norroza.online.edu.api.bean.response.random.Student
import com.norroza.online.edu.common.adapter.random.InteractiveRecordAdapter
import com.norroza.online.edu.common.adapter.random.InteractiveStuAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.widget.CustomTitleBar
import com.scwang.smart.refresh.layout.SmartRefreshLayout

import unnamed.DateUtils
import unnamed.ToastUtils

//交互详情
class InteractiveDetailsActivity : UIActivity() {
    /**
     * Set only from the "obj" extra. getRecord relies on it being non-null, and that holds because
     * getRecord is only reached from inside the null check in showDetails.
     */
    private var details:LessonInteractiveRecord?=null  //详情数据
    /**
     * Used both as the request tag and as the loading tag.
     */
    private val tag = javaClass.name
    private val stus: ArrayList<Student> = arrayListOf()
    private val record: ArrayList<InteractiveRecord> = arrayListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_interactive_details)
        //设置列表布局管理器
        findViewById<RecyclerView>(R.id.rvRecord).layoutManager = LinearLayoutManager(this)
        //初始化刷新列表
        val refreshLayout = findViewById<SmartRefreshLayout>(R.id.refresh)
        // Load-more is off because both requests ask for a single page of up to 1000 rows.
        refreshLayout?.setEnableLoadMore(false)

        //初始化头
        findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(getString(R.string.记录详情), this)
        //获取数据
        val b = intent.extras
        // Without extras nothing is parsed or requested, and the screen keeps its layout defaults.
        b?.let {
            details= GsonUtil.fromJson(b.getString("obj"), LessonInteractiveRecord::class.java) as LessonInteractiveRecord
            showDetails()
        }
    }

    @SuppressLint("SetTextI18n")
    private fun showDetails(){
        details?.let {
            findViewById<LinearLayout>(R.id.llContent)?.visibility=View.VISIBLE
            findViewById<LinearLayout>(R.id.llRecord)?.visibility=View.VISIBLE
            // The action areas, the no-repeat check box and the no-data text are hidden, so only
            // the content and record sections stay visible.
            findViewById<RelativeLayout>(R.id.rlDo)?.visibility=View.GONE
            findViewById<LinearLayout>(R.id.llDo)?.visibility=View.GONE
            findViewById<CheckBox>(R.id.ckNoRepeat)?.visibility=View.GONE
            findViewById<TextView>(R.id.tvNoData)?.visibility=View.GONE
            findViewById<TextView>(R.id.tvName).text=it.courseName
            // dayWeek 1 to 6 maps to Monday through Saturday, and any other value, including 0 or
            // 7, falls through to Sunday. timeDay 0 to 4 maps to early morning, morning, noon,
            // afternoon and dusk, and anything else maps to evening. For dayWeek 3, timeDay 1 and
            // times 2, the first line reads the lesson label, then Wednesday, a space, morning and
            // 2, with nothing between the period name and times.
            findViewById<TextView>(R.id.tvLesson)?.let { view ->
                view.text="${getString(R.string.课程节次)}：${when(it.dayWeek){1-> getString(R.string.周一)
                    2-> getString(R.string.周二)
                    3-> getString(R.string.周三)
                    4-> getString(R.string.周四)
                    5-> getString(R.string.周五)
                    6-> getString(R.string.周六)
                    else-> getString(R.string.周日)}} ${when(it.timeDay){0-> getString(R.string.早上)
                    1-> getString(R.string.上午)
                    2-> getString(R.string.中午)
                    3-> getString(R.string.下午)
                    4-> getString(R.string.傍晚)
                    else-> getString(R.string.晚上)}}${it.times}" +
                        "\n${getString(R.string.上课时间)}：${DateUtils.formatMinute(it.startTime)} ~ ${DateUtils.formatMinute(it.endTime)}" +
                        "\n${getString(R.string.上课班级)}：${it.className}"

            }
            // The record request starts only once details is known, because it needs details.id.
            getRecord()
        }
    }

    //显示记录
    private fun showRecord(){
        // Each successful load creates a new adapter over the shared record list and binds it in
        // place of the old one.
        val adapter = InteractiveRecordAdapter(record)
        findViewById<RecyclerView>(R.id.rvRecord).adapter = adapter
        adapter.setOnItemClickListener(object :InteractiveRecordAdapter.RecordClickListener{
            override fun onItemClicked(pos: Int, data: InteractiveRecord) {
                // Each tap sends a fresh request for that item's students; nothing is cached
                // between taps.
                getInteractStu(data)
            }

        })
    }


    //获取互动学生数据
    private fun getInteractStu(dt:InteractiveRecord) {
        //请求参数
        val p = ArrayList<Param>()
        p.add(Param("pageNo", 1))
        p.add(Param("pageSize", 1000))
        // Students are fetched per interaction item by its id, and only the first page of 1000 is
        // requested.
        p.add(Param("classroomInteractionItemId", dt.id))
        //开始请求
        OkHttpUtil.getInstance().requestAsyncGet(RandomApi.GET_INTERACTIVE_STUDENTS, tag, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                resp?.data?.apply {
                    stus.clear()
                    // The data field can be the literal text "null" rather than a missing value.
                    // That case is reported as bad data and no dialog opens, although stus has
                    // already been emptied.
                    if (this!="null") {
                        val res = GsonUtil.parseResList(this, Student::class.java)
                        stus.addAll(res.list)
                        showStuDialog()
                    } else {
                        ToastUtils.showFormattedToast("互动数据异常")
                    }
                }
                // This runs whether or not data arrived, so a null response or null data ends with
                // no toast and no dialog.
                dismissLoading()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                dismissLoading()
            }
        }, getToken(), p)

    }

    private fun showStuDialog(){
        val view = layoutInflater.inflate(R.layout.pop_interactive_stu, null)
        val llShow=view.findViewById<LinearLayout>(R.id.llShow)
        val llSelect=view.findViewById<RelativeLayout>(R.id.rlAnim)
        val iv=view.findViewById<ImageView>(R.id.ivSelect)
        val ivRote=view.findViewById<ImageView>(R.id.ivRote)
        val ivPoint=view.findViewById<ImageView>(R.id.ivPoint)
        val rvStus=view.findViewById<RecyclerView>(R.id.rvStus)
        rvStus.layoutManager= LinearLayoutManager(this)
        // The adapter reads the stus list directly, so it shows whatever the last successful
        // request left there.
        rvStus.adapter= InteractiveStuAdapter(stus)

        val pop = PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        val drawable = resources.getDrawable(R.drawable.transparent)
        // The list panel is shown and the animation panel hidden, so this popup only lists
        // students.
        llShow.visibility=View.VISIBLE
        llSelect.visibility=View.GONE
        // This empty listener consumes taps on the list panel so they do not reach the root's
        // dismiss listener below. Taps anywhere else on the full-screen root close the popup.
        llShow.setOnClickListener {
        }
        view.setOnClickListener {pop.dismiss() }
        iv.setOnClickListener { pop.dismiss() }

        pop.isOutsideTouchable = true
        pop.isFocusable = true
        pop.setBackgroundDrawable(drawable)
        pop.showAsDropDown(findViewById<TextView>(R.id.tvName))
    }


    //获取互动详情数据
    private fun getRecord() {
        // The loading indicator shown here is closed in both callbacks.
        showLoading(tag)
        //请求参数
        val p = ArrayList<Param>()
        p.add(Param("pageNo", 1))
        p.add(Param("pageSize", 1000))
        // details is non-null here because getRecord is only called from within details?.let in
        // showDetails.
        p.add(Param("classroomInteractionCourseId", details!!.id))
        //开始请求
        OkHttpUtil.getInstance().requestAsyncGet(RandomApi.GET_INTERACTIVE_DETAILS, tag, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                resp?.data?.let {
                    record.clear()
                    // A literal "null" data string leaves record empty, and showRecord still runs,
                    // so the list on screen is emptied.
                    if (it!="null") {
                        val res = GsonUtil.parseResList(it, InteractiveRecord::class.java)
                        record.addAll(res.list)
                    }
                    showRecord()
                }
                dismissLoading()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                dismissLoading()
            }
        }, getToken(), p)
    }
}
