/*
 * Lists the students of a class in a RecyclerView using item_chart_data rows, one per
 * ChangeClassList entry. Each bind fills in the name and a masked phone, writes fixed status and
 * action labels, and colors the action text from the adapter's context. It attaches a click
 * handler when a listener is set. Only the row at position 0 also shows the llTab header block.
 */
package com.norroza.online.edu.common.adapter.study_analyze

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.change_class.ChangeClassList
import unnamed.TextStyleUtils

/**
 * @description: 学生
 **/
class StudentListAdapter(private var mDataList: ArrayList<ChangeClassList>, private val context: Context?) : RecyclerView.Adapter<StudentListAdapter.ViewHolder>() {
    private var mListener: StudentItemClickListener? = null
    override fun getItemCount(): Int {
        return mDataList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data: ChangeClassList = mDataList.get(position)
        holder.setData(data, mListener,context)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View =
            LayoutInflater.from(parent.context).inflate(R.layout.item_chart_data, parent, false)
        return ViewHolder(view)
    }

    fun setOnItemClickListener(listener: StudentItemClickListener?) {
        mListener = listener
    }

    interface StudentItemClickListener {
        fun onItemClicked(pos: Int, data: ChangeClassList)
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val tvClass: TextView = view.findViewById(R.id.name)
        private val tvSchool: TextView = view.findViewById(R.id.tvSchool)
        private val tvStatus: TextView = view.findViewById(R.id.tv_status)
        private val tvNum: TextView = view.findViewById(R.id.tvNum)
        private val llTab: RelativeLayout = view.findViewById(R.id.llTab)
        fun setData(data: ChangeClassList, listener: StudentItemClickListener?,context: Context?) {
            // The else branch is needed because holders are recycled: a holder first bound at
            // position 0 would keep llTab visible unless it is reset here.
            if (adapterPosition == 0) {
                llTab.visibility = View.VISIBLE
            } else {
                llTab.visibility = View.GONE
            }
            // A null or empty username gives blank text; writing "" also clears a name left over
            // from a recycled row.
            if (data.username != null && data.username!!.length > 0) {
                tvClass.text = data.username
            } else {
                tvClass.text = ""
            }
            // The raw userPhone is not displayed; tvSchool gets the result of
            // TextStyleUtils.maskMiddleChars.
            tvSchool.text  =  TextStyleUtils.maskMiddleChars(data.userPhone)
            // Both labels are hard-coded literals, identical on every row.
            tvStatus.text = "学情分析"
            tvNum.text = "查看"
            // The color list comes from the adapter's context; with a null context the safe calls
            // skip the resource lookup.
            tvNum.setTextColor(context?.resources?.getColorStateList(R.color.green_txt))
            // With a null listener, no click handler is attached during this bind.
            if (listener != null) {
                itemView.setOnClickListener { listener.onItemClicked(adapterPosition, data) }
            }
        }
    }

    fun clear() {
        mDataList.clear()
    }

    /**
     * Appends and rebinds the whole list; position 0, and so the header, stays on the first
     * existing item.
     */
    fun addData(dataList: ArrayList<ChangeClassList>) {
        mDataList.addAll(dataList)
        notifyDataSetChanged()
    }
}
