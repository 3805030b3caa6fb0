/*
 * Lists SchoolInstructor.ListBean entries with the class name as title and the name plus a masked
 * card number as subtitle. Each row has a fixed-text button whose click reports the row's adapter
 * position and item to the listener. Contents are replaced by calling clear and then addData;
 * clear alone does not notify, so the redraw comes from addData.
 */
package com.norroza.online.edu.common.adapter.patrol_mange

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.patrol_manage.SchoolInstructor
import unnamed.TextStyleUtils

class InstructorListAdapter(
    private var mDataList: ArrayList<SchoolInstructor.ListBean>,
    private val context: Context?
) :
    RecyclerView.Adapter<InstructorListAdapter.ViewHolder>() {

    private var mListener: OnItemClickListener? = null

    override fun getItemCount(): Int {
        return mDataList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The listener is handed over at bind time, so rows bound before setOnItemClickListener
        // keep the earlier value until they are bound again.
        holder.setData(mDataList[position], mListener, context)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_discipline_stu, parent, false)
        return ViewHolder(view)
    }

    interface OnItemClickListener {
        fun onItemClicked(
            pos: Int, data: SchoolInstructor.ListBean
        )
    }

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        mListener = listener
    }

    fun clear() {
        mDataList.clear()
    }

    fun addData(dataList: ArrayList<SchoolInstructor.ListBean>) {
        mDataList.addAll(dataList)
        notifyDataSetChanged()
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val tvName: TextView = view.findViewById(R.id.tvTitle)
        private val tvPhone: TextView = view.findViewById(R.id.tvSubTitle)
        private val btnDo: TextView = view.findViewById(R.id.btnDoIt)
        fun setData(data: SchoolInstructor.ListBean, listener: OnItemClickListener?, context: Context?) {
            btnDo.text = "添加"
            tvPhone.text = data.name + "    " + TextStyleUtils.maskIdCard(data.card)
            tvPhone.setTextColor(Color.parseColor("#333333"))
            tvName.text = data.classname
            btnDo.setOnClickListener {
                // adapterPosition is read when clicked, so it follows moves; it can be
                // RecyclerView.NO_POSITION (-1) if the item has been removed.
                listener?.onItemClicked(adapterPosition, data)
            }
        }
    }
}
