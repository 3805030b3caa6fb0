/*
 * Binds TeachStudent records to rows inflated from item_chart_data. The adapter holds the caller's
 * ArrayList by reference, so clear and addData change that same list. onBindViewHolder passes each
 * element, the current listener and the context to ViewHolder.setData, which fills the row. A
 * listener set after a row is bound reaches that row only when it is bound again.
 */
package com.norroza.online.edu.common.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.TeachStudent

class StudentListAdapter(private var mDataList: ArrayList<TeachStudent>, private val context: Context?) : RecyclerView.Adapter<StudentListAdapter.ViewHolder>() {
    private var mListener: OnItemClickListener? = null
    override fun getItemCount(): Int = mDataList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val o = mDataList[position]
        holder?.setData(o, mListener, context)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StudentListAdapter.ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_chart_data, parent, false))
    }

    fun setOnItemClickListener(mListener: OnItemClickListener?) {
        this.mListener = mListener
    }

    /**
     * Empties the shared list without requesting a redraw; addData calls notifyDataSetChanged
     * after appending, so calling clear and then addData redraws once.
     */
    fun clear() {
        this.mDataList.clear()
    }

    fun addData(dataList: ArrayList<TeachStudent>) {
        mDataList.addAll(dataList)
        notifyDataSetChanged()
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val tvClass = view.findViewById<TextView>(R.id.tvClass)
        private val tvSchool = view.findViewById<TextView>(R.id.tvSchool)
        private val tvNum = view.findViewById<TextView>(R.id.tvNum)
        @SuppressLint("SetTextI18n")
        fun setData(data: TeachStudent, listener: OnItemClickListener?, context: Context?) {
            val llTab = itemView.findViewById<RelativeLayout>(R.id.llTab)

            // Only the row at adapter position 0 shows llTab. Every other row hides it explicitly,
            // so a recycled view that was once row 0 does not carry it further down the list.
            if (adapterPosition == 0) {
                llTab.visibility= View.VISIBLE
            }else{
                llTab.visibility= View.GONE
            }
            if(!data.userName.isNullOrEmpty()){
                tvClass.text = data.userName
            }
            // name is checked after userName, so it wins when both are filled: userName "a" with
            // name "b" shows "b".
            if(!data.name.isNullOrEmpty()){
                tvClass.text = data.name
            }

            tvSchool.text = data.phone
            // Either flag equal to 1 counts as done, so isComplete 0 with status 1 still gets the
            // completed text in base_text_color; every other case gets red.
            if (data.isComplete==1||data.status==1){  //是否完成   1:完成
                tvNum.text = "已完成"

                tvNum.setTextColor(context?.resources?.getColorStateList(R.color.base_text_color))
            }else{
                tvNum.text = "未完成"

                tvNum.setTextColor(context?.resources?.getColorStateList(R.color.red))
            }

            listener?.let {
                itemView.setOnClickListener { listener.onItemClick(adapterPosition, data) }
            }
        }
    }

    interface OnItemClickListener {
        fun onItemClick(pos: Int, data: TeachStudent)
    }
}
