/*
 * Shows a list of CheckBehaviorRecord items in a RecyclerView, one item_check_behavior row each,
 * with the student's name, a block of labelled dates and discipline text, and a status icon chosen
 * from processStatus. onCreateViewHolder inflates a row and onBindViewHolder hands the record and
 * the current listener to ViewHolder.setData, which fills the views and sets the row's click
 * handler. The listener and the icon visibility are adapter-wide state that is only read while
 * binding. A new visibility reaches rows already on screen through the full rebind in
 * setStatusVisible, and a new listener only reaches rows as they are bound again.
 */
package com.norroza.online.edu.common.adapter.check_behavior

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.check_behavior.CheckBehaviorRecord
import kotlinx.android.synthetic.main.item_check_behavior.view.*
import unnamed.DateUtils

class BehaviorDisciplineAdapter(private var mDataList: ArrayList<CheckBehaviorRecord>) :
    RecyclerView.Adapter<BehaviorDisciplineAdapter.ViewHolder>() {

    /**
     * Null until setOnItemClickListener is called, and while null, row taps do nothing.
     */
    private var mListener: OnDisciplineItemClickListener? = null
    /**
     * Applied to every row's status icon on each bind.
     */
    private var visible = View.VISIBLE

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val ivStatus = view.ivStatus
        private val tvName = view.tvName
        private val tvContent = view.tvContent
        private val btnDo = view.btnDo

        @SuppressLint("SetTextI18n")
        fun setData(data: CheckBehaviorRecord, listener: OnDisciplineItemClickListener?) {
            val context = itemView.context
            val username = data.username
            // Falls back to studentName when username is null or empty, so a record with username
            // "" and studentName "Li" shows the 学生 label, "：", "Li" and a trailing space.
            tvName.text =
                context?.getString(R.string.学生).toString() + "：" + (if (username.isNullOrEmpty()) data.studentName else data.username) + " "
            // A positive processTime selects the three-line layout with feedback time first. Zero
            // or a negative value gives two lines with the discipline text first and no processing
            // time.
            if (data.processTime > 0) {
                tvContent.text =
                    context?.getString(R.string.反馈时间).toString() + "：" + DateUtils.formatDay(
                        data.feedbackTime
                    ) + "\n" +
                            context?.getString(R.string.违纪情节).toString() + "：" + data.disciplineName + "\n" +
                            context?.getString(R.string.处理时间).toString() + "：" + DateUtils.formatDay(
                        data.processTime
                    )
            } else {
                tvContent.text =
                    context?.getString(R.string.违纪情节).toString() + "：" + data.disciplineName + "\n" +
                            context?.getString(R.string.反馈时间).toString() + "：" + DateUtils.formatDay(
                        data.feedbackTime
                    )
            }

            ivStatus.visibility = visible
            // Only 1 picks deal_discipline; 0, any other code and unexpected values all show
            // undeal_discipline.
            if (data.processStatus != 1) {
                ivStatus.setImageResource(R.drawable.undeal_discipline)
            } else {
                ivStatus.setImageResource(R.drawable.deal_discipline)
            }

            itemView.setOnClickListener {
                // adapterPosition is read when the tap happens, not when the row was bound, so it
                // follows later moves of the row.
                listener?.onItemClicked(adapterPosition)
            }
        }
    }

    override fun getItemCount(): Int {
        return mDataList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.setData(mDataList[position], mListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_check_behavior, parent, false)
        return ViewHolder(view)
    }

    fun setOnItemClickListener(l: OnDisciplineItemClickListener?) {
        this.mListener = l
    }

    interface OnDisciplineItemClickListener {
        fun onItemClicked(pos: Int)
    }

    /**
     * Expects a View visibility constant, and notifyDataSetChanged rebinds every row so the icons
     * pick it up.
     */
    fun setStatusVisible(visible: Int) {
        this.visible = visible
        notifyDataSetChanged()
    }
}
