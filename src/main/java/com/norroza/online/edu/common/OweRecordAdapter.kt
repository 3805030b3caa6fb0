/*
 * Lists arrears records in a RecyclerView, one item_owe_record row each, showing who collected,
 * the date, and the due, paid and owed amounts formatted by TextStyleUtils. onBindViewHolder hands
 * each record and the current listener to ViewHolder.setData, which fills five texts and sets a
 * click handler. The adapter keeps the list it was given and changes it in place through clear and
 * addData.
 */
package com.norroza.online.edu.common

import unnamed.DateUtils
import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.OweRecord
import unnamed.TextStyleUtils

class OweRecordAdapter(private var mDataList: java.util.ArrayList<OweRecord>) :
    RecyclerView.Adapter<OweRecordAdapter.ViewHolder>() {
    private var mListener: OweRecordItemClickListener? = null
    private var editable: Int = 0

    interface OweRecordItemClickListener {

        fun onItemClicked(pos: Int, data: OweRecord)
    }

    inner class ViewHolder(private val view: View) : RecyclerView.ViewHolder(view) {
        private val tvTeacher: TextView = view.findViewById(R.id.tvTeacher)
        private val tvDate: TextView = view.findViewById(R.id.tvDate)
        private val tvTotal: TextView = view.findViewById(R.id.tvTotal)
        private val tvPaid: TextView = view.findViewById(R.id.tvPaid)
        private val tvOwe: TextView = view.findViewById(R.id.tvOwe)

        @SuppressLint("SetTextI18n")
        fun setData(data: OweRecord, listener: OweRecordItemClickListener?) {
            tvTeacher.text = "催缴人：${data.teacherName}"
            tvDate.text = "催缴时间：${DateUtils.formatDay(data.createTime)}"
            tvTotal.text = "总应缴：${TextStyleUtils.formatFloatTwoDecimals(data.shouldMoney)}"
            tvPaid.text = "总实缴：${TextStyleUtils.formatFloatTwoDecimals(data.paidMoney)}"
            tvOwe.text = "欠费金额：${TextStyleUtils.formatFloatTwoDecimals(data.owedMoney)}"
            //点击事件处理
            view.setOnClickListener { listener?.onItemClicked(adapterPosition, data) }
        }
    }

    override fun getItemCount() = mDataList.size

    /**
     * Rows pick up a newly set listener only when they are bound again.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = mDataList[position]
        holder.setData(data, mListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_owe_record, parent, false)
        return ViewHolder(itemView)
    }

    fun setOnItemClickListener(listener: OweRecordItemClickListener?) {
        mListener = listener
    }

    /**
     * Stores the value and redraws all rows.
     */
    fun setEditable(editable: Int) {
        this.editable = editable
        notifyDataSetChanged()
    }

    /**
     * Empties the list without redrawing, so the view updates on the next addData call.
     */
    fun clear() {
        mDataList.clear()
    }

    /**
     * Appends the records after the existing ones and redraws all rows.
     */
    fun addData(dataList: ArrayList<OweRecord>) {
        mDataList.addAll(dataList)
        notifyDataSetChanged()
    }

}
