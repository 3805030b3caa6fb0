/*
 * Binds a list of TLessons records into rows of item_t_lesson_list. Each row shows the lesson
 * name, a day-part label with the times name, the class size, an actual-versus-expected evaluation
 * line, a formatted creation time, and a ring with a percentage. The adapter holds the backing
 * list and an optional click listener, and each bind hands both to ViewHolder.setData. Calling
 * clear and then addData replaces the contents, and only addData triggers a full refresh.
 */
package com.norroza.online.edu.common.adapter.evaluation_teaching

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.evaluation_teach.TLessons
import com.norroza.online.edu.widget.DoubleRingChat

import unnamed.AppConfig
import unnamed.TextStyleUtils

/**
 * mDataList is stored as the caller's own list reference, so clear and addData also change the
 * list the caller passed in.
 */
class TLessonsListAdapter(private var mDataList: ArrayList<TLessons>, private var context: Context?) : RecyclerView.Adapter<TLessonsListAdapter.ViewHolder>() {
    private var mListener: OnItemClickListener? = null
    private var editable = 0

    override fun getItemCount(): Int {
        return mDataList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The listener is passed at bind time, so one set with setOnItemClickListener only reaches
        // rows bound after that call.
        val o: TLessons = mDataList.get(position)
        holder.setData(o, mListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View
        view = LayoutInflater.from(parent.context).inflate(R.layout.item_t_lesson_list, parent, false)
        return ViewHolder(view)
    }

    interface OnItemClickListener {
        fun onItemClicked(pos: Int, data: TLessons)
    }

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        mListener = listener
    }

    fun setEditable(editable: Int) {
        this.editable = editable
        notifyDataSetChanged()
    }


    /**
     * This does not notify the RecyclerView; the following addData call is what refreshes the
     * view.
     */
    fun clear() {
        mDataList.clear()
    }

    fun addData(dataList: ArrayList<TLessons>) {
        mDataList.addAll(dataList)
        notifyDataSetChanged()
    }

    /**
     * The holder is inner so setData can read the adapter's context for string lookups. Its views
     * are looked up once in init.
     */
    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val tvTitle: TextView
        private val tvTimes: TextView
        private val tvTotal: TextView
        private val tvPro: TextView
        private val tvDate: TextView
        private val tvNext: TextView
        private val cvRing: DoubleRingChat
        private val tvRotate: TextView

        @SuppressLint("SetTextI18n")
        fun setData(data: TLessons, listener: OnItemClickListener?) {
            tvTitle.text = data.courseOfflineName
            // timeDay 0 to 4 selects one of five day-part strings, and any other value, such as 5
            // or -1, falls to R.string.晚上. With a null context each getString is null, and string
            // concatenation renders it as the text "null".
            tvTimes.text = context?.getString(R.string.上课时间) + "：" + when (data.timeDay) {
                0 -> context?.getString(R.string.早上)
                1 -> context?.getString(R.string.上午)
                2 -> context?.getString(R.string.中午)
                3 -> context?.getString(R.string.下午)
                4 -> context?.getString(R.string.傍晚)
                else -> context?.getString(R.string.晚上)
            } + " " + data.timesName
            tvTotal.text = context?.getString(R.string.班级总人数) + "：" + data.studentCount
            // The label goes through colorText with the actual count string and
            // AppConfig.colorGreen. That result then goes through colorSpan with the expected
            // count string and AppConfig.colorBlue. For 12 actual of 40 expected, the strings
            // passed are "12" and "40".
            tvPro.text = TextStyleUtils.colorSpan(TextStyleUtils.colorText(context?.getString(R.string.评教情况) + "：" + " " + context?.getString(R.string.实评) + data.appraiseTrueCount + "  " + context?.getString(R.string.应评)
                    + data.appraiseCount, "" + data.appraiseTrueCount, AppConfig.colorGreen), data.appraiseCount.toString(), AppConfig.colorBlue)
            tvDate.text = TextStyleUtils.formatSecondsAdaptive(data.createTime)
            cvRing.setShowRotate(false)
            // The ring gets the actual and expected counts as floats, so it uses the same ratio as
            // the percentage text below.
            cvRing.setProgress(data.appraiseTrueCount.toFloat(), data.appraiseCount.toFloat())
            // Float division keeps the fraction before scaling: 3 of 4 gives 0.75, times 100 is
            // 75, shown as "75 %". toInt truncates, so 2 of 3 shows 66.
            tvRotate.text = (data.appraiseTrueCount.toFloat() / data.appraiseCount * 100).toInt().toString() + " " + "%"
            // adapterPosition is read when the click happens, not at bind time, so it reflects any
            // moves since the row was bound.
            itemView.setOnClickListener { v: View? ->
                listener?.onItemClicked(adapterPosition, data)
            }
        }

        init {
            tvTitle = view.findViewById(R.id.tvTitle)
            tvTimes = view.findViewById(R.id.tvTimes)
            tvTotal = view.findViewById(R.id.tvTotal)
            tvPro = view.findViewById(R.id.tvPro)
            tvDate = view.findViewById(R.id.tvDate)
            tvNext = view.findViewById(R.id.tvNext)
            cvRing = view.findViewById(R.id.cvRing)
            tvRotate = view.findViewById(R.id.tvRotate)
        }
    }
}
