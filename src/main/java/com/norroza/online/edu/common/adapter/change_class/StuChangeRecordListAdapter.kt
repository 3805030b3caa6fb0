/*
 * Shows class-change records in a RecyclerView, one row per ChangeClassList, with the creation
 * date, the class path and instructor before and after the change, and a reason block. The adapter
 * works directly on the ArrayList handed to its constructor: clear and addData change that same
 * list, and onBindViewHolder hands each row its current item plus whatever listener
 * setOnItemClickListener last stored.
 */
package com.norroza.online.edu.common.adapter.change_class

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.change_class.ChangeClassList

import unnamed.DateUtils

/**
 * 变更申请记录
 */
class StuChangeRecordListAdapter(private val mDataList: ArrayList<ChangeClassList>): RecyclerView.Adapter<StuChangeRecordListAdapter.ViewHolder>() {

    private var mListener: ChangeRecordItemClickListener? = null
    private var editable: Int = 0

    override fun getItemCount() = mDataList.size

    /**
     * The listener is read at bind time, so a listener set after rows are on screen only reaches
     * rows bound later, for example after addData or setEditable calls notifyDataSetChanged.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.setData(mDataList[position], mListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_change_class_record, parent, false))

    inner class ViewHolder(view: View): RecyclerView.ViewHolder(view) {
        private val tvTime: TextView = view.findViewById(R.id.tvTime)
        private val ivStatus: TextView = view.findViewById(R.id.ivStatus)
        private val tvClass1: TextView = view.findViewById(R.id.tvClass1)
        private val tvTeacher1: TextView = view.findViewById(R.id.tvTeacher1)
        private val ivStatus2: TextView = view.findViewById(R.id.ivStatus2)
        private val tvClass2: TextView = view.findViewById(R.id.tvClass2)
        private val tvTeacher2: TextView = view.findViewById(R.id.tvTeacher2)
        private val tvReason: TextView = view.findViewById(R.id.tvReason)
        private val tvR: TextView = view.findViewById(R.id.tvR)
        private val tvLine: TextView = view.findViewById(R.id.tvLine)
        private val rootView = view

        fun setData(data: ChangeClassList, listener: ChangeRecordItemClickListener?) {
            val context = itemView.context
            tvTime.text = DateUtils.formatTimestamp(data.createTime, "yyyy-MM-dd")
            // The label is concatenated in front of the pattern, so school "A", department "B",
            // major "C" and class "D" become "<label>：A>B>C>D"; the after-change line below uses
            // the same shape.
            tvClass1.text = String.format(context.getString(R.string.变更前班级) + "：%s>%s>%s>%s", data.beforeClassInfo.schoolName, data.beforeClassInfo.departmentName
                , data.beforeClassInfo.majorName, data.beforeClassInfo.name)
            tvTeacher1.text = String.format(context.getString(R.string.instructor) + "：%s", data.beforeUsername)

            tvClass2.text = String.format(context.getString(R.string.变更后班级) + "：%s>%s>%s>%s", data.afterClassInfo.schoolName, data.afterClassInfo.departmentName
                , data.afterClassInfo.majorName, data.afterClassInfo.name)
            tvTeacher2.text = String.format(context.getString(R.string.instructor) + "：%s", data.afterUsername)
            // rejected records show the rejection reason
            if (data.checkStatus == 3) {
                // Both branches set all three views because rows are recycled; without the else
                // branch, a row first bound to status 3 would keep its reason visible when reused
                // for another record.
                tvLine.visibility = View.VISIBLE
                tvReason.visibility = View.VISIBLE
                tvR.visibility = View.VISIBLE
            } else {
                tvLine.visibility = View.GONE
                tvReason.visibility = View.GONE
                tvR.visibility = View.GONE
            }
            // The reason text is filled for every record but is only seen when the views above are
            // VISIBLE.
            tvReason.text = String.format(context.getString(R.string.驳回原因)+"：%s", data.description)
            rootView.setOnClickListener {
                // adapterPosition is read when the click happens, so it follows later inserts and
                // removals, and it is -1 (NO_POSITION) while the position is pending a layout;
                // data is the record captured at bind.
                listener?.onItemClicked(adapterPosition, data)
            }
        }
    }

    fun setOnItemClickListener(listener: ChangeRecordItemClickListener?) {
        mListener = listener
    }

    /**
     * Stores the value and rebinds every row.
     */
    fun setEditable(editable:Int) {
        this.editable = editable
        notifyDataSetChanged()
    }

    fun clear() {
        // Does not notify the RecyclerView, so old rows stay on screen until a later notify, such
        // as the one in addData; clear followed by addData(page) replaces the contents with page.
        mDataList.clear()
    }

    fun addData(dataList: ArrayList<ChangeClassList>) {
        // Appends after existing items, so repeated calls accumulate and a record passed twice
        // appears twice.
        mDataList.addAll(dataList)
        notifyDataSetChanged()
    }

    /**
     * Receives the clicked row's position together with its record.
     */
    interface ChangeRecordItemClickListener {
        fun onItemClicked(pos: Int, data: ChangeClassList)
    }
}
