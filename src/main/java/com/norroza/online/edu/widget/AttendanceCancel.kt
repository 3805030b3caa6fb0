/*
 * Shows a leave-cancellation request in a vertical layout inflated from attendance_cancel and can
 * collect an approver's decision on it. initCancel fills in the applicant, reason, status icon and
 * attachment grid, and for decided requests calls showApprove to draw the read-only approval
 * record. setApprove instead turns on the approve/reject radio group. The evidence URL stored by
 * setInput and the typed reason are turned into a request map by checkInput. Every image tap goes
 * to one OnImgClickListener, told apart by a type code: 0 attachment, -1 add, -2 delete, -3 view
 * evidence.
 */
package com.norroza.online.edu.widget

import unnamed.isPrivateSeverPath
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputLayout
import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.AttendanceDetails
import com.norroza.online.edu.base.MyApplication
import com.norroza.online.edu.common.adapter.ImgAdapter
import java.net.URLDecoder
import unnamed.ImageLoader2
import unnamed.ToastUtils
import unnamed.glidePrivate
import unnamed.keyValue
import unnamed.txtPoint
import unnamed.format1

class AttendanceCancel : LinearLayout {
    /**
     * Stays null until setOnImgClick is called, so image taps before that do nothing.
     */
    private var onImgClick: OnImgClickListener? = null
    /**
     * Attachment URLs for the grid; initFiles refills it and the adapter's click callback passes
     * this same list out.
     */
    private val pic = ArrayList<String>()
    private val pic2 = ArrayList<String>()

    interface OnImgClickListener {
        fun onImgClick(arr: ArrayList<String>, pos: Int, type: Int)
    }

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
        LayoutInflater.from(context).inflate(R.layout.attendance_cancel, this, true)
        // Attachments are laid out three per row.
        findViewById<RecyclerView>(R.id.rvList).layoutManager = GridLayoutManager(context, 3)
    }

    //0是待审核
    //1是已审批,不通过
    //其他是已审批，通过
    fun initCancel(detail: AttendanceDetails.LeaveCancelDTOBean) {
        // isLeave is parked as the tag of llFile2 so that checkInput can later decide whether
        // evidence is mandatory (tag string "1").
        findViewById<TextView>(R.id.tvName).keyValue(R.string.申请人, detail.userName)
        findViewById<LinearLayout>(R.id.llFile2).tag = detail.isLeave
        findViewById<TextView>(R.id.tvReason).keyValue(R.string.del_reason, detail.continueExplain)
        // Only decided requests (isDone not 0) get the approval record; a pending one just shows
        // its status icon.
        when (detail.isDone) {
            0 -> {
                findViewById<ImageView>(R.id.ivState).setImageDrawable(context.resources.getDrawable(R.drawable.status_dsh))
            }
            1 -> {
                showApprove(detail)
                findViewById<ImageView>(R.id.ivState).setImageDrawable(context.resources.getDrawable(R.drawable.status_wtg))
            }
            else -> {
                showApprove(detail)
                findViewById<ImageView>(R.id.ivState).setImageDrawable(context.resources.getDrawable(R.drawable.status_ytg))
            }
        }
        // Accessory strings of five characters or fewer are treated as having no attachments, and
        // the grid stays hidden.
        if (detail.continueAccessory.length > 5) {
            initFiles(detail.continueAccessory)
        }
    }

    //------------- 显示审批 --------------------
    private var mUrl = ""
    private var remark = ""
    /**
     * The ivCancel click listener set here replaces the one showApprove sets, and the reverse, so
     * the later call decides what tapping the image does.
     */
    fun setApprove() {
        findViewById<LinearLayout>(R.id.llApprove).visibility = VISIBLE
        findViewById<RadioGroup>(R.id.rgTab).setOnCheckedChangeListener { _, i ->
            findViewById<TextInputLayout>(R.id.tlReason).visibility = View.VISIBLE
            // Any selection reveals the reason field. Approving also shows the evidence row and
            // clears any image chosen earlier through setInput("").
            if (i == findViewById<RadioButton>(R.id.rdYes).id) {
                findViewById<TextView>(R.id.tvDesc).keyValue(R.string.attention, "")
                findViewById<LinearLayout>(R.id.llFile2).visibility = VISIBLE
                setInput("")
            } else {
                findViewById<LinearLayout>(R.id.llFile2).visibility = GONE
                findViewById<TextView>(R.id.tvDesc).txtPoint(R.string.请填写不同意原因)
            }
        }

        //添加图片
        findViewById<ImageView>(R.id.ivCancel).setOnClickListener {
            // Type -1 asks for a new image when none is set; -3 asks to view the current one.
            onImgClick?.onImgClick(arrayListOf(mUrl), 0, if (mUrl.isEmpty()) -1
            else -3)
        }
        //删除图片
        findViewById<ImageView>(R.id.ivDelete).setOnClickListener {
            onImgClick?.onImgClick(arrayListOf(mUrl), 0, -2)
        }
    }

    /**
     * Returns null after a toast when the input is incomplete; otherwise returns the keys url,
     * remark and result ("1" approve, "0" reject).
     */
    fun checkInput(): HashMap<String, String>? {
        val map = HashMap<String, String>()
        remark = findViewById<EditText>(R.id.edvReason).getText().toString();
        // checkedRadioButtonId is -1 when nothing is checked, so this test means a choice was
        // made.
        if (findViewById<RadioGroup>(R.id.rgTab).checkedRadioButtonId > 0) {
            if (findViewById<RadioGroup>(R.id.rgTab).checkedRadioButtonId == findViewById<RadioButton>(R.id.rdYes).id) {
                //同意
                //同意，有些类型的考勤需要上传凭证
                if (mUrl.isEmpty()) {
                    // The tag is read with Kotlin's nullable toString, so if initCancel was never
                    // called it reads "null" and evidence is not required.
                    if (findViewById<LinearLayout>(R.id.llFile2).tag.toString() == "1") {
                        ToastUtils.showResToast(R.string.请上传凭证)
                        return null
                    } else {
                        map["url"] = mUrl
                        map["remark"] = remark
                        map["result"] = "1"
                    }
                } else {
                    map["url"] = mUrl
                    map["remark"] = remark
                    map["result"] = "1"
                }
            } else if (findViewById<RadioGroup>(R.id.rgTab).checkedRadioButtonId == findViewById<RadioButton>(R.id.rdNo).id) {
                //不同意
                if (remark.isEmpty()) {
                    ToastUtils.showResToast(R.string.请填写不同意原因)
                    return null
                } else {
                    map["url"] = mUrl
                    map["remark"] = remark
                    map["result"] = "0"
                }
            } else {
                // A checked button that is neither rdYes nor rdNo gives null with no toast.
                return null
            }
        } else {
            ToastUtils.showResToast(R.string.请选择审批结果)
            return null
        }
        return map
    }

    /**
     * Stores the evidence URL that checkInput sends, and swaps the preview between the add
     * placeholder and the loaded image.
     */
    fun setInput(mUrl: String) {
        this.mUrl = mUrl
        remark = remark
        if (mUrl.isEmpty()) {
            findViewById<ImageView>(R.id.ivDelete).visibility = GONE
            ImageLoader2.loadResourceImage(R.mipmap.pic_add, findViewById<ImageView>(R.id.ivCancel))
        } else {
            findViewById<ImageView>(R.id.ivDelete).visibility = VISIBLE
            ImageLoader2.loadImage(findViewById<ImageView>(R.id.ivCancel), mUrl)
        }
    }

    //显示审批过程
    private fun showApprove(detail: AttendanceDetails.LeaveCancelDTOBean) {
        // Collects "key：value" lines (approver, time) that become rows in llContent.
        val approveContent = ArrayList<String>()
        var tmp: String?
        findViewById<LinearLayout>(R.id.llApprove).visibility = VISIBLE
        findViewById<RadioGroup>(R.id.rgTab).visibility = GONE

        //凭证是私有仓库路径且未签名时，走私有仓库逻辑加载
        findViewById<LinearLayout>(R.id.llFile2).visibility =
                if (detail.evidenceUrl.isNullOrEmpty()) View.GONE else {
                    // A private-server path with no "Signature" in it is URL-decoded as UTF-8 and
                    // loaded through glidePrivate; any other URL is loaded directly.
                    if (detail.evidenceUrl.isPrivateSeverPath() && !detail.evidenceUrl.contains("Signature")) {
                        tmp = URLDecoder.decode(detail.evidenceUrl, "utf-8")
                        findViewById<ImageView>(R.id.ivCancel).glidePrivate(tmp)
                    } else {
                        ImageLoader2.loadImage(findViewById<ImageView>(R.id.ivCancel), detail.evidenceUrl)
                    }
                    View.VISIBLE
                }
        //凭证
        findViewById<ImageView>(R.id.ivCancel).setOnClickListener {
            // Tapping the evidence always reports type -3 with the evidence URL, even when that
            // URL is empty and the row is hidden.
            onImgClick?.onImgClick(arrayListOf(detail.evidenceUrl), 0, -3)
        }
        //审批是否已经提交
        if (detail.leaveApprovalDTOList.size > 0) {
            //审批人
            tmp = MyApplication.getInstance()?.userInfo?.username
            // The approver line depends on the logged-in user's name being known, but the name it
            // shows is that of the first approval entry.
            if (!tmp.isNullOrEmpty()) {
                approveContent.add(context.keyValue(R.string.审批人, detail.leaveApprovalDTOList[0].userName))
            }
            //审批时间
            if (detail.isDone != 0) {
                // Reached only from initCancel with isDone not 0, so the time line is always added
                // here.
                approveContent.add(context.keyValue(R.string.审批时间, detail.leaveApprovalDTOList[0].approvalTime))
            }
            //审批状态
            findViewById<LinearLayout>(R.id.llReject).visibility = View.VISIBLE
            findViewById<TextInputLayout>(R.id.tlReason).visibility = View.GONE
            // Only the first approval entry is used: its reject cause when isDone is 1, and
            // otherwise the request's own remarks.
            if (detail.isDone == 1) {
                //不通过
                findViewById<TextView>(R.id.tvDesc).format1(R.string.未通过原因值,
                        detail.leaveApprovalDTOList[0].rejectCause)
            } else {
                //通过
                //  备注
                findViewById<TextView>(R.id.tvDesc).keyValue(R.string.attention, detail.remarks)
            }
        }
        // llContent is shown only when at least one line was collected.
        if (approveContent.size > 0) {
            findViewById<LinearLayout>(R.id.llContent).visibility = View.VISIBLE
        }
        // Rows are appended without clearing llContent, so each extra call adds another set.
        approveContent.forEach {
            findViewById<LinearLayout>(R.id.llContent).addView(initContent(it))
        }
    }

    /**
     * Splits on the full-width colon: "Key：Value" gives key "Key：" and value "Value". "A：B：C"
     * shows only "B" as the value, and text without the colon goes wholly into the key.
     */
    private fun initContent(str: String): View {
        // The row has no parent here, so it is returned unattached and added by the caller.
        val view = LayoutInflater.from(context).inflate(R.layout.item_attendance, null, true)
        val key = view.findViewById<TextView>(R.id.tvKey)
        val value = view.findViewById<TextView>(R.id.tvValue)
        if (str.contains("：")) {
            key.text = str.split("：")[0] + "："
            if (str.split("：").size > 1) {
                value.text = str.split("：")[1]
            }
        } else {
            key.text = str
        }
        return view
    }

    private fun initFiles(imgs: String) {
        findViewById<LinearLayout>(R.id.llFile)!!.visibility = VISIBLE
        pic.clear()
        // Splits on commas with no trimming: "a.jpg,b.jpg" gives two entries, and a trailing comma
        // adds an empty one.
        val str = imgs.split(",".toRegex()).toTypedArray()
        for (i in str) {
            pic.add(i)
        }
        setAdapter()
    }

    /**
     * A new adapter is built on each call and replaces the grid's current one.
     */
    private fun setAdapter() {
        val imgAdapter = ImgAdapter(pic, context)
        imgAdapter?.setOnItemClickListener(object : ImgAdapter.OnItemClickListener {
            override fun onItemClicked(pos: Int, data: String) {
                // Grid taps report the whole list with the tapped index and type 0.
                onImgClick?.onImgClick(pic, pos, 0)
            }

        })
        imgAdapter?.setEditable(View.GONE)
        findViewById<RecyclerView>(R.id.rvList)!!.adapter = imgAdapter
    }

    /**
     * Only one listener is kept; a later call replaces the earlier one.
     */
    fun setOnImgClick(onImgClick: OnImgClickListener) {
        this.onImgClick = onImgClick
    }

    companion object {
        private const val tag = "AttendanceCancel"
    }
}
