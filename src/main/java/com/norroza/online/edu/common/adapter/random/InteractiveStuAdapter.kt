/*
 * Lists students in numbered rows, reusing the record row layout with only the name filled in.
 * Each bind gives the holder the listener current at that moment, and clicks on the third column
 * report the row's position and student.
 */
package com.norroza.online.edu.common.adapter.random

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.random.Student

class InteractiveStuAdapter(private val mDataList: ArrayList<Student>) :
    RecyclerView.Adapter<InteractiveStuAdapter.ViewHolder>() {
    private var mListener: StudentClickListener? = null

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val tvNum: TextView = view.findViewById(R.id.tvNum)
        private val tvTab1: TextView = view.findViewById(R.id.tvTab1)
        private val tvTab2: TextView = view.findViewById(R.id.tvTab2)
        private val tvTab3: TextView = view.findViewById(R.id.tvTab3)
        /**
         * Both trailing columns are cleared on every bind, so they show no text while tvTab3 still
         * acts as the click target.
         */
        fun setData(data: Student, listener: StudentClickListener?) {
            // Numbering is one-based, so the row at position 4 shows 5.
            tvNum.text = (adapterPosition + 1).toString()
            tvTab1.text = data.name
            tvTab2.text = ""
            tvTab3.text = ""
            tvTab3.setOnClickListener { listener?.onItemClicked(adapterPosition, data) }
        }
    }

    interface StudentClickListener {
        fun onItemClicked(pos: Int, data: Student)
    }

    override fun getItemCount(): Int {
        return mDataList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.setData(mDataList[position], mListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val mView =
            LayoutInflater.from(parent.context).inflate(R.layout.item_random_lesson_record, parent, false)
        return ViewHolder(mView)
    }

    fun setOnItemClickListener(mListener: StudentClickListener?) {
        this.mListener = mListener
    }

    fun clear() {
        mDataList.clear()
    }

    /**
     * Appends to the constructor's list and redraws all rows, which also hands the current
     * listener to every bound row.
     */
    fun addData(dataList: ArrayList<Student>) {
        mDataList.addAll(dataList)
        notifyDataSetChanged()
    }
}
