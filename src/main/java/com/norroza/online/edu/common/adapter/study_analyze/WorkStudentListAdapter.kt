/*
 * Shows one row per student work record in a RecyclerView. onCreateViewHolder inflates the row
 * layout, and onBindViewHolder passes the entry at that position, plus the current listener, to
 * ViewHolder.setData, which fills the text views. New data comes in through addData, which appends
 * to the list and redraws every row. clear only empties the backing list, and addData is the call
 * here that triggers a redraw. The listener is handed over at bind time, so rows bound before
 * setOnItemClickListener is called keep a null listener until they are bound again.
 */
package com.norroza.online.edu.common.adapter.study_analyze

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.study_analyze.ResWorkStudent

class WorkStudentListAdapter(
    private var mDataList: ArrayList<ResWorkStudent.ListBean>,
    private val context: Context?
) : RecyclerView.Adapter<WorkStudentListAdapter.ViewHolder>() {

    /**
     * Stays null until setOnItemClickListener is called, and is copied into each row at bind time
     * rather than read when a click happens.
     */
    private var mListener: OnItemClickListener? = null

    override fun getItemCount(): Int = mDataList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        mDataList[position].let {
            holder.setData(it, mListener, context)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_sign_statistics_stu_list, parent, false)

        return ViewHolder(view)
    }

    // 点击事件
    fun setOnItemClickListener(mListener: OnItemClickListener?) {
        this.mListener = mListener
    }


    // 数据刷新
    fun clear() {
        mDataList.clear()
    }

    /**
     * Adds to the existing entries instead of replacing them, so to replace the list, call clear
     * first. notifyDataSetChanged then rebinds all rows.
     */
    fun addData(dataList: ArrayList<ResWorkStudent.ListBean>) {
        mDataList.addAll(dataList)
        notifyDataSetChanged()
    }

    class ViewHolder internal constructor(view: View) : RecyclerView.ViewHolder(view) {

        private val name: TextView = view.findViewById(R.id.tvName)
        private val should: TextView = view.findViewById(R.id.tvTab1)
        private val real: TextView = view.findViewById(R.id.tvTab2)
        private val ave: TextView = view.findViewById(R.id.tvTab3)
        private val teach: TextView = view.findViewById(R.id.tvTab4)


        fun setData(
            data: ResWorkStudent.ListBean,
            listener: OnItemClickListener?,
            context: Context?
        ) {

            name.text = data.studentName

            // Both counts are shown as plain integers, so workTotalTimes 5 and workRealTimes 3
            // display as "5" and "3".
            should.text = data.workTotalTimes.toString()
            real.text = data.workRealTimes.toString()
            teach.visibility = View.GONE
            // Adds a percent sign after the value's toString(), even though the next line hides
            // this view.
            ave.text = "${data.averageCorrectRate.toString()}%"
            ave.visibility = View.GONE

            // adapterPosition is read when the click happens, so it reflects the row's current
            // position; it can be RecyclerView.NO_POSITION (-1) while the row is being removed.
            itemView.setOnClickListener { listener?.onItemClicked(adapterPosition, data) }

        }

    }

    interface OnItemClickListener {
        fun onItemClicked(
            pos: Int,
            data: ResWorkStudent.ListBean
        )
    }
}
