/*
 * Binds a student's sign-in records to RecyclerView rows, inflating one item_sign_record_list_stu
 * view per ListBean. onCreateViewHolder inflates the row. onBindViewHolder hands the record and
 * the current listener to ViewHolder.setData, which picks the badge, the labels and the status
 * text and colour from the record's sign type and status fields. The adapter works on the list
 * passed to its constructor, so addData and clear change the caller's list as well. A row click
 * reports its position and record to the OnItemClickListener captured when the row was bound.
 */
package com.norroza.online.edu.common.adapter.sign

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.sign.ResStuSignRecordList
import unnamed.AppConfig
import unnamed.DateUtils
import unnamed.getTxt
import unnamed.keyValue
import unnamed.txtRes

class StuSignRecordListAdapter(private val mDataList: ArrayList<ResStuSignRecordList.ListBean>, private val context: Context?) :
        RecyclerView.Adapter<StuSignRecordListAdapter.ViewHolder>() {

    private var editable: Int = 0
    private var mListener: OnItemClickListener? = null

    override fun getItemCount(): Int {
        return mDataList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = mDataList[position]
        // The listener is passed on each bind, so a listener set after a row is bound only takes
        // effect once that row is bound again.
        holder.setData(data, mListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_sign_record_list_stu, parent, false)
        return ViewHolder(view)
    }

    fun setOnItemClickListener(mListener: OnItemClickListener?) {
        this.mListener = mListener
    }

    /**
     * Stores the flag and forces every row to rebind through notifyDataSetChanged.
     */
    fun setEditable(editable: Int) {
        this.editable = editable
        notifyDataSetChanged()
    }

    /**
     * Empties the list without notifying the RecyclerView; the rows refresh only on the next
     * notify, such as the one addData issues.
     */
    fun clear() {
        mDataList.clear()
    }

    /**
     * Appends after any existing rows and refreshes the whole list rather than notifying only the
     * inserted range.
     */
    fun addData(dataList: ArrayList<ResStuSignRecordList.ListBean>) {
        mDataList.addAll(dataList)
        notifyDataSetChanged()
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val type1 = view.findViewById<TextView>(R.id.tvType1)
        private val type2 = view.findViewById<TextView>(R.id.tvType2)
        private val cls = view.findViewById<TextView>(R.id.tvClass)
        private val lesson = view.findViewById<TextView>(R.id.tvSignLesson)
        private val location = view.findViewById<TextView>(R.id.tvSignAddress)
        private val teacher = view.findViewById<TextView>(R.id.tvTeacher)
        private val times = view.findViewById<TextView>(R.id.tvSignInTime)
        private val btn = view.findViewById<Button>(R.id.btnDoIt)
        private val state = view.findViewById<TextView>(R.id.tvSignInState)
        private val rootView = view

        /**
         * Every view is reset or overwritten here because holders are recycled across records.
         */
        fun setData(data: ResStuSignRecordList.ListBean, listener: OnItemClickListener?) {
            teacher.keyValue(R.string.teacher, data.teacherName)
            val time = DateUtils.formatTimestamp(data.createTime, "yyyy-MM-dd HH:mm")
            times.keyValue(R.string.launchTime, time)

            // Types 2 and 5 hide the lesson and location lines, so both are made visible again
            // first; otherwise a holder reused from such a row would keep them hidden.
            lesson.visibility = View.VISIBLE
            location.visibility = View.VISIBLE

            // Both badges start hidden; types 1, 3 and 4 then show type1 and types 2 and 5 show
            // type2, so at most one badge is visible.
            type1.visibility = View.GONE
            type2.visibility = View.GONE
            when (data.signType) {
                1 -> {
                    type1.text = "课"
                    cls.txtRes(R.string.lessonSignIn)
                    lesson.keyValue(R.string.课程名称, data.courseName)
                    location.keyValue(R.string.上课地点, data.room)
                    type1.visibility = View.VISIBLE
                }
                3 -> {
                    type1.text = "会"
                    cls.txtRes(R.string.班会签到)
                    lesson.keyValue(R.string.课程名称, data.courseName)
                    location.keyValue(R.string.上课地点, data.room)
                    type1.visibility = View.VISIBLE
                }
                5 -> {
                    cls.txtRes(R.string.竞赛活动签到)
                    type2.text = "竞"
                    type2.visibility = View.VISIBLE
                    lesson.visibility = View.GONE
                    location.visibility = View.GONE
                }
                2 -> {
                    type2.text = "班"
                    cls.txtRes(R.string.classSignIn)
                    type2.visibility = View.VISIBLE
                    lesson.visibility = View.GONE
                    location.visibility = View.GONE
                }
                4 -> {
                    type1.text = "兴"
                    cls.txtRes(R.string.兴趣小组签到)
                    lesson.keyValue(R.string.课程名称, data.courseName)
                    location.keyValue(R.string.上课地点, data.room)
                    type1.visibility = View.VISIBLE
                }
            }

            // The status starts disabled; the branches below enable it only for the abnormal and
            // signed cases.
            state.visibility = View.VISIBLE
            state.isEnabled = false
            // the shown status text depends on student status, sign type and conference type
            val signStr = if (data.studentStatusInformation == 1) {
                data.signStatusStr
            } else {
                // Example: studentStatusInformation 2 with signType 1 yields
                // studentStatusInformationStr; with signType 3 and conferenceType 8, status 5
                // yields signStatusStr while status 2 yields studentStatusInformationStr.
                val typeTag = data.signType == 3

                if (typeTag.not()) { //班会以外
                    data.studentStatusInformationStr
                } else {
                    // Only conference types 8 and 9 defer to the student status; type 7 and every
                    // other value show signStatusStr.
                    if (data.conferenceType != 7) {
                        val ctTag = data.conferenceType in 8..9
                        if (!ctTag) {
                            data.signStatusStr
                        } else {
                            if (data.studentStatusInformation in 5..6) {
                                data.signStatusStr
                            } else {
                                data.studentStatusInformationStr
                            }
                        }
                    } else {
                        data.signStatusStr
                    }
                }
            }

            // This is a substring check and it is tested first, so any status text containing the
            // 异常 string turns orange whatever errorType holds.
            if (signStr.contains(state.getTxt(R.string.异常))) {
                state.isEnabled = true
                state.isSelected = false
                state.setTextColor(Color.parseColor(AppConfig.colorOrange))
                state.text = signStr
            } else if (signStr == state.getTxt(R.string.已签)) {
                state.isEnabled = true
                if (data.errorType == "2") {
                    state.setTextColor(Color.parseColor(AppConfig.colorOrange))
                    state.text = signStr
                    state.isSelected = false
                } else if (data.errorType == "0") {
                    state.isSelected = true
                    state.setTextColor(Color.parseColor(AppConfig.colorBlueAlt))
                    state.text = signStr
                } else if (data.errorType.isEmpty()) {
                    state.isSelected = true
                    state.setTextColor(Color.parseColor(AppConfig.colorBlueAlt))
                    state.text = signStr
                } else {
                    state.isSelected = false
                    state.setTextColor(Color.parseColor(AppConfig.colorOrange))
                    state.txtRes(R.string.已签异常)
                }
            } else if (signStr == state.getTxt(R.string.未签)) {
                state.isEnabled = false
                state.setTextColor(Color.parseColor(AppConfig.colorRed))
                state.text = signStr
            } else {
                state.isEnabled = false
                state.setTextColor(Color.parseColor(AppConfig.colorRed))
                state.text = signStr
            }

            // adapterPosition is read when the click happens, so it reflects the row's position at
            // that moment; with a null listener the click does nothing.
            rootView.setOnClickListener { listener?.onItemClicked(adapterPosition, data) }
        }
    }

    /**
     * Receives the clicked row's adapter position and its record.
     */
    interface OnItemClickListener {
        fun onItemClicked(pos: Int, data: ResStuSignRecordList.ListBean)
    }
}
