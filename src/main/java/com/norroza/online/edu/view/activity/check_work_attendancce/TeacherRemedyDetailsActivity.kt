/*
 * Shows one teacher's attendance make-up request together with its approval state. The list item
 * arrives as JSON in the intent extra "obj" and is parsed into obj. Its id is used for an
 * asynchronous GET that fills oa. When the response arrives, showOA draws the attendance record,
 * make-up reason, attachments and approval status from oa, then calls showDetails to draw the
 * lesson block from obj. The loading indicator opened by getDetails is dismissed in both the
 * success and failure callbacks.
 */
package com.norroza.online.edu.view.activity.check_work_attendancce

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.TeacherSignApi
import com.norroza.online.edu.api.bean.response.check_work_attendance.TeacherRemedyList
import com.norroza.online.edu.api.bean.response.check_work_attendance.TeacherRemedyOA
import com.norroza.online.edu.common.adapter.ImgAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.utils.SpanStringUtils
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.widget.CustomTitleBar
import com.norroza.online.edu.widget.ImgShowDialog
import unnamed.AppConfig
import unnamed.ToastUtils
import unnamed.formatTimestamp
import unnamed.glide
import unnamed.show
import unnamed.toDateOnly
import unnamed.toTimeOnly

class TeacherRemedyDetailsActivity : UIActivity() {
    /**
     * Serves as the tag for the loading indicator and for the HTTP request, so both refer to this
     * screen instance.
     */
    private val mTAG = javaClass.name

    /**
     * obj comes from the intent and oa from the network response; showOA needs both to be set.
     */
    private var obj : TeacherRemedyList? = null
    private var oa : TeacherRemedyOA? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_teacher_remedy_details)
        init()
    }

    private fun init() {
        val title = findViewById<CustomTitleBar>(R.id.cvTitle)
        title.setTitleWithBack(getString(R.string.补卡审批), this)

        val rvImg = findViewById<RecyclerView>(R.id.rvList2)
        // Three-column grid for attachment images; an adapter is attached only when oa carries a
        // non-empty photoUrl.
        rvImg.layoutManager = GridLayoutManager(this,3)

        // Without extras no request is sent, and every view keeps its layout default.
        intent?.extras?.let {
            val json = it.getString("obj")
            // The cast to the non-null type throws if parsing yields null; obj is assigned before
            // getDetails so that it is already set when the callback runs.
            obj = GsonUtil.fromJson(json, TeacherRemedyList::class.java) as TeacherRemedyList
            // The id is passed along even when it is null.
            getDetails(obj?.id)
        }

    }

    @SuppressLint("SetTextI18n")
    private fun showDetails() {
        // Builds one multi-line string. For example, dayWeek 2 picks R.string.周二; any value
        // outside 1..6, including 0 or 7, falls to 周日. Likewise, timeDay outside 0..4 falls to 晚上.
        obj?.let {
            findViewById<TextView>(R.id.tvLessonName).text = it.courseName
            val time = getString(R.string.课程节次)+"："+getString(R.string.周次值,it.weekNumber)+"+"+
                    when(it.dayWeek){
                        1-> getString(R.string.周一)
                        2->getString(R.string.周二)
                        3-> getString(R.string.周三)
                        4->getString(R.string.周四)
                        5-> getString(R.string.周五)
                        6-> getString(R.string.周六)
                        else->getString(R.string.周日)
                    } + " "+
                    when(it.timeDay){
                        0-> getString(R.string.早上)
                        1-> getString(R.string.上午)
                        2-> getString(R.string.中午)
                        3-> getString(R.string.下午)
                        4->getString(R.string.傍晚)
                        else-> getString(R.string.晚上)
                    }+it.timeStr+" \n"+getString(R.string.上课时间)+"："+
                    it.startTime.formatTimestamp("yyyy-MM-dd HH:mm") + "~" +
                    it.endTime.formatTimestamp("yyyy-MM-dd HH:mm")+"\n"+
                    getString(R.string.上课班级)+"："+it.className+"\n"+
                    getString(R.string.上课地点)+"："+it.room
            findViewById<TextView>(R.id.tvLessonInfo).text = time
        }
    }

    /**
     * Reads obj with !!, so it relies on init having parsed obj before the request was sent.
     */
    @SuppressLint("SetTextI18n")
    private fun showOA() {
        oa?.let {
            //考勤信息
            findViewById<LinearLayout>(R.id.llRecord).show(it.beforePlayCardTime > 0)
            if (it.beforePlayCardTime > 0) {
                // Coloring takes two passes: the 未按时考勤 substring is colored COLOR_ERR first, then
                // the time-plus-已考勤 substring is colored green on that result. A type of 0 selects
                // the class-start label and any other value the class-end label.
                val beforeTime = SpanStringUtils.setTextColor(
                    "${if (it.type == 0) getString(R.string.上课考勤) else getString(R.string.下课考勤)}      ${getString(R.string.未按时考勤)}     ${it.beforePlayCardTime.toTimeOnly()}${getString(R.string.已考勤)}",
                    getString(R.string.未按时考勤),
                    AppConfig.COLOR_ERR
                )
                SpanStringUtils.setTextColor(
                    beforeTime,
                    "${it.beforePlayCardTime.toTimeOnly()}${getString(R.string.已考勤)}",
                    AppConfig.colorGreen
                ).also { findViewById<TextView>(R.id.tvType1).text = it }

                findViewById<TextView>(R.id.tvLocation).text = getString(R.string.考勤位置) + "：" + it.location
                findViewById<ImageView>(R.id.ivCard).glide(it.beforePhotoUrl)
            }

            //补卡信息
            findViewById<TextView>(R.id.tvRemedyInfo).text =
                getString(
                    R.string.补卡类型值,
                    "${if (it.type == 0) getString(R.string.上课补卡) else getString(R.string.下课补卡)}" + "\n" +
                            getString(R.string.补卡原因值, it.text1)
                )
            //发起申请
            findViewById<TextView>(R.id.tvName1).text = obj!!.name
            // The request's creation time, shown as a date only, fills the applicant row.
            findViewById<TextView>(R.id.tvTime1).text = it.createTime.toDateOnly()
            findViewById<TextView>(R.id.tvRole1).text = getString(R.string.发起申请)

            // photoUrl is a comma-separated list, so "a,b" yields two grid cells; the file section
            // becomes visible only in this case.
            if (!it.photoUrl.isNullOrEmpty()){
                val pic = ArrayList<String>()
                findViewById<LinearLayout>(R.id.llFile).visibility = View.VISIBLE
                pic.addAll(it.photoUrl.split(","))
                val adapter = ImgAdapter(pic, this)
                adapter.setEditable(8)
                findViewById<RecyclerView>(R.id.rvList2).adapter = adapter
                adapter.setOnItemClickListener(object : ImgAdapter.OnItemClickListener {
                    override fun onItemClicked(pos: Int, data: String) {
                        // The dialog receives the whole list plus the tapped position, so it can
                        // open on that image.
                        showImgDialog(pic,pos)
                    }
                })
            }

            //同意or拒绝
            if (it.updateTime > 0){
                // The reviewer name and time are filled only once updateTime is positive;
                // otherwise they keep their layout text.
                findViewById<TextView>(R.id.tvName).text = it.updateUserName
                findViewById<TextView>(R.id.tvTime).text = it.updateTime.toDateOnly()
            }
            findViewById<TextView>(R.id.tvRole).text = getString(R.string.管理员审批)

            // Each branch styles the status icon, the connector line and the text color, then
            // yields the label for tvStatus. State 0 is orange approve1, 1 is green approve2, and
            // any other value is red approve3, which also fills tvReason with text2 or an empty
            // string.
            findViewById<TextView>(R.id.tvStatus).text = when(it.state){
                0->{
                    findViewById<ImageView>(R.id.ivStatus).setBackgroundResource(R.drawable.warn_point_5)
                    findViewById<TextView>(R.id.vLine1).setBackgroundColor(Color.parseColor(AppConfig.colorOrange))
                    findViewById<TextView>(R.id.tvStatus).setTextColor(Color.parseColor(AppConfig.colorOrange))
                     getString(R.string.approve1)
                }
                1->{
                    findViewById<ImageView>(R.id.ivStatus).setBackgroundResource(R.drawable.green_point_5)
                    findViewById<TextView>(R.id.vLine1).setBackgroundColor(Color.parseColor(AppConfig.colorGreen))
                    findViewById<TextView>(R.id.tvStatus).setTextColor(Color.parseColor(AppConfig.colorGreen))
                    getString(R.string.approve2)
                }
                else ->{
                    findViewById<TextView>(R.id.tvReason).text = getString(R.string.未通过原因值, if (it.text2.isNullOrEmpty()) "" else it.text2)
                    findViewById<ImageView>(R.id.ivStatus).setBackgroundResource(R.drawable.red_point_5)
                    findViewById<TextView>(R.id.vLine1).setBackgroundColor(Color.parseColor(AppConfig.COLOR_ERR))
                    findViewById<TextView>(R.id.tvStatus).setTextColor(Color.parseColor(AppConfig.COLOR_ERR))
                    getString(R.string.approve3)
                }
            }
            // Repeats the same state mapping for the applicant row's status, setting only the
            // color and the label.
            findViewById<TextView>(R.id.tvStatus1).text = when(it.state){
                0->{
                    findViewById<TextView>(R.id.tvStatus1).setTextColor(Color.parseColor(AppConfig.colorOrange))
                    getString(R.string.approve1)
                }
                1->{
                    findViewById<TextView>(R.id.tvStatus1).setTextColor(Color.parseColor(AppConfig.colorGreen))
                    getString(R.string.approve2)
                }
                else ->{
                    findViewById<TextView>(R.id.tvStatus1).setTextColor(Color.parseColor(AppConfig.COLOR_ERR))
                    getString(R.string.approve3)
                }
            }

            // The lesson block is drawn only after oa arrives, so a failed request leaves it
            // empty.
            showDetails()
        }
    }

    /**
     * Sends a GET to the remedy-details endpoint with the token and an "id" parameter.
     */
    private fun getDetails(dataId: Long?) {
        showLoading(mTAG)
        OkHttpUtil.getInstance().requestAsyncGet(
            TeacherSignApi.GET_REMEDY_DETAILS,
            mTAG,object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    // A successful response with null data skips drawing but still dismisses the
                    // loading indicator.
                    resp?.data?.let {
                        // Parsed into the oa field before showOA, because showOA reads oa instead
                        // of taking a parameter.
                        oa = GsonUtil.fromJson(it,TeacherRemedyOA::class.java) as TeacherRemedyOA
                        showOA()
                    }
                    dismissLoading()
                }

                override fun OnFailed(e: String?, code: Int) {
                    // Only a toast is shown on failure; no retry is made and the screen stays
                    // unfilled.
                    ToastUtils.showFormattedToast(e)
                    dismissLoading()
                }
            },
            getToken(), Param("id",dataId)
        )
    }


    /********************** Dialog *********************/

    internal fun showImgDialog(pic:ArrayList<String>, pos:Int) {
        // The fragment is tagged with this class name in the activity's fragment manager.
        ImgShowDialog.createWithListAndPosition(pic, pos).show(supportFragmentManager, javaClass.name)
    }

}
