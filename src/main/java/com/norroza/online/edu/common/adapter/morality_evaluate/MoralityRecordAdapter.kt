/*
 * Shows evaluation records grouped by date: each outer row has a date label and a nested vertical
 * list of that record's entries. Every bind gives the nested RecyclerView a fresh layout manager
 * and a new TMoralityRecordItemAdapter built from data.data, so a recycled row shows only the
 * current record. clear and addData reset or extend the groups and refresh all rows.
 */
package com.norroza.online.edu.common.adapter.morality_evaluate

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.morality.MoralityRecord

/**
 * @describe 道德值评价记录外层适配器
 */
class MoralityRecordAdapter(private var mDataList: ArrayList<MoralityRecord>, private var context: Context) : RecyclerView.Adapter<MoralityRecordAdapter.ViewHolder>() {
    private var mListener: MoralityRecordClickListener? = null

    override fun getItemCount() = mDataList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = mDataList[position]
        holder.setData(data, mListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_recycler_layout, parent, false))


    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        private val tvDate = view.findViewById<TextView>(R.id.tvDate)
        private val rvList = view.findViewById<RecyclerView>(R.id.rvList)

        fun setData(data: MoralityRecord, listener: MoralityRecordClickListener?) {
            tvDate.text = data.time
            // A new manager is created per bind, replacing any left on a recycled row.
            rvList.layoutManager = LinearLayoutManager(context)
            /**
             *item详情
             *  */
            rvList.adapter = TMoralityRecordItemAdapter(data.data)

            // A click on the outer row reports the whole record; with no listener at bind time no
            // handler is attached.
            listener?.let {
                // adapterPosition is read when clicked, so it is the current position, or
                // RecyclerView.NO_POSITION during removal.
                itemView.setOnClickListener { _ -> it.onItemClicked(adapterPosition, data) }
            }
        }
    }

    fun setOnItemClickListener(mListener: MoralityRecordClickListener?) {
        this.mListener = mListener
    }

    fun clear() {
        // Notifies at once so the list shows empty until the next addData.
        mDataList.clear()
        notifyDataSetChanged()
    }



    fun addData(dataList: ArrayList<MoralityRecord>) {
        // Appends rather than replacing; call clear first to show a new list.
        mDataList.addAll(dataList)
        notifyDataSetChanged()
    }

    interface MoralityRecordClickListener {
        fun onItemClicked(pos: Int, data: MoralityRecord)
    }
}
