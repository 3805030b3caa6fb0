/*
 * Lists TCollegeInfo entries as single-text rows that show the university name, and reports the
 * tapped entry and its position to an optional listener. Binding passes each item, together with
 * the listener held at that moment, to ViewHolder.setData.
 */
package com.norroza.online.edu.common.adapter.online_library

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.teacher_user_info.TCollegeInfo
import unnamed.AppConfig

class UserInfoSchoolAdapter(private var mDataList: MutableList<TCollegeInfo>) :
    RecyclerView.Adapter<UserInfoSchoolAdapter.ViewHolder>() {

    /**
     * Passed to rows when they are bound, so changing it affects only rows bound afterwards.
     */
    private var mListener: UserInfoSchoolItemClickListener? = null

    override fun getItemCount(): Int = mDataList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.setData(mDataList[position], mListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView =
            LayoutInflater.from(parent.context).inflate(R.layout.item_user_info_school, parent, false)
        return ViewHolder(itemView)
    }

    fun setOnItemClickListener(mListener: UserInfoSchoolItemClickListener?) {
        this.mListener = mListener
    }


    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Bound to the tvValue view of item_user_info_school.
         */
        private val tvName = view.findViewById<TextView>(R.id.tvValue)

        fun setData(data: TCollegeInfo, listener: UserInfoSchoolItemClickListener?) {
            // The colour is applied again on every bind from AppConfig.colorText, and
            // Color.parseColor throws on a string it cannot parse.
            tvName.setTextColor(Color.parseColor(AppConfig.colorText))
            tvName.text = data.universityName
            // adapterPosition is read at tap time and is NO_POSITION if the row has been removed.
            itemView.setOnClickListener { listener?.onItemClicked(adapterPosition, data) }
        }

    }


    interface UserInfoSchoolItemClickListener {
        fun onItemClicked(pos: Int, data: TCollegeInfo)
    }
}
