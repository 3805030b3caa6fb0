/*
 * Lists user questions, each row showing plate and type, then the title with either the solve time
 * or a status word, then the submit time. Each piece of text is built as a SpannableString by
 * passing the full string, AppConfig.COLOR_GRAY1 and the value parts to
 * SpanStringUtils.setTextColor. The button label depends on the state, but the row and the button
 * both call the same listener method, so the host tells the cases apart from data.state. The
 * listener is passed into each bind, so rows bound before setOnItemClickListener keep the old
 * value until they are rebound. Only addData notifies the view; clear() just empties the list.
 */
package com.norroza.online.edu.common.adapter.president_ques

import android.annotation.SuppressLint
import android.content.Context
import android.text.SpannableString
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.president_ques.UserPresidentQues
import com.norroza.online.edu.utils.SpanStringUtils

import unnamed.AppConfig

/**
 * The context is forwarded to setData for each row.
 */
class PQuesListAdapter(private var mDataList: ArrayList<UserPresidentQues>, private val context: Context?) : RecyclerView.Adapter<PQuesListAdapter.ViewHolder>() {

    private var mListener: UserPresidentQuesItemClickListener? = null

    override fun getItemCount(): Int = mDataList.size
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = mDataList[position]
        holder.setData(item, mListener, context)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_school_ques, parent, false))
    }

    fun setOnItemClickListener(listener: UserPresidentQuesItemClickListener?) {
        this.mListener = listener
    }

    fun clear() {
        this.mDataList.clear()
    }

    fun addData(dataList: ArrayList<UserPresidentQues>) {
        this.mDataList.addAll(dataList)
        notifyDataSetChanged()
    }

    /**
     * Although inner, the holder still gets the record and the listener as parameters rather than
     * reading them from the adapter.
     */
    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val tvName = view.findViewById<TextView>(R.id.tv_name)
        private val tvContent = view.findViewById<TextView>(2131232493)
        private val count = view.findViewById<TextView>(R.id.tv_count)
        private val btnDo = view.findViewById<TextView>(R.id.btnDo)

        @SuppressLint("SetTextI18n")
        fun setData(data: UserPresidentQues, listener: UserPresidentQuesItemClickListener?, context: Context?) {
            // Two lines; the plate and type values are the parts handed to setTextColor.
            val plateStr = "问题板块：${data.plateName}" + "\n" + "问题类型：${data.typeName}"
            val spanStr = SpanStringUtils.setTextColor(plateStr, AppConfig.COLOR_GRAY1, data.plateName, data.typeName)
            tvName.text = spanStr

            val stateStr: SpannableString
            // State 2 shows the title with solvedTime. In the else branch, state 1 shows the
            // in-progress word and any other value, such as 0, shows the unsolved word. The same
            // word is passed as the coloured part.
            if (data.state == 2) {
                val solvedStr = "问题标题：${data.title}" + "\n" + "解决时间：${data.solvedTime}"
                stateStr = SpanStringUtils.setTextColor(solvedStr, AppConfig.COLOR_GRAY1, data.title, data.solvedTime)
            } else {
                val unsolvedStr = "问题标题：${data.title}" + "\n" + "问题状态：${if (data.state == 2) "已解决" else if (data.state == 1) "处理中" else "未解决"}"
                stateStr = SpanStringUtils.setTextColor(unsolvedStr, AppConfig.COLOR_GRAY1, data.title, if (data.state == 2) "已解决" else if (data.state == 1) "处理中" else "未解决")
            }
            tvContent.text = stateStr

            // This call passes the value before the colour, unlike the calls above.
            val submitStr = "提交时间：${data.submitTime}"
            val spannableStr = SpanStringUtils.setTextColor(submitStr, data.submitTime, AppConfig.COLOR_GRAY1)

            count.text = spannableStr

            // State 2 gets the view-details label and every other state gets the handle-now label.
            // Both trigger the same callback.
            btnDo.text = if (data.state == 2) "查看详情" else "立即处理"
            itemView.setOnClickListener {
                listener?.onItemClicked(adapterPosition, data)
            }
            btnDo.setOnClickListener {
                listener?.onItemClicked(adapterPosition, data)
            }
        }
    }

    /**
     * Implemented by the host to receive the tapped position and question.
     */
    interface UserPresidentQuesItemClickListener {

        fun onItemClicked(pos: Int, data: UserPresidentQues)
    }
}
