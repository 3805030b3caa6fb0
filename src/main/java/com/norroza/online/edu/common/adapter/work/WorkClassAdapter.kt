/*
 * Shows the classes a piece of work was published to, one read-only row per WorkPublishClass,
 * inflated from item_class_list_work. Each row shows the class name in the secondary text colour
 * and hides the checkbox that the layout provides.
 */
package com.norroza.online.edu.common.adapter.work

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.work.WorkPublishClass
import unnamed.AppConfig

class WorkClassAdapter(private var mDataList: List<WorkPublishClass>, private val context: Context?) : RecyclerView.Adapter<WorkClassAdapter.ViewHolder>() {
    interface WorkClassClickListener

    private var mListener: WorkClassClickListener? = null

    override fun getItemCount(): Int {
        return mDataList.size
    }


    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.setData(mDataList[position], mListener)
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_class_list_work, parent, false)
        return ViewHolder(itemView)
    }

    fun setOnItemClickListener(mListener: WorkClassClickListener?) {
        this.mListener = mListener
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val tvClass: TextView = view.findViewById(R.id.tvClass)
        private val ckItem: CheckBox = view.findViewById(R.id.ckItem)
        private val llClass: LinearLayout = view.findViewById(R.id.llClass)

        fun setData(data: WorkPublishClass, listener: WorkClassClickListener?) {
            tvClass.text = data.name
            // INVISIBLE keeps the checkbox's space in the row, unlike GONE, so the name's position
            // does not shift.
            ckItem.visibility = View.INVISIBLE
            // Color.parseColor throws IllegalArgumentException if AppConfig.colorTextSecondary is
            // not a valid colour string such as #RRGGBB.
            tvClass.setTextColor(Color.parseColor(AppConfig.colorTextSecondary))
        }
    }
}
