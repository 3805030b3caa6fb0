/*
 * Lists students who have not submitted a piece of work, one row per WorkNoCommitStu, showing only
 * the name and hiding the bottom section of the item_stu_work_info layout. Rows are bound by
 * position from mDataList, and clicks are forwarded to the listener stored through
 * setOnItemClickListener. The data changes only through clear and addData, and both of them change
 * the same list the adapter reads from.
 */
package com.norroza.online.edu.common.adapter.work

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.work.WorkNoCommitStu
import de.hdodenhof.circleimageview.CircleImageView

class UnSubmitWorkAdapter(private var mDataList: ArrayList<WorkNoCommitStu>, private val context: Context?) : RecyclerView.Adapter<UnSubmitWorkAdapter.ViewHolder>() {
    interface UnSubmitItemClickListener {
        fun onItemClicked(pos: Int, data: WorkNoCommitStu)
    }

    /**
     * This field is read when a click happens, not when the row is bound, so a listener set after
     * the rows are bound still receives clicks.
     */
    private var mListener: UnSubmitItemClickListener? = null

    override fun getItemCount(): Int {
        return mDataList.size
    }


    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.setData(mDataList[position], mListener)
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_stu_work_info, parent, false)
        return ViewHolder(itemView)
    }

    fun setOnItemClickListener(mListener: UnSubmitItemClickListener?) {
        this.mListener = mListener
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val name: TextView = view.findViewById(R.id.tvName)
        private val rate: TextView = view.findViewById(R.id.tvRate)
        private val detail: TextView = view.findViewById(R.id.tvDetails)
        private val header: CircleImageView = view.findViewById(R.id.ivHeader)
        private var llBottom: LinearLayout = view.findViewById(R.id.llBottom)


        fun setData(data: WorkNoCommitStu, listener: UnSubmitItemClickListener?) {
            name.text = data.name
            llBottom.visibility = View.GONE
            ///item click
            itemView.setOnClickListener {
                mListener?.onItemClicked(adapterPosition, data)
            }
        }
    }

    /**
     * This only empties the list and does not notify the RecyclerView. The rows refresh on the
     * next addData call, which calls notifyDataSetChanged.
     */
    fun clear() {
        mDataList.clear()
    }

    fun addData(dataList: ArrayList<WorkNoCommitStu>) {
        mDataList.addAll(dataList)
        notifyDataSetChanged()
    }
}
