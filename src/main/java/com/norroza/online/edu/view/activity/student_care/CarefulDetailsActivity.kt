/*
 * Shows the details of one care communication record: it reads a taskId from the launching intent,
 * fetches the record asynchronously, and fills the screen once the response arrives. The fetched
 * CarefulTask is kept in the task field, which initUI, getPics and setAudioAdapter all read, so
 * those steps only do work after getDetails has succeeded. initUI sets the times, risk level and
 * colours, status icon, video buttons, image grid and audio list. Image URLs go into a shared list
 * that backs both the grid adapter and the full-screen viewer dialog.
 */
package com.norroza.online.edu.view.activity.student_care

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager

import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.response.student_careful.CarefulTask
import com.norroza.online.edu.common.adapter.ImgAdapter
import com.norroza.online.edu.common.adapter.student_careful.CarefulAudioListAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.view.activity.video_task.SimplePlayerActivity
import com.norroza.online.edu.widget.ImgShowDialog

import java.net.URLDecoder

import kotlinx.android.synthetic.main.activity_careful_details.*

import unnamed.AppConfig
import unnamed.DateUtils
import unnamed.DensityUtil
import unnamed.TextStyleUtils
import unnamed.ToastUtils
import unnamed.isPrivateSeverPath
import unnamed.privateSign
import unnamed.keyValue
import unnamed.txtRes

/**
 * description 关爱详情
 */
class CarefulDetailsActivity : UIActivity() {
    private val TAG = javaClass.name
    /**
     * Image URLs shared by the grid adapter and the viewer dialog. getPics clears and refills it.
     */
    private val pic = ArrayList<String>()
    /**
     * Starts as an adapter over the empty list. setImgAdapter replaces it, and showImgDialog
     * refreshes whichever adapter is current.
     */
    private var adapter = ImgAdapter(pic, this)
    /**
     * Stays null until a detail request succeeds. initUI does nothing while it is null.
     */
    private var task: CarefulTask? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_careful_details)
        init()
    }

    private fun init() {
        cvTitle.setTitleWithBack(getString(R.string.recordDetail), this)
        val bundle = this.intent.extras
        bundle?.let {
            // A missing key sends "-1" as the taskId. With no extras at all, no request is made
            // and the screen stays unfilled.
            val taskId = it.getString("taskId", "-1")
            getDetails(taskId)
        }

        // Images are laid out four per row.
        rvPic.layoutManager = GridLayoutManager(this, 4)

        rvAudio.layoutManager = LinearLayoutManager(this)
    }

    @SuppressLint("SetTextI18n")
    private fun initUI() {
        task?.let { tk->

            tvStartTime.keyValue(R.string.沟通开始时间, tk.startTime)
            // A null end time shows as an empty value.
            tvEndTime.keyValue(R.string.沟通完成时间, if (tk.endTime.isNullOrEmpty()) "" else tk.endTime)
            val st = DateUtils.parseDate(tk.startTime, "yyyy-MM-dd HH:mm:ss")
            val et = DateUtils.parseDate(tk.endTime, "yyyy-MM-dd HH:mm:ss")
            // The duration is computed only when both times are non-empty. It formats the
            // difference of the parsed end and start times with DateUtils.formatHms.
            if (tk.endTime?.isNotEmpty() == true && tk.startTime?.isNotEmpty() == true)
                tvTotal.keyValue(R.string.沟通时长, DateUtils.formatHms(et - st))

            // The total duration is never shown
            tvTotal.visibility = View.GONE
            // The mode row gets only a colon as its value.
            tvMode.keyValue(
                R.string.communicationMode,"："
            )

            // The audio total row is hidden when the audio list is null or empty.
            tvAudio.visibility = if (tk.audioInfoList.isNullOrEmpty()) View.GONE else View.VISIBLE
            tvAudio.keyValue(R.string.录音总时长, TextStyleUtils.formatSecondsAdaptive(tk.recordingTotalTime))

            tvMeasures.text = tk.measure
            tvDesc.text = tk.briefDescription

            ivStatus.visibility =
                if (tk.communicationType == 4 || tk.communicationType == 5) View.VISIBLE else View.GONE

            // Only communication types 4 and 5 get a status icon and video buttons. State 0 shows
            // "in", state 1 shows "end", and any other value shows "cancel".
            if (tk.communicationType == 4 || tk.communicationType == 5) {

                when (tk.communicationState) {
                    0 -> ivStatus.setImageResource(R.drawable.careful_in)
                    1 -> ivStatus.setImageResource(R.drawable.careful_end)
                    else -> ivStatus.setImageResource(R.drawable.careful_cancel)
                }

                ivStart.visibility = View.VISIBLE
                // When there is an end time, the end-time row set above is relabelled with a
                // different string. When there is none, both the end video button and the end-time
                // row are hidden.
                if (tk.endTime?.isNotEmpty() == true) {
                    ivEnd.visibility = View.VISIBLE
                    tvEndTime.keyValue(R.string.结束沟通时间, tk.endTime)
                } else {
                    ivEnd.visibility = View.GONE
                    tvEndTime.visibility = View.GONE
                }
            }

            // The next communication time is shown only for riskType 1, with "-" when no deadline
            // is given.
            tvNext.visibility = if (tk.riskType == 1) View.VISIBLE else View.GONE
            tvNext.keyValue(R.string.nextCommunicationTime, tk.nextDeadline ?: "-")

            if (tk.imageInfoList?.isNotEmpty() == true) {
                getPics()
                setImgAdapter()
            }

            // Each audio URL is decoded as UTF-8. If the decoded string is a private server path,
            // the item's URL is replaced by a signed one; otherwise it is left as stored. These
            // edits are made in the task's own list, so the adapter built next sees them.
            if (tk.audioInfoList?.isNotEmpty() == true) {
                tk.audioInfoList?.onEach {
                    val str = URLDecoder.decode(it.url, "utf-8")
                    if (str.isPrivateSeverPath()) {
                        it.url = str.privateSign()
                    }
                }
                setAudioAdapter()
            }

            // The risk panel is hidden for communication types 2 and 3. initLabel shows it again
            // if there are assessment labels, whatever the type.
            llRisk.visibility =
                if (tk.communicationType == 2 || tk.communicationType == 3) View.GONE else View.VISIBLE
            // Here riskType null with no end time gives a blank status, and null with an end time
            // gives "no risk" in green. Type 0 gives low risk in orange, and any other value gives
            // high risk in red. For example, riskType 1 shows high risk and also the next-time row
            // above.
            when (tk.riskType) {
                null -> {
                    if (tk.endTime.isNullOrEmpty()) {
                        tvStatus.setBackgroundResource(R.drawable.white_bg)
                        tvStatus.text = ""
                        tvType.text = ""
                        tvStatus.setTextColor(Color.parseColor(AppConfig.colorGreen))
                    } else {
                        tvStatus.setBackgroundResource(R.drawable.selector_choice_not_risk_bg)
                        tvStatus.txtRes(R.string.not)
                        tvType.txtRes(R.string.该学生不存在风险问题)
                        tvStatus.setTextColor(Color.parseColor(AppConfig.colorGreen))
                    }
                }

                0 -> {
                    tvStatus.setBackgroundResource(R.drawable.selector_choice_low_risk_bg)
                    tvStatus.txtRes(R.string.低)
                    tvType.txtRes(R.string.该学生存在以下低风险问题)
                    tvStatus.setTextColor(Color.parseColor(AppConfig.colorOrange))
                    tvType.setTextColor(Color.parseColor(AppConfig.colorOrange))
                }

                else -> {
                    tvStatus.setBackgroundResource(R.drawable.selector_choice_high_risk_bg)
                    tvStatus.txtRes(R.string.高)
                    tvType.txtRes(R.string.该学生存在以下高风险问题)
                    tvType.setTextColor(Color.parseColor(AppConfig.colorRed))
                    tvStatus.setTextColor(Color.parseColor(AppConfig.colorRed))
                }
            }
            // Marks the status view as selected so its selector background draws its selected
            // state.
            tvStatus.isSelected = true

            // Goes through every video and starts the player for each one with sort 1. It passes
            // that item's URL and a title.
            ivStart.setOnClickListener {
                for (item in tk.videoInfoList!!) {
                    if (item.sort == 1) {
                        val bundle = Bundle()
                        bundle.putString("url", item.url)
                        bundle.putString("name", getString(R.string.开始沟通))
                        startActivity(SimplePlayerActivity::class.java, bundle)
                    }
                }
            }

            // Same as the start button, but for videos with sort 2.
            ivEnd.setOnClickListener {
                for (item in tk.videoInfoList!!) {
                    if (item.sort == 2) {
                        val bundle = Bundle()
                        bundle.putString("url", item.url)
                        bundle.putString("name", getString(R.string.结束沟通))
                        startActivity(SimplePlayerActivity::class.java, bundle)
                    }
                }
            }

            if (tk.riskAssessmentList?.isNotEmpty() == true) {
                initLabel(tk.riskAssessmentList!!, tk.riskType)
            }
        }
    }

    /**
     * 初始化标签
     */
    private fun initLabel(
        labels: List<String?>,
        risk: Int?
    ) {
        // Shows the risk panel even when initUI hid it for types 2 and 3.
        llRisk.visibility = View.VISIBLE
        for (str in labels) {
            val innerTv = TextView(this@CarefulDetailsActivity)
            innerTv.text = str
            // Text colour is green for null, orange for 0 and red otherwise. The background below
            // uses the low-risk drawable only for 0, so null gets the high-risk background.
            innerTv.setTextColor(
                if (risk == null) {
                    Color.parseColor(AppConfig.colorGreen)
                } else if (risk == 0) {
                    Color.parseColor(AppConfig.colorOrange)
                } else {
                    Color.parseColor(AppConfig.colorRed)
                }
            )
            innerTv.textSize = 12f
            // Adds 14dp of horizontal and 7dp of vertical padding, converted to pixels for this
            // screen.
            val horizontal = DensityUtil.dp2px(this@CarefulDetailsActivity, 14f)
            val vertical = DensityUtil.dp2px(this@CarefulDetailsActivity, 7f)
            innerTv.setPadding(horizontal, vertical, horizontal, vertical)
            innerTv.setBackgroundResource(
                if (risk == 0) {
                    R.drawable.selector_choice_low_risk_bg
                } else {
                    R.drawable.selector_choice_high_risk_bg
                }
            )
            innerTv.isSelected = true
            afvRisk.addView(innerTv)
        }
    }


    /**
     * 通用照片模块的适配器
     */
    private fun setImgAdapter() {
        tvPic.visibility = View.VISIBLE
        rvPic.visibility=View.VISIBLE

        // Builds a new adapter over the same pic list that the dialog will show.
        adapter = ImgAdapter(pic, this)
        adapter.setOnItemClickListener(object : ImgAdapter.OnItemClickListener {
            override fun onItemClicked(pos: Int, data: String) {
                // Items whose string contains "pic_add" or "del" do not open the viewer.
                if (!data.contains("pic_add") && !data.contains("del")) {
                    showImgDialog(pic, pos)
                }
            }
        })
        rvPic.adapter = adapter
        adapter.setEditable(View.GONE)
    }

    private fun showImgDialog(pic: ArrayList<String>, pos: Int) {
        val imgDialog = ImgShowDialog.createWithListAndPosition(pic, pos)
        // Refreshes the grid when the viewer closes.
        imgDialog.setOnDismiss { adapter.notifyDataSetChanged() }
        imgDialog.show(supportFragmentManager, TAG)
    }

    private fun getPics() {
        // Clearing first keeps repeated calls from adding the same URLs twice.
        pic.clear()

        // Copies each image's URL into pic in list order.
        task?.imageInfoList?.apply { task!!.imageInfoList.onEach { i -> pic.add(i.url) } }
    }


    /**
     * 初始化音频列表的适配器 .
     *
     */
    private fun setAudioAdapter() {
        rvAudio.visibility = View.VISIBLE

        // Uses the task's audio list directly, which already holds the URLs that initUI rewrote.
        val audioAdapter = CarefulAudioListAdapter(task!!.audioInfoList, this)
        audioAdapter.setOnItemClickListener(object : CarefulAudioListAdapter.CarefulAudioItemListener {
            // Delete and copy actions are ignored on this screen.
            override fun onDeleteVideo(pos: Int) {}
            override fun onCopied(pos: Int) {}
        })
        rvAudio.adapter = audioAdapter
    }

    private fun getDetails(taskId: String) {
        // The loading indicator is dismissed in both the success and failure callbacks.
        showLoading(TAG)
        val params = ArrayList<Param>()
        params.add(Param("taskId", taskId))
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_CAREFUL_DETAILS, TAG, object : NetCallBack {
            override  fun OnSuccess(resp: BaseResp?) {
                // Parses resp.data into the task and builds the UI before dismissing the loading
                // indicator.
                task = GsonUtil.fromJson(resp?.data, CarefulTask::class.java) as CarefulTask
                initUI()
                dismissLoading()
            }

            override  fun OnFailed(e: String?, code: Int) {
                // Shows the server's error message. The task stays null, so the screen is not
                // filled.
                ToastUtils.showFormattedToast(e)
                dismissLoading()
            }

        }, getToken(), params)
    }
}
