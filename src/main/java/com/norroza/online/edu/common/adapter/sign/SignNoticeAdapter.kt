/*
 * Shows sign-in notices in a RecyclerView list, one row per ResNotice.Notice held in a list that
 * the adapter changes in place. Binding happens in ViewHolder.setData, which first resets the row,
 * then parses the notice's JSON contentData to substitute names into the title and to pull the
 * "id" entry into a SignMessageBean. The bean's messageType chooses which labelled fields fill the
 * three content lines. A click listener passed in at bind time receives that type and the notice.
 */
package com.norroza.online.edu.common.adapter.sign

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.ResNotice
import com.norroza.online.edu.api.bean.response.sign.SignMessageBean
import com.norroza.online.edu.utils.GsonUtil

import org.json.JSONObject

import unnamed.formatTimestamp
import unnamed.keyValue
import unnamed.txtRes
import unnamed.format1
import unnamed.toDateHourMinute

class SignNoticeAdapter(private val mDataList: ArrayList<ResNotice.Notice>) : RecyclerView.Adapter<SignNoticeAdapter.ViewHolder>() {
    /**
     * Stored by setEditable; changing it rebinds every row.
     */
    private var editable: Int = 0
    private var mListener: OnItemClickListener? = null

    /**
     * The list passed to the constructor is the backing store, so clear and addData change the
     * caller's list too.
     */
    override fun getItemCount(): Int = mDataList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val noticeData = mDataList[position]
        holder.setData(noticeData, mListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_notice_sign, parent, false)
        return ViewHolder(view)
    }

    /**
     * The listener is handed to each row during binding, so a new listener reaches only rows bound
     * after this call.
     */
    fun setOnItemClickListener(mListener: OnItemClickListener?) {
        this.mListener = mListener
    }

    fun setEditable(editable: Int) {
        this.editable = editable
        notifyDataSetChanged()
    }

    /**
     * Empties the list without notifying, so the RecyclerView shows the old rows until a later
     * addData or another notify rebinds it.
     */
    fun clear() {
        mDataList.clear()
    }

    /**
     * Appends rather than replaces, then rebinds every row.
     */
    fun addData(dataList: ArrayList<ResNotice.Notice>) {
        mDataList.addAll(dataList)
        this.notifyDataSetChanged()
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val rootView = itemView
        private val ivNew: ImageView = itemView.findViewById(R.id.ivNew)
        private val tvDate: TextView = itemView.findViewById(R.id.tvDate)
        private val tvTitle: TextView = itemView.findViewById(R.id.tvTitle)
        private val tvContent1: TextView = itemView.findViewById(R.id.tvContent1)
        private val tvContent2: TextView = itemView.findViewById(R.id.tvContent2)
        private val tvContent3: TextView = itemView.findViewById(R.id.tvContent3)
        /**
         * Holders are recycled, so every view this method may fill is reset first; otherwise text,
         * click handling and title colour from an earlier notice could show on this row.
         */
        fun setData(data: ResNotice.Notice, listener: OnItemClickListener?) {
            var mDate = data.pushTime.formatTimestamp("yyyy-MM-dd HH:mm")
            tvDate.text = mDate
            val context = tvDate.context

            // 消息状态
            if (data.state == 1) {
                // A state of 1 hides the badge and draws the title in the lighter grey; any other
                // state shows the badge with the darker title.
                ivNew.visibility = View.GONE
                tvTitle.setTextColor(Color.parseColor("#666666"))
            } else {
                ivNew.visibility = View.VISIBLE
                tvTitle.setTextColor(Color.parseColor("#333333"))
            }
            //签到信息
            var sign: SignMessageBean

            var mContent = data.content
            var mContentId = ""
            tvTitle.text = mContent
            tvContent1.text = ""
            tvContent2.text = ""
            tvContent3.text = ""
            // The row stays unclickable unless the whole payload below parses, because the
            // listener is only attached at the end of the try block.
            itemView.setOnClickListener(null)
            if (data.contentData != null && data.contentData.isNotEmpty()) {
                try {
                    // contentData must be a JSON object, and each of its values must itself parse
                    // as a JSON object; a value that does not throws, and the catch leaves the raw
                    // title, empty content lines and no click handler.
                    val jsonData = JSONObject(data.contentData)

                    val keys: MutableIterator<String> = jsonData.keys()
                    while (keys.hasNext()) {
                        val key: String = keys.next()

                        val jsonObject = JSONObject(jsonData.opt(key).toString())
                        if (!mContent.isNullOrEmpty()) {
                            val opt: String = jsonObject.optString("name")
                            // This is a plain text replacement of every occurrence of the key. For
                            // example, contentData {"k":{"name":"Ann"}} turns the content "k
                            // signed in" into "Ann signed in". The key "id" is replaced by its own
                            // "name" in the same way.
                            mContent = mContent.replace(key, opt)
                        }
                        if (key == "id") {
                            // Only the object under "id" is kept; its JSON text is what Gson turns
                            // into the sign bean below.
                            mContentId = jsonObject.toString()
                        }
                    }
                    //签到详情
                    sign = GsonUtil.fromJson(mContentId, SignMessageBean().javaClass) as SignMessageBean
                    val mSignDate = sign.time.formatTimestamp("yyyy-MM-dd HH:mm")

                    val createUser = GsonUtil.fromJson(data.createUser, ResNotice.Notice.MessageUser().javaClass) as ResNotice.Notice.MessageUser
                    // Types outside 1 to 9 match no branch, so the three content lines stay empty
                    // but keep whatever visibility this holder last had. tvContent2 is never shown
                    // or hidden here, so its visibility comes only from the layout.
                    when (sign.messageType) {
                        1 -> {
                            tvContent1.visibility = View.VISIBLE
                            tvContent3.visibility = View.VISIBLE
                            tvContent1.keyValue(R.string.课程名称, sign.offlineCourseName)
                            // timeDay 0 to 4 each pick their own period string; any other value,
                            // negative ones included, falls through to the last one.
                            tvContent2.keyValue(R.string.上课时段, when (sign.timeDay) {
                                0 -> context.getString(R.string.早上)
                                1 -> context.getString(R.string.上午)
                                2 -> context.getString(R.string.中午)
                                3 -> context.getString(R.string.下午)
                                4 -> context.getString(R.string.傍晚)
                                else -> context.getString(R.string.晚上)
                            })
                            tvContent3.keyValue(R.string.签到地点, sign.room)
                            // Appends a second line to the place text, so tvContent3 shows the
                            // room and then the teacher label, a full-width colon and the
                            // teacher's name.
                            tvContent3.append("\n" + tvContent3.context.getString(R.string.发起人) + "：" + sign.teacherName)
                        }

                        2 -> {
                            tvContent1.visibility = View.GONE
                            tvContent3.visibility = View.VISIBLE
                            tvContent2.keyValue(R.string.签到时间, mSignDate)
                            tvContent3.keyValue(R.string.发起人, sign.teacherName)
                        }

                        3 -> {
                            tvContent1.visibility = View.GONE
                            tvContent3.visibility = View.VISIBLE
                            tvContent2.keyValue(R.string.班级名称, sign.className)
                            // Types 2 and 3 both show mSignDate, which comes from sign.time in the
                            // same pattern as the row date.
                            tvContent3.format1(R.string.launchTime, mSignDate)
                        }
                        4 -> { // 变更上课通知
                            tvContent1.visibility = View.GONE
                            tvContent3.visibility = View.VISIBLE
                            tvContent2.keyValue(R.string.变更时间, sign.changedTime.toDateHourMinute())
                            tvContent3.keyValue(R.string.变更状态, sign.changedStatus)
                        }

                        5 -> {
                            tvContent1.visibility = View.GONE
                            tvContent3.visibility = View.VISIBLE
                            tvContent2.format1(R.string.launchTime, sign.retroactiveApplyDate.toDateHourMinute())
                            tvContent3.keyValue(R.string.申请人, sign.studentName)

                        }

                        6 -> {
                            tvContent1.visibility = View.GONE
                            tvContent3.visibility = View.VISIBLE
                            tvContent2.keyValue(R.string.审批时间, sign.reviewDate.toDateHourMinute())
                            tvContent3.keyValue(R.string.审批结果, sign.reviewResult)
                        }
                        7 -> {
                            tvContent1.visibility = View.GONE
                            // Type 7 hides both outer lines, leaving only the fixed confirmation
                            // text in tvContent2.
                            tvContent2.txtRes(R.string.签到确认)
                            tvContent3.visibility = View.GONE
                        }
                        // Types 8 and 9 fill the row exactly as type 1 does, so a change to one
                        // layout has to be repeated in all three branches.
                        8 -> {
                            tvContent3.visibility = View.VISIBLE
                            tvContent1.visibility = View.VISIBLE
                            tvContent1.keyValue(R.string.课程名称, sign.offlineCourseName)
                            tvContent2.keyValue(R.string.上课时段, when (sign.timeDay) {
                                0 -> context.getString(R.string.早上)
                                1 -> context.getString(R.string.上午)
                                2 -> context.getString(R.string.中午)
                                3 -> context.getString(R.string.下午)
                                4 -> context.getString(R.string.傍晚)
                                else -> context.getString(R.string.晚上)
                            })
                            tvContent3.keyValue(R.string.签到地点, sign.room)
                            tvContent3.append("\n" + tvContent3.context.getString(R.string.发起人) + "：" + sign.teacherName)
                        }
                        9 -> {
                            tvContent3.visibility = View.VISIBLE
                            tvContent1.visibility = View.VISIBLE
                            tvContent1.keyValue(R.string.课程名称, sign.offlineCourseName)
                            tvContent2.keyValue(R.string.上课时段, when (sign.timeDay) {
                                0 -> context.getString(R.string.早上)
                                1 -> context.getString(R.string.上午)
                                2 -> context.getString(R.string.中午)
                                3 -> context.getString(R.string.下午)
                                4 -> context.getString(R.string.傍晚)
                                else -> context.getString(R.string.晚上)
                            })
                            tvContent3.keyValue(R.string.签到地点, sign.room)
                            tvContent3.append("\n" + tvContent3.context.getString(R.string.发起人) + "：" + sign.teacherName)
                        }
                    }
                    // The substituted title is set only after the whole payload parsed; until
                    // then the row shows the raw content.
                    tvTitle.text = mContent
                    itemView.setOnClickListener {
                        // The lambda captures the listener and sign from this bind call, so clicks
                        // report the messageType parsed for this notice.
                        listener?.onItemClicked(sign.messageType, data)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Implemented by the screen that hosts the list; type carries the sign bean's messageType,
     * letting the receiver decide what to do without parsing contentData again.
     */
    interface OnItemClickListener {
        fun onItemClicked(type: Int, data: ResNotice.Notice)
    }

}
