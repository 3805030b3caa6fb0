/*
 * Shows a list of notices as RecyclerView rows, each inflated from item_notice_sign. Binding
 * passes a notice and the current click listener to ViewHolder.setData. setData formats the push
 * time and marks unread items. It then parses the notice's contentData JSON and uses its
 * messageType to fill and show or hide three content text views. The backing list is the one
 * passed to the constructor; clear and addData change it in place, and only addData and
 * setEditable tell the RecyclerView to redraw.
 */
package com.norroza.online.edu.common.adapter.class_schedule

import android.annotation.SuppressLint
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.ResNotice
import com.norroza.online.edu.api.bean.response.class_schedule.NoticeLesson
import com.norroza.online.edu.utils.GsonUtil
import org.json.JSONObject
import unnamed.DateUtils

/**
 * mDataList is the caller's ArrayList, not a copy, so changes made by clear and addData are
 * visible through the caller's reference too.
 */
class CourseNoticeAdapter(private val mDataList: ArrayList<ResNotice.Notice>) :
    RecyclerView.Adapter<CourseNoticeAdapter.ViewHolder>() {
    /**
     * Read at each bind, so a listener set later reaches rows already on screen only once they are
     * rebound.
     */
    private var mListener: OnItemClickListener? = null

    private var editable = 0

    override fun getItemCount(): Int {
        return mDataList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Hands over the listener current at bind time; the holder's click handler keeps that one
        // until the row is bound again.
        holder.setData((mDataList[position]), mListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_notice_sign, parent, false)
        )
    }

    inner class ViewHolder(private val view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Views are looked up once per holder and reused, so every bind must set each view's
         * visibility itself or a recycled row shows stale content.
         */
        private var ivNew = view.findViewById<ImageView>(R.id.ivNew)
        private var tvDate = view.findViewById<TextView>(R.id.tvDate)
        private var tvTitle = view.findViewById<TextView>(R.id.tvTitle)
        private var tvContent1 = view.findViewById<TextView>(R.id.tvContent1)
        private var tvContent2 = view.findViewById<TextView>(R.id.tvContent2)
        private var tvContent3 = view.findViewById<TextView>(R.id.tvContent3)

        @SuppressLint("SetTextI18n")
        fun setData(data: ResNotice.Notice, listener: OnItemClickListener?) {
            val context = itemView.context

            tvDate.text = DateUtils.formatTimestamp(data.pushTime, "yyyy-MM-dd HH:mm")
            // A state of 1 hides the new badge and greys the title (#666666); any other state
            // shows the badge with a darker title (#333333).
            if (data.state == 1) {
                ivNew.visibility = View.GONE
                tvTitle.setTextColor(Color.parseColor("#666666"))
            } else {
                ivNew.visibility = View.VISIBLE
                tvTitle.setTextColor(Color.parseColor("#333333"))
            }

            // Kept for the fallback branch, which shows the notice's plain content text.
            val content = data.content
            // Only non-empty contentData is parsed; null or empty takes the final else, which
            // blanks the row and removes the click handler.
            if (data.contentData != null && data.contentData.length > 0) {
                try {
                    // If parsing or a branch throws, the catch prints the trace and the content
                    // views keep whatever earlier binding of this holder left. The click handler
                    // after the try is still attached.
                    val resClassScheduleModifyApply =
                        GsonUtil.fromJsonTyped(data.contentData, NoticeLesson().javaClass)
                    // Types 1 to 7 and 9 have their own layouts; 8 and any other value fall
                    // through to the generic else.
                    when (resClassScheduleModifyApply.messageType) {
                        // Types 1 and 7 are handled the same: only the parsed content, in the
                        // middle view.
                        1 -> {
                            tvTitle.text = data.content
                            tvContent2.text = resClassScheduleModifyApply.content
                            tvContent2.visibility = View.VISIBLE
                            tvContent3.visibility = View.GONE
                            tvContent1.visibility = View.GONE
                        }
                        // Types 2 and 5 show class, course and teacher. The teacher view then gets
                        // a second line with updateDate, labelled R.string.停课时间 here and
                        // R.string.开课时间 for type 5.
                        2 -> {
                            tvTitle.text = data.content
                            tvContent3.visibility = View.VISIBLE
                            tvContent2.visibility = View.VISIBLE
                            tvContent1.visibility = View.VISIBLE
                            tvContent1.text = context?.getString(R.string.Class) + "：${resClassScheduleModifyApply.className}"
                            tvContent3.text = String.format(context?.getString(R.string.teacher) + "：%s", resClassScheduleModifyApply.teacherName)
                            tvContent2.text = context?.getString(R.string.course) + "：${resClassScheduleModifyApply.courseName}"
                            // append runs after text was set above, so tvContent3 ends with two
                            // lines, for example "label：name" then "label：updateDate".
                            tvContent3.append("\n" + context?.getString(R.string.停课时间) + "：${resClassScheduleModifyApply.updateDate}")
                        }
                        // Types 3 and 6 are identical: course, teacher, and the formatted
                        // applyTime and approveTime on two lines.
                        3 -> {
                            tvTitle.text = data.content
                            tvContent3.visibility = View.VISIBLE
                            tvContent2.visibility = View.VISIBLE
                            tvContent1.visibility = View.VISIBLE
                            tvContent1.text = context?.getString(R.string.course) + "：${resClassScheduleModifyApply.courseName}"
                            tvContent2.text = String.format(context?.getString(R.string.teacher) + "：%s", resClassScheduleModifyApply.teacherName)
                            tvContent3.text = "${context?.getString(R.string.申请时间)}：${DateUtils.formatTimestamp(resClassScheduleModifyApply.applyTime, "yyyy-MM-dd HH:mm")}"
                            tvContent3.append("\n${context?.getString(R.string.审批时间)}：${DateUtils.formatTimestamp(resClassScheduleModifyApply.approveTime, "yyyy-MM-dd HH:mm")}")
                        }
                        // Type 4 matches type 3 but shows only the apply time.
                        4 -> {
                            tvTitle.text = data.content
                            tvContent3.visibility = View.VISIBLE
                            tvContent2.visibility = View.VISIBLE
                            tvContent1.visibility = View.VISIBLE
                            tvContent1.text = context?.getString(R.string.course) + "：${resClassScheduleModifyApply.courseName}"
                            tvContent2.text = String.format(context?.getString(R.string.teacher) + "：%s", resClassScheduleModifyApply.teacherName)
                            tvContent3.text = "${context?.getString(R.string.申请时间)}：${DateUtils.formatTimestamp(resClassScheduleModifyApply.applyTime, "yyyy-MM-dd HH:mm")}"
                        }
                        5 -> {
                            tvTitle.text = data.content
                            tvContent1.text =  context?.getString(R.string.Class) + "：${resClassScheduleModifyApply.className}"
                            tvContent3.text =  String.format(context?.getString(R.string.teacher) + "：%s", resClassScheduleModifyApply.teacherName)
                            tvContent2.text = context?.getString(R.string.course) + "：${resClassScheduleModifyApply.courseName}"
                            tvContent3.append("\n${context?.getString(R.string.开课时间) }：${resClassScheduleModifyApply.updateDate}")
                            tvContent3.visibility = View.VISIBLE
                            tvContent2.visibility = View.VISIBLE
                            tvContent1.visibility = View.VISIBLE
                        }
                        6 -> {
                            tvTitle.text = data.content
                            tvContent3.visibility = View.VISIBLE
                            tvContent2.visibility = View.VISIBLE
                            tvContent1.visibility = View.VISIBLE
                            tvContent1.text = context?.getString(R.string.course) + "：${resClassScheduleModifyApply.courseName}"
                            tvContent2.text = String.format(context?.getString(R.string.teacher) + "：%s", resClassScheduleModifyApply.teacherName)
                            tvContent3.text = "${context?.getString(R.string.申请时间)}：${DateUtils.formatTimestamp(resClassScheduleModifyApply.applyTime, "yyyy-MM-dd HH:mm")}"
                            tvContent3.append("\n${context?.getString(R.string.审批时间)}：${DateUtils.formatTimestamp(resClassScheduleModifyApply.approveTime, "yyyy-MM-dd HH:mm")}")
                        }
                        7 -> {
                            tvTitle.text = data.content
                            tvContent2.text = resClassScheduleModifyApply.content
                            tvContent2.visibility = View.VISIBLE
                            tvContent3.visibility = View.GONE
                            tvContent1.visibility = View.GONE
                        }
                        // Type 9 reads the raw JSON with optString instead of the parsed fields,
                        // so a missing key shows as an empty string. The 课程节次 and 上课时间 labels get
                        // no "：" separator.
                        9 -> {
                            tvTitle.text = data.content
                            val jsonObject = JSONObject(data.contentData)
                            tvContent1.text =  context?.getString(R.string.course) + "：${jsonObject.optString("courseOfflineName")}"
                            tvContent2.text = context?.getString(R.string.teacher) + "：${jsonObject.optString("teacherName")}"
                            tvContent3.text = context?.getString(R.string.课程节次) + jsonObject.optString("times")
                            tvContent3.append("\n${context?.getString(R.string.上课时间)}${jsonObject.optString("date")}")
                            tvContent3.visibility = View.VISIBLE
                            tvContent2.visibility = View.VISIBLE
                            tvContent1.visibility = View.VISIBLE
                        }
                        else -> {
                            // Fallback rows get a fixed title and show the notice's own content
                            // text in the last view only.
                            tvTitle.text = "${context?.getString(R.string.你有新的上课通知)}"
                            tvContent2.visibility = View.GONE
                            tvContent1.visibility = View.GONE
                            tvContent3.visibility = View.VISIBLE
                            // This repeats the outer check, so it always holds inside this branch.
                            if (data.contentData != null && data.contentData.length > 0)
                                tvContent3.text = content
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                // The first argument is adapterPosition read at click time, not the bind-time
                // position. It can be RecyclerView.NO_POSITION (-1) if the item was removed before
                // the click.
                view.setOnClickListener {
                    listener?.onItemClicked(adapterPosition, data)
                }
            } else {
                tvTitle.text = ""
                tvContent1.visibility = View.GONE
                tvContent2.visibility = View.GONE
                tvContent3.visibility = View.GONE
                // Clearing the handler stops a recycled holder from reporting clicks for a notice
                // it no longer shows.
                view.setOnClickListener(null)
            }
        }

    }

    /**
     * Affects only rows bound after this call.
     */
    fun setOnItemClickListener(listener: OnItemClickListener?) {
        this.mListener = listener
    }

    /**
     * Stores the value and rebinds every row via notifyDataSetChanged.
     */
    fun setEditable(editable: Int) {
        this.editable = editable
        notifyDataSetChanged()
    }

    interface OnItemClickListener {
        /**
         * Called with the clicked row's adapter position and its notice.
         */
        fun onItemClicked(type: Int, data: ResNotice.Notice)
    }

    fun clear() {
        // Does not notify the RecyclerView, so rows still on screen refer to removed items until a
        // notify call such as the one in addData.
        mDataList.clear()
    }

    fun addData(dataList: ArrayList<ResNotice.Notice>) {
        // Appends after existing items and redraws the whole list rather than only the inserted
        // range.
        mDataList.addAll(dataList)
        notifyDataSetChanged()
    }
}
