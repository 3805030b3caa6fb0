/*
 * Renders the precise-care student list, one row per ChangeClassList with a name, a masked phone
 * number, an enrollment status and a start-communication button. The caller's ArrayList is held by
 * reference, and clear and addData edit it in place; only addData triggers a redraw. At bind time
 * the holder works out the status label and whether the button is enabled from
 * studentStatusInformation. A tap on the button reports the position and the bean through
 * StudentItemClickListener.
 */
package com.norroza.online.edu.common.adapter.student_careful

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.change_class.ChangeClassList

import unnamed.TextStyleUtils

/**
 * 精准关怀学生列表
 */
class CarefuleStudentsAdapter constructor(
    private var mDataList: ArrayList<ChangeClassList>
) : RecyclerView.Adapter<CarefuleStudentsAdapter.ViewHolder>() {

    private var mListener: StudentItemClickListener? = null


    override fun getItemCount(): Int {
        return mDataList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = mDataList[position]
        holder.setData(data, mListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_careful_students, parent, false)
        return ViewHolder(view)
    }

    fun setOnItemClickListener(mListener: StudentItemClickListener?) {
        this.mListener = mListener
    }

    /**
     * Empties the list without notifying the view, which refreshes only when addData follows.
     */
    fun clear() {
        mDataList.clear()
    }

    fun addData(dataList: ArrayList<ChangeClassList>) {
        mDataList.addAll(dataList)
        notifyDataSetChanged()
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val tvClass: TextView = view.findViewById(R.id.tv_class)
        private val tvSchool: TextView = view.findViewById(R.id.tv_school)
        private val tvStart: TextView = view.findViewById(R.id.tv_start)
        private val tvTop: TextView = view.findViewById(R.id.tv_top)
        private val tvState: TextView = view.findViewById(R.id.tv_state)

        fun setData(data: ChangeClassList, listener: StudentItemClickListener?) {
            // The header view appears only above the first row.
            if (adapterPosition == 0) {
                tvTop.visibility = View.VISIBLE
            } else {
                tvTop.visibility = View.GONE
            }
            // When there is no username, the name view is left unchanged, so a recycled holder
            // keeps its previous text.
            if (data.username != null && data.username.isNotEmpty()) {
                tvClass.text = data.username

            }
            //学籍状态 1在读 2休学 3当兵 4实习 5保留学籍 6离校 7退学 8开除 9 升学 10转学 11毕业
            tvStart.isEnabled =
                (data.studentStatusInformation == 1) || (data.studentStatusInformation == 4) || (data.studentStatusInformation == 6)
            // The button has just been enabled only for statuses 1, 4 and 6, and the chain below
            // turns statuses 1 to 11 into labels. For example, 6 gives 离校 with the button on, 7
            // gives 退学 with it off, and any other value leaves the label blank.
            if (data.studentStatusInformation == 1) {
                tvState.text = "在读"
            } else if (data.studentStatusInformation == 2) {
                tvState.text = "休学"
            } else if (data.studentStatusInformation == 3) {
                tvState.text = "当兵"
            } else if (data.studentStatusInformation == 4) {
                tvState.text = "实习"
            } else if (data.studentStatusInformation == 5) {
                tvState.text = "保留学籍"
            } else if (data.studentStatusInformation == 6) {
                tvState.text = "离校"
            } else if (data.studentStatusInformation == 7) {
                tvState.text = "退学"
            } else if (data.studentStatusInformation == 8) {
                tvState.text = "开除"
            } else if (data.studentStatusInformation == 9) {
                tvState.text = "升学"
            } else if (data.studentStatusInformation == 10) {
                tvState.text = "转学"
            } else if (data.studentStatusInformation == 11) {
                tvState.text = "毕业"
            } else {
                tvState.text = ""
            }
            tvStart.text = "开始沟通"
            // The phone number is shown in the school view after it passes through
            // TextStyleUtils.maskMiddleChars.
            tvSchool.text = TextStyleUtils.maskMiddleChars(data.userPhone)//手机号
            // The position is read at tap time, while data is the bean captured at this bind.
            tvStart.setOnClickListener { listener?.onItemClicked(pos = adapterPosition, data = data) }

        }
    }

    interface StudentItemClickListener {
        fun onItemClicked(pos: Int, data: ChangeClassList)
    }

}
