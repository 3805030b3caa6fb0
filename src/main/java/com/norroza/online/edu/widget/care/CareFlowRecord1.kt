/*
 * Inflates layout_care_flow1 and fills it for one step of a care-communication recording: index 1
 * is the start step and any other index is the end step. initDetail finds the video entry whose
 * sort matches the step, shows its time and the re-record option, and wires the preview, re-record
 * and next controls. Each user action goes to the registered RecordClickListener as a numeric
 * click type. setEditable must come before initDetail, because the flag is read only while the
 * views are filled.
 */
package com.norroza.online.edu.widget.care

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.student_careful.CarefulTask
import com.norroza.online.edu.widget.MessageDialog
import kotlinx.android.synthetic.main.layout_care_flow1.view.*
import unnamed.keyValue
import unnamed.txtRes
import unnamed.format1

/**
 * 关心流程 录制
 */
class CareFlowRecord1 : LinearLayout {

    private val TAG = javaClass.name
    //是否可以编辑
    private var isEditable = true

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init()
    }

    private fun init() {
        LayoutInflater.from(context).inflate(R.layout.layout_care_flow1, this, true)
    }

    /**
     * Only entries matching the step count: sort 1 for index 1, otherwise sort 2. With sorts [1,
     * 2] and index 2, only the sort-2 entry sets the views. A null videoInfoList touches no view,
     * but the listeners below are still attached.
     */
    fun initDetail(d: CarefulTask, index: Int,mContext: AppCompatActivity) {
        val videoInfoList = d.videoInfoList
        if (videoInfoList != null) {
            if (index == 1) {//开始
                btnNext.visibility = View.VISIBLE //操作按钮
                tvDesc.visibility = View.VISIBLE
                // A communicationType of 4 picks the dormitory wording, and any other value picks
                // the classroom wording.
                tvDesc.format1(
                    R.string.未结束沟通值,
                    if (d.communicationType == 4) R.string.宿舍关心 else R.string.教室关心
                )//提示文案
                videoInfoList.forEach {
                    if (it.sort == 1) {
                        ivVideo.visibility = View.VISIBLE
                        btnNext.isEnabled = true
                        // Shown only when editable, in which case its text is first set to the
                        // re-record string.
                        tvStart.visibility = if (isEditable) {
                            tvStart.txtRes(R.string.重新录制)
                            View.VISIBLE
                        } else View.GONE
                        tvStartTime.text =
                            if (d.startTime.isNullOrEmpty()) "" else context.keyValue(R.string.开始沟通时间, d.startTime)
                    }
                }

            } else {//结束
                btnNext.visibility = View.GONE //操作按钮
                videoInfoList.forEach {
                    if (it.sort == 2) {
                        btnNext.isEnabled = true
                        ivVideo.visibility = View.VISIBLE
                        tvStart.visibility = if (isEditable) {
                            tvStart.txtRes(R.string.重新录制)
                            View.VISIBLE
                        } else View.GONE
                        tvStartTime.text =
                            if (d.endTime.isNullOrEmpty()) "" else context.keyValue(R.string.结束沟通时间, d.endTime)
                    }
                }
            }
        }
        // The list is scanned again at click time, so each entry matching the step emits its own
        // preview (type 3) with its url. Duplicate sorts give several calls.
        ivVideo.setOnClickListener {
            d.videoInfoList?.forEach {
                if (it.sort == 1 && index == 1) {
                    onClick?.onClick(3, it.url)//预览视频
                }
                if (it.sort == 2 && index != 1) {
                    onClick?.onClick(3, it.url)//预览视频
                }
            }
        }
        tvStart.setOnClickListener(object : OnClickListener {
            override fun onClick(view: View) {
                showMsgNotice(mContext)
            }
        })

        btnNext.setOnClickListener(object : OnClickListener {
            override fun onClick(view: View) {
                onClick?.onClick(1, "") //下一步
            }
        })
    }

    private fun showMsgNotice(mContext: AppCompatActivity) {
        val dlg: MessageDialog = MessageDialog.createWithShow(
            false, context.getString(R.string.录像提示),
            context.getString(R.string.录像提示msg)
        )
        // The button state is ignored: any press reports type 0 to start recording and closes the
        // dialog.
        dlg.setOnMessageDialogListener(object : MessageDialog.ButtonClickListener {
            override fun onClick(view: View?, state: Int) {
                onClick?.onClick(0, "") //开始录像
                dlg.dismiss()
            }
        })
        dlg.show(mContext.supportFragmentManager, TAG)
    }

    fun setEditable(isEditable: Boolean) {
        this.isEditable = isEditable
    }

    fun setViewClick(onClick: RecordClickListener) {
        this.onClick = onClick
    }

    /**
     * Read at each click, so setViewClick may come before or after initDetail. While it is null,
     * clicks are dropped.
     */
    private var onClick: RecordClickListener? = null

    interface RecordClickListener {
        fun onClick(clickType: Int, path: String) //0:开始录制；1：下一步；2：录制完成（返回文件路径）；3：预览
    }

    private val REQ_RECORD = 291
    /**
     * Handles only an OK result for REQ_RECORD. The path from the filePath extra, or an empty
     * string if absent, is reported as type 2.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK && requestCode == REQ_RECORD) {
            data?.let { intent ->
                intent.extras?.let {
                    val path = it.getString("filePath", "")
                    onClick?.onClick(2, path) //返回录制文件路径
                    tvStart.txtRes(R.string.重新录制)
                }
            }
        }
    }
}
