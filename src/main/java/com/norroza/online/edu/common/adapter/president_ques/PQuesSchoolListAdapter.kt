/*
 * Shows a list of school question submitters, one row per PresidentSchoolQues, and binds the name,
 * role, phone, university and an issue count into item_school_ques. The quesState value set by
 * setState applies to every row bound after the call. It chooses whether the solved or the
 * unsolved count is shown, and it helps choose the button label. Clicks on the row and on its
 * button both go to one listener, which is passed in at bind time.
 */
package com.norroza.online.edu.common.adapter.president_ques

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.president_ques.PresidentSchoolQues
import com.norroza.online.edu.utils.SpanStringUtils
import unnamed.AppConfig

/**
 * mDataList is the caller's own list held by reference, so clear and addData change that list too.
 */
class PQuesSchoolListAdapter(private var mDataList: ArrayList<PresidentSchoolQues>, private val context: Context?) :
    RecyclerView.Adapter<PQuesSchoolListAdapter.ViewHolder>() {
    private var mListener: OnSchoolItemClickListener? = null
    /**
     * setState does not notify, so rows already on screen keep their old count and label until
     * they are bound again, for example by addData.
     */
    private var quesState = "1"

    override fun getItemCount(): Int = mDataList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = mDataList[position]
        holder.setData(data, mListener, context)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_school_ques, parent, false)
        return ViewHolder(view)
    }

    fun setOnItemClickListener(listener: OnSchoolItemClickListener?) {
        mListener = listener
    }
    fun setState(state:String){
        quesState = state
    }

    /**
     * Only empties the list without notifying, so the screen updates at the next notify, such as
     * the one in addData.
     */
    fun clear(){
        mDataList.clear()
    }
    fun addData(dataList:ArrayList<PresidentSchoolQues>){
        mDataList.addAll(dataList)
        notifyDataSetChanged()
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val tvName: TextView = view.findViewById(R.id.tv_name)
        private val tvContent: TextView = view.findViewById(R.id.tv_content)
        private val count: TextView = view.findViewById(R.id.tv_count)
        private val btnDo: TextView = view.findViewById(R.id.btn_do)

        @SuppressLint("SetTextI18n")
        fun setData(data: PresidentSchoolQues, listener: OnSchoolItemClickListener?,context: Context?) {
            // submitRole 1 and 2 each map to a single role label, and any other value maps to the
            // combined label.
            tvName.text = SpanStringUtils.setTextColor("姓名：${data.userName}\n角色：${if (data.submitRole==1) "学生" else if (data.submitRole==2)"教师" else "教师/学生"}",AppConfig.COLOR_GRAY1, data.userName, if (data.submitRole==1) "教师" else "学生")
            tvContent.text = SpanStringUtils.setTextColor("手机号：${data.phone}\n院校：${data.universityName}",AppConfig.COLOR_GRAY1, data.phone, data.universityName)
            // state "2" lists handled issues, any other state the pending ones
            count.text = if (quesState=="2") SpanStringUtils.setTextColor("已处理问题条数：${data.solvedIssuesNum}", data.solvedIssuesNum.toString(), AppConfig.colorGreen)
                else SpanStringUtils.setTextColor("待处理问题条数：${data.unsolvedIssuesNum}", data.unsolvedIssuesNum.toString(), AppConfig.colorGreen)
            // Example: unsolved 1 (or 0) in state "1" gives the first label, while unsolved 3, or
            // any count in state "2", gives the details label.
            btnDo.text = if (data.unsolvedIssuesNum<=1&& quesState!="2") "立即处理" else "查看详情"
            // adapterPosition is read when the click happens, so it reflects moves made after
            // binding, and it is -1 if the holder is no longer bound.
            itemView.setOnClickListener {
                listener?.onItemClicked(adapterPosition, data)
            }
            btnDo.setOnClickListener{
                listener?.onItemClicked(adapterPosition, data)
            }
        }
    }

    interface OnSchoolItemClickListener{
        fun onItemClicked(pos: Int, data: PresidentSchoolQues)
    }

}
