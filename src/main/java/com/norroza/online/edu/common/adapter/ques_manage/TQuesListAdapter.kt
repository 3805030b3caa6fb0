/*
 * Shows question records as rows, each with a name line, a content line and one action button
 * whose text and data depend on the record's isAnonymity flag. The list passed in is held and
 * changed in place by clear and addData, and onBindViewHolder hands each row its record and the
 * listener that is current at bind time. Only the action button reports clicks; the rest of the
 * row does not.
 */
package com.norroza.online.edu.common.adapter.ques_manage

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.ques_manage.TQuesRecord

import unnamed.keyValue
import unnamed.txtRes
import unnamed.format1
import unnamed.format2

/**
 * mDataList is the caller's ArrayList object, so clear and addData also change the list the caller
 * holds.
 */
class TQuesListAdapter(private var mDataList: ArrayList<TQuesRecord.ListBean>, private val context: Context?) : RecyclerView.Adapter<TQuesListAdapter.ViewHolder>() {
    private var mListener: OnItemClickListener? = null

    override fun getItemCount(): Int {
        return mDataList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = mDataList[position]
        holder.setData(data, mListener, context)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_class_ques, parent, false)
        return ViewHolder(v)
    }

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        mListener = listener
    }

    /**
     * Does not call notifyDataSetChanged, so the rows on screen refresh only on the next addData
     * or another notify call.
     */
    fun clear() {
        mDataList.clear()
    }

    fun addData(dataList: ArrayList<TQuesRecord.ListBean>) {
        mDataList.addAll(dataList)
        notifyDataSetChanged()
    }

    class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        private val tvName: TextView = v.findViewById(R.id.tvName)
        private val tvContent: TextView = v.findViewById(R.id.tvContent)
        private val btnDo: TextView = v.findViewById(R.id.btnDo)
        fun setData(data: TQuesRecord.ListBean, listener: OnItemClickListener?, context: Context?) {
            // A value of 0 takes the first branch, and any other value takes the second; each
            // branch sets all three views, so a recycled row keeps nothing from an earlier record.
            if (data.isAnonymity == 0) {
                tvName.txtRes(R.string.匿名title)
                tvContent.format1(R.string.匿名msg, data.issueCount)
                btnDo.txtRes(R.string.立即处理)
            } else {
                // A null initiatorUserName or initiatorUserPhone is shown as "-", which avoids the
                // !! throwing; an empty string is passed through as it is.
                tvName.keyValue(R.string.name, if (data.initiatorUserName==null) "-" else data.initiatorUserName!!)
                tvContent.format2(R.string.非匿名msg, if (data.initiatorUserPhone==null) "-" else data.initiatorUserPhone!!, data.issueCount)
                btnDo.txtRes(R.string.seeDetail)
            }
            // adapterPosition is read when the click happens, not at bind time, so it gives the
            // row's position at the moment of the tap.
            btnDo.setOnClickListener {
                listener?.onItemClicked(adapterPosition, data)
            }
        }

    }

    interface OnItemClickListener {
        fun onItemClicked(pos: Int, data: TQuesRecord.ListBean)
    }
}
