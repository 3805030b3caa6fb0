package com.norroza.online.edu.common.adapter.work

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox

import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.SingleQues

/**
 * 作业结果答题卡 (top strip of question numbers on the result / correction screens)
 * The focused question is drawn checked; an answered question gets the background set by
 * setBackGround, a wrong choice answer a red circle; unanswered ones keep the grey circle.
 * The "notify" flag of the setters lets callers change several settings and redraw once.
 */
class WorkResultCardAdapter(private val mDataList: List<SingleQues>, private val context: Context) :
    RecyclerView.Adapter<WorkResultCardAdapter.ViewHolder>() {

    private var mListener: OnItemClickListener? = null
    /**
     * Types 1, 2, 3 and 11 are choice questions, whose answer can be compared with sanswer.
     */
    private val choiceType = arrayOf(1, 2, 3, 11)
    private var background = R.drawable.circle_gray_bg
    private var focus = 0
    private var posVisible = View.VISIBLE

    override fun getItemCount(): Int {
        return mDataList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.setData(mDataList[position], position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_work_result_card, parent, false)
        return ViewHolder(view)
    }

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        this.mListener = listener
    }

    fun setBackGround(background: Int, notify: Boolean = true) {
        this.background = background
        if (notify) notifyDataSetChanged()
    }

    fun setFocusItem(index: Int, notify: Boolean = true) {
        focus = index
        if (notify) notifyDataSetChanged()
    }

    /**
     * Visibility of the position marker under the focused number (View.VISIBLE / GONE).
     */
    fun setPosVisible(visibility: Int, notify: Boolean = true) {
        posVisible = visibility
        if (notify) notifyDataSetChanged()
    }

    inner class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        private val rdItem: CheckBox = v.findViewById(R.id.rdItem)
        private val vPos: View = v.findViewById(R.id.vPos)

        fun setData(data: SingleQues, position: Int) {
            rdItem.text = (position + 1).toString()
            val answer = data.answer ?: ""
            // A recycled holder keeps the previous row's look, so every branch sets both.
            if (answer.isEmpty() || answer == "-") {
                rdItem.setBackgroundResource(R.drawable.circle_gray_bg)
                rdItem.setTextColor(Color.parseColor("#333333"))
            } else if (choiceType.contains(data.type) && answer != (data.sanswer ?: "").trim()) {
                rdItem.setBackgroundResource(R.drawable.circle_red_bg)
                rdItem.setTextColor(Color.WHITE)
            } else {
                rdItem.setBackgroundResource(background)
                rdItem.setTextColor(Color.parseColor("#333333"))
            }
            rdItem.isChecked = (focus == position)
            vPos.visibility = if (focus == position) posVisible else View.INVISIBLE
            itemView.setOnClickListener { mListener?.onItemClicked(adapterPosition, data) }
        }
    }

    interface OnItemClickListener {
        fun onItemClicked(pos: Int, data: SingleQues)
    }
}
