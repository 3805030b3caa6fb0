/*
 * Lists exams as cards showing title, course and time range. A tap reports an action code chosen
 * from each exam's state. Unsubmitted exams report ITEM and show a disabled badge once their
 * deadline has passed. Submitted exams show the commit time instead; they report 2 while checked
 * is 0, and otherwise report SEE and show a success badge.
 */
package com.norroza.online.edu.common.adapter

import android.content.Context
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.ResExamList
import unnamed.DateUtils
import unnamed.TextStyleUtils

class ExamListAdpter(private var mDataList: ArrayList<ResExamList.ExamList>, private val context: Context?) : RecyclerView.Adapter<ExamListAdpter.ViewHolder>() {
    /**
     * Handed to each row when it binds, so rows bound before setOnItemClickListener keep a null
     * listener and their taps do nothing.
     */
    private var mListener: OnItemClickListener? = null
    /**
     * Action codes sent to onItemClicked: ITEM for an unsubmitted exam, SEE for a checked one, and
     * a literal 2 for one awaiting checking.
     */
    var ITEM = 0
    val SEE = 1
    /**
     * Read once when the adapter is built, so deadline checks use that moment rather than the time
     * a row binds.
     */
    private val nowTime: Long = System.currentTimeMillis()

    interface OnItemClickListener {
        fun onItemClicked(pos: Int, type: Int)
    }

    override fun getItemCount(): Int {
        return mDataList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.setData(mDataList[position], mListener,context)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_exam_list, parent, false))
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.mListener = listener
    }


    /**
     * Unlike addData, this does not notify the view, so old rows stay on screen until a later
     * notify.
     */
    fun clear() {
        mDataList.clear()
    }

    fun addData(dataList: java.util.ArrayList<ResExamList.ExamList>) {
        mDataList.addAll(dataList)
        notifyDataSetChanged()
    }

    inner class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        private val ivStateOk: ImageView = v.findViewById(R.id.ivStateOk)
        private val tvTitle: TextView = v.findViewById(R.id.tvTitle)
        private val tvSubject: TextView = v.findViewById(R.id.tvSubject)
        private val tvTime: TextView = v.findViewById(R.id.tvTime)
        private val tv_delete: TextView = v.findViewById(R.id.tv_delete)
        private val rlItem: RelativeLayout = v.findViewById(R.id.rlItem)
        private val vLine:View = v.findViewById(R.id.vLine)
        fun setData(data: ResExamList.ExamList, listener: OnItemClickListener?, context: Context?) {
            val tname = data.name
            if (tname==null||tname.isEmpty()) tvTitle.text = ""
            else setImgHtml(tname,tvTitle)
            tvTime.text = "考试时间范围：" + data.startTime + "~" + data.deadLine
            tvSubject.text = "课程：" + data.courseName
            // Reset on every bind because a recycled row may still carry another exam's badge.
            vLine.visibility = View.GONE
            ivStateOk.visibility = View.GONE
            if (data.submit==0) {
                // The deadline must match the pattern yyyy-MM-dd HH:mm:ss for the comparison with
                // nowTime below.
                val deadline = DateUtils.parseDate(data.deadLine, "yyyy-MM-dd HH:mm:ss")
                if (nowTime>deadline){
                    ivStateOk.setImageResource(R.drawable.disabled)
                    ivStateOk.visibility = View.VISIBLE
                }
                // adapterPosition is read at tap time, so the reported index follows later inserts
                // or removals.
                rlItem.setOnClickListener {
                    listener?.onItemClicked(adapterPosition, ITEM)
                }
            } else {
                tvTime.text = "提交时间：" + data.commitTime
                if (data.checked==0){//待批改
                    rlItem.setOnClickListener {
                        listener?.onItemClicked(adapterPosition, 2)
                    }
                }else{
                    ivStateOk.setImageResource(R.drawable.work_success)
                    ivStateOk.visibility = View.VISIBLE
                    rlItem.setOnClickListener {
                        listener?.onItemClicked(adapterPosition,SEE)
                    }
                }
            }
        }
    }

    /**
     * Titles containing an img tag go through TextStyleUtils with the adapter's context; other
     * titles render through Html.fromHtml.
     */
    fun setImgHtml(txt: String, view: TextView) {
        when {
            txt.contains("<img") -> TextStyleUtils.setHtmlText(txt, view, context)
            else -> view.text = Html.fromHtml(txt)
        }
    }
}
