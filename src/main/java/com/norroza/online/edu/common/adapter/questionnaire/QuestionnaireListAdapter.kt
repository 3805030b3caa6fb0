/*
 * Shows questionnaire summaries as rows with a title, an optional counsellor line, start and end
 * times, and a status that depends on writeState. Every bind sets visibility and text for each
 * view it touches, so recycled rows do not keep the state of a previous item. setData reads only
 * the QuestionnaireList it is given. A tap anywhere on the row is passed to an optional listener.
 */
package com.norroza.online.edu.common.adapter.questionnaire

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.questionnaire.QuestionnaireList

import unnamed.AppConfig
import unnamed.TextStyleUtils

class QuestionnaireListAdapter(private var mDataList: ArrayList<QuestionnaireList>, private val context: Context?) :RecyclerView.Adapter<QuestionnaireListAdapter.ViewHolder>(){
    private var mListener: OnQuestionnaireListClickListener? = null

    override fun getItemCount(): Int {
        return mDataList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = mDataList[position]
        holder.setData(data, mListener, context)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_questionnaire_list, parent, false)
        return ViewHolder(v)
    }

    fun setOnItemClickListener(listener: OnQuestionnaireListClickListener?) {
        mListener = listener
    }

    inner class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        private val tvTitle: TextView = v.findViewById(R.id.tvTitle)
        private val tvTime1: TextView = v.findViewById(R.id.tvTime1)
        private val tvTeacher: TextView = v.findViewById(R.id.tvTeacher)
        private val tvTime2: TextView = v.findViewById(R.id.tvTime2)
        private val tvDate: TextView = v.findViewById(R.id.tvDate)
        private val tvNext: TextView = v.findViewById(R.id.tvNext)
        private val tvStatus: TextView = v.findViewById(R.id.tvStatus)
        private val llBottom: LinearLayout = v.findViewById(R.id.llBottom)

        @SuppressLint("SetTextI18n")
        fun setData(data: QuestionnaireList, listener: OnQuestionnaireListClickListener?, context: Context?) {
            tvTitle.text = data.name
            // tvDate is reset to GONE on every bind and made visible again only in the final
            // status branch, so a row reused from a submitted questionnaire loses its date.
            tvDate.visibility = View.GONE

            // Only type 1 shows the counsellor; the text is still set for other types, but the
            // view stays hidden.
            if (data.questionnaireType == 1)
                tvTeacher.visibility = View.VISIBLE
            else
                tvTeacher.visibility = View.GONE
            tvTeacher.text = "辅导员："+(data.instructorName?.takeIf { it.isNotEmpty() }?:"")
            // A null or empty time becomes "", so the label is just its fixed prefix and an empty
            // string is passed to TextStyleUtils.colorText as the value to colour.
            var content = "发布时间："+(data.startTime?.takeIf { it.isNotEmpty() }?:"")
            tvTime1.text = TextStyleUtils.colorText(content, data.startTime?.takeIf { it.isNotEmpty() }?:"", AppConfig.colorText)
            content = "截止时间："+(data.endTime?.takeIf { it.isNotEmpty() }?:"")
            tvTime2.text = TextStyleUtils.colorText(content, data.endTime?.takeIf { it.isNotEmpty() }?:"", AppConfig.colorText)
            // writeState 2 shows llBottom and an empty status, so its text colour is left
            // unchanged. State 3 gets the red status. Every other value, including 0 and 1, falls
            // to the last branch, which shows the submit time and the green status.
            llBottom.visibility = if (data.writeState == 2) View.VISIBLE else View.GONE
            // The if-else is an expression: each branch sets the colour or the date as a side
            // effect, and its last line is the text given to tvStatus.
            tvStatus.text = if (data.writeState == 2) "" else if (data.writeState == 3) {
                tvStatus.setTextColor(Color.parseColor(AppConfig.colorRed))
                "逾期未填写"
            } else {
                tvDate.visibility = View.VISIBLE
                content = "提交时间："+(data.commitTime?.takeIf { it.isNotEmpty() }?:"")
                tvDate.text = TextStyleUtils.colorText(content, data.commitTime?.takeIf { it.isNotEmpty() }?:"", AppConfig.colorText)

                tvStatus.setTextColor(Color.parseColor(AppConfig.colorGreen))
                "已填写"
            }

            // The row's position is read when the tap happens, and data is the item bound to this
            // row.
            itemView.setOnClickListener {
                listener?.onItemClicked(adapterPosition, data)
            }
        }

    }

    interface OnQuestionnaireListClickListener {
        fun onItemClicked(pos: Int, data: QuestionnaireList)
    }
}
