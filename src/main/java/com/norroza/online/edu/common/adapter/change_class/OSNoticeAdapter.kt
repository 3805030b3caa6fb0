/*
 * Binds a mutable list of Notice items to rows inflated from item_notice_sign and shows each one
 * as a read or unread sign notice. For each row, ViewHolder.setData parses the notice's
 * contentData JSON into a SignMessageBean. It then uses messageType to pick a title and up to
 * three text lines, and attaches a click that reports messageType and the notice. The adapter
 * keeps the list it was constructed with, so clear and addData change that same ArrayList object.
 * The listener is handed to each row when it binds, so set it before items are shown.
 */
package com.norroza.online.edu.common.adapter.change_class

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.ResNotice.Notice
import com.norroza.online.edu.api.bean.response.sign.SignMessageBean
import com.norroza.online.edu.utils.GsonUtil

import org.json.JSONObject

import unnamed.DateUtils

/**
 * 调课通知适配器
 */
class OSNoticeAdapter(private var mDataList: ArrayList<Notice>) : RecyclerView.Adapter<OSNoticeAdapter.ViewHolder>() {

    private var editable: Int = 0
    interface OnItemClickListener {
        fun onItemClicked(type: Int, data: Notice)
    }

    /**
     * Null until setOnItemClickListener is called, and while it is null, clicking a row does
     * nothing.
     */
    private var mListener: OnItemClickListener? = null

    override fun getItemCount(): Int {
        return mDataList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The listener is passed at bind time and captured by the row's click lambda, so rows that
        // were already bound keep the old listener until they are rebound.
        holder.setData(mDataList[position], mListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Inflating with attachToRoot false lets the parent supply layout params, while
        // RecyclerView itself adds the view.
        val view: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_notice_sign, parent, false)
        return ViewHolder(view)
    }

    fun setOnItemClickListener(mListener: OnItemClickListener?) {
        this.mListener = mListener
    }

    fun setEditable(editable: Int) {
        this.editable = editable
        // Rebinds every visible row, because a full data-set change is reported.
        notifyDataSetChanged()
    }

    fun clear() {
        // Empties the list without notifying the adapter, so the rows on screen update only when a
        // later call such as addData notifies.
        mDataList.clear()
    }

    fun addData(dataList: ArrayList<Notice>) {
        this.mDataList.addAll(dataList)
        // A full refresh even for an append, so every row is rebound.
        notifyDataSetChanged()
    }


    /**
     * Views are looked up once per holder and reused across many notices, so setData has to reset
     * anything a previous notice may have set.
     */
    inner class ViewHolder(private val rootView: View) : RecyclerView.ViewHolder(rootView) {
        private val ivNew: ImageView = itemView.findViewById(R.id.ivNew)
        private val tvDate: TextView = itemView.findViewById(R.id.tvDate)
        private val tvTitle: TextView = itemView.findViewById(R.id.tvTitle)
        private val tvContent1: TextView = itemView.findViewById(R.id.tvContent1)
        private val tvContent2: TextView = itemView.findViewById(R.id.tvContent2)
        private val tvContent3: TextView = itemView.findViewById(R.id.tvContent3)

        fun setData(data: Notice, listener: OnItemClickListener?) {

            val mContext = itemView.context
            // pushTime is rendered as a timestamp down to the minute.
            tvDate.text = DateUtils.formatTimestamp(data.pushTime,"yyyy-MM-dd HH:mm")
            // A state of 1 marks the notice as read, which hides the new marker and gives the
            // title a different grey.
            if (data.state == 1) {
                //已读
                ivNew.visibility = View.GONE
                tvTitle.setTextColor(Color.parseColor("#666666"))
            } else {
                ivNew.visibility = View.VISIBLE
                tvTitle.setTextColor(Color.parseColor("#333333"))
            }
            // Removes the previous notice's click handler, so a row whose JSON is missing or fails
            // to parse cannot report stale data.
            rootView.setOnClickListener(null)
            tvTitle.text = ""
            tvContent1.text = ""
            tvContent2.text = ""
            tvContent3.text = ""
            // Working copy of the text whose keys may be replaced by names below, while
            // data.content itself stays unchanged.
            var content = data.content
            // Receives the JSON that is finally handed to Gson, which is either the object under
            // "id" or the whole contentData.
            var jsonData = ""
            // With null or empty contentData, this call only sets the date and read state, leaves
            // the text lines empty, and no click listener is attached.
            if (data.contentData != null && data.contentData!!.isNotEmpty()) {
                try {
                    // Malformed JSON throws here and jumps to the catch, which leaves the row with
                    // cleared text and no click.
                    var jsonObj = JSONObject(data.contentData)
                    if (jsonObj.has("id")) {
                        // 用各键对应对象的 name 替换内容中的键
                        val keys = jsonObj.keys()
                        // The loop expects every value to be a JSON object, and a plain value that
                        // is not an object makes JSONObject throw, which ends the binding in the
                        // catch.
                        while (keys.hasNext()) {
                            val key = keys.next()
                            val obj = jsonObj.opt(key)
                            val itemObj = JSONObject(obj.toString())
                            val name = itemObj.optString("name")
                            // Example: for contentData {"id":{"name":"A"},"k":{"name":"B"}} and
                            // content "k asks id", the loop ends with "B asks A" and jsonData
                            // {"name":"A"}. The "id" key is replaced in the text as well.
                            content = content.replace(key, name)
                            if (key == "id") {
                                jsonData = itemObj.toString()
                            }
                        }
                    } else {
                        // Without an "id" key, the whole contentData is treated as the message
                        // bean.
                        jsonData = data.contentData!!
                    }
                    val msgBean = GsonUtil.fromJson(jsonData, SignMessageBean().javaClass) as SignMessageBean
                    // Resets lines two and three to visible, because earlier bindings of this
                    // holder may have hidden them. Line one is set in each branch instead.
                    tvContent2.visibility = View.VISIBLE
                    tvContent3.visibility = View.VISIBLE
                    // 按消息类型填充标题和内容
                    when (msgBean.messageType) {
                        1 -> {
                            tvTitle.text = content
                            tvContent1.visibility = View.GONE
                            // Types 1 and 2 show the creation time in milliseconds as the launch
                            // time, plus the student as applicant. Type 2's format also inserts a
                            // full-width colon.
                            tvContent2.text = String.format(mContext?.getString(R.string.launchTime) + "%s", DateUtils.formatMillisString(msgBean.createTime,"yyyy-MM-dd HH:mm"))
                            tvContent3.text = String.format(mContext?.getString(R.string.申请人) + "%s", msgBean.studentName)
                        }
                        2 -> {
                            tvTitle.text = content
                            tvContent1.visibility = View.GONE
                            tvContent2.text = String.format(mContext?.getString(R.string.launchTime) + "%s", DateUtils.formatMillisString(msgBean.createTime, "yyyy-MM-dd HH:mm"))
                            tvContent3.text = String.format(mContext?.getString(R.string.申请人) + "：%s", msgBean.studentName)
                        }
                        3 -> {
                            tvTitle.text = content
                            tvContent1.visibility = View.GONE
                            // Type 3 shows the review time and the instructor as approver.
                            tvContent2.text = String.format(mContext?.getString(R.string.审批时间) + "：%s", DateUtils.formatMillisString(msgBean.reviewTime,"yyyy-MM-dd HH:mm"))
                            tvContent3.text = String.format(mContext?.getString(R.string.审批人) + "：%s", msgBean.instructorName)
                        }
                        4 -> {
                            tvTitle.text = mContext?.getString(R.string.留离校通知)
                            tvContent1.visibility = View.GONE
                            // Type 4 uses a fixed title and puts the substituted text on line two
                            // only.
                            tvContent2.text = content
                            tvContent2.visibility = View.VISIBLE
                            tvContent3.visibility = View.GONE
                        }
                        5 -> {
                            tvTitle.text = mContext?.getString(R.string.studentCareful)
                            tvContent1.visibility = View.GONE
                            tvContent3.visibility = View.VISIBLE
                            tvContent2.visibility = View.GONE
                            // Type 5 puts the text on line three, which is the only one of the
                            // three lines left visible.
                            tvContent3.text = content
                        }
                        6 -> {
                            tvTitle.text = content
                            val approvalStatus = msgBean.approvalStatus
                            // A null approvalStatus throws on the !! and lands in the catch, so
                            // the click is not attached. A status containing 未通过 shows time,
                            // module and reason, and any other status shows only the time.
                            if (approvalStatus!!.contains("未通过")) {
                                tvContent1.visibility = View.VISIBLE
                                tvContent1.text = String.format(mContext?.getString(R.string.审核时间) + "：%s", msgBean.approvalTime)
                                tvContent2.text = String.format(mContext?.getString(R.string.模块类型) + "：%s", msgBean.model)
                                tvContent3.text = String.format(mContext?.getString(R.string.未通过原因值) + "：%s", msgBean.reason)
                                // Removes any drawables from line two so that this branch shows
                                // plain text.
                                tvContent2.setCompoundDrawables(null, null, null, null)
                            } else {
                                tvContent1.visibility = View.GONE
                                tvContent2.visibility = View.GONE
                                tvContent3.text = String.format(mContext?.getString(R.string.审核时间) + "：%s", msgBean.approvalTime)
                            }
                        }
                        // Types 8, 13, 14, 15 and 16, and any unknown type, all show the generic
                        // title with the text on line two.
                        8 -> {
                            tvTitle.text = mContext?.getString(R.string.通知)
                            tvContent1.visibility = View.GONE
                            tvContent2.text = content
                            tvContent3.visibility = View.GONE
                        }
                        9 -> {
                            tvTitle.text = mContext?.getString(R.string.缴费提醒)
                            tvContent1.visibility = View.GONE
                            tvContent2.text = content
                            tvContent3.visibility = View.GONE
                        }
                        10 -> {
                            // Type 1 selects the task title, and any other value of type selects
                            // the sign-up title.
                            tvTitle.text = if (msgBean.type == 1) {
                                mContext?.getString(R.string.任务通知)
                            } else {
                                mContext?.getString(R.string.报名通知)
                            }
                            tvContent1.visibility = View.GONE
                            // Types 10 through 12 show data.content, so key-to-name replacements
                            // are not applied to them.
                            tvContent2.text = data.content
                            tvContent3.visibility = View.GONE
                        }
                        11 -> {
                            tvTitle.text = if (msgBean.type == 1) {
                                mContext?.getString(R.string.patrolDormitory)
                            } else {
                                mContext?.getString(R.string.宿管巡查)
                            }
                            tvContent1.visibility = View.GONE
                            tvContent2.text = data.content
                            tvContent3.visibility = View.GONE
                        }
                        12 -> {
                            tvTitle.text = mContext?.getString(R.string.教师认证)
                            tvContent1.visibility = View.GONE
                            tvContent2.text = data.content
                            tvContent3.visibility = View.GONE
                        }
                        13 -> {
                            tvTitle.text = mContext?.getString(R.string.通知)
                            tvContent1.visibility = View.GONE
                            tvContent2.text = content
                            tvContent3.visibility = View.GONE
                        }
                        14 -> {
                            tvTitle.text = mContext?.getString(R.string.通知)
                            tvContent1.visibility = View.GONE
                            tvContent2.text = content
                            tvContent3.visibility = View.GONE
                        }
                        15, 16 -> {
                            tvTitle.text = mContext?.getString(R.string.通知)
                            tvContent1.visibility = View.GONE
                            tvContent2.text = content
                            tvContent3.visibility = View.GONE
                        }
                        else -> {
                            tvTitle.text = mContext?.getString(R.string.通知)
                            tvContent1.visibility = View.GONE
                            tvContent2.text = content
                            tvContent3.visibility = View.GONE
                        }
                    }
                    // Attached only after parsing and filling succeed, and the click reports
                    // messageType together with the original notice.
                    rootView.setOnClickListener {
                        listener?.onItemClicked(msgBean.messageType, data)
                    }
                } catch (e: Exception) {
                    // The exception is only printed, so anything set before the throw stays on the
                    // row and the rest of the list keeps binding.
                    e.printStackTrace()
                }
            }
        }

    }

}
