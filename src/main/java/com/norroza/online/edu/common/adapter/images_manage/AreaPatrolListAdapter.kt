/*
 * Shows patrol records, each with the duty teacher's name and avatar, a multi-line summary and an
 * action button. The ViewHolder is a nested class rather than an inner one, so it sees no adapter
 * state. It gets each AreaPatrolBean and the listener only through setData, called from
 * onBindViewHolder. Only the btnDo button reports clicks, not the whole row. Rows change only when
 * addData appends items and redraws the whole list.
 */
package com.norroza.online.edu.common.adapter.images_manage

import unnamed.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.images_manage.ResAreaPatrolList.AreaPatrolBean

import de.hdodenhof.circleimageview.CircleImageView

import unnamed.ImageLoader2
import unnamed.TextStyleUtils

/**
 * 公区巡查列表
 */
class AreaPatrolListAdapter(private val mDataList: ArrayList<AreaPatrolBean>) :
    RecyclerView.Adapter<AreaPatrolListAdapter.ViewHolder>() {

    /**
     * Given to each row when it binds, so it must be set before binding for rows to react.
     */
    private var mListener: OnAreaPatrolClickListener? = null

    override fun getItemCount(): Int = mDataList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = mDataList[position]
        holder.setData(item, mListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_patrol_list, parent, false)
        return ViewHolder(view)
    }

    fun setOnItemClickListener(mListener: OnAreaPatrolClickListener?) {
        this.mListener = mListener
    }

    /**
     * Empties the shared list without notifying; the next addData redraws everything.
     */
    fun clear() {
        mDataList.clear()
    }

    fun addData(dataList: ArrayList<AreaPatrolBean>) {
        mDataList.addAll(dataList)
        notifyDataSetChanged()
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        private val tvName: TextView = view.findViewById(R.id.tvTitle)
        private val header: CircleImageView = view.findViewById(R.id.ivHeader)
        private val tvContent: TextView = view.findViewById(R.id.tvContent)
        private val btnDo: TextView = view.findViewById(R.id.btnDo)

        fun setData(data: AreaPatrolBean, listener: OnAreaPatrolClickListener?) {
            val context = tvName.context
            // An empty or null teacher name falls back to a placeholder string.
            tvName.text = if (data.dutyUserName.isNullOrEmpty()) context.getString(R.string.暂无教师) else data.dutyUserName

            // Only qualified == 0 is shown as failing; any other value, such as 1 or 2, is shown
            // as passing.
            val patrolResult = if (data.qualified == 0) context.getString(R.string.不合格)
            else context.getString(R.string.合格)
            // Builds four labelled lines: area, ID card, patrol time and result. A missing ID card
            // shows a placeholder, and a present one is passed through TextStyleUtils.maskIdCard
            // before display.
            val s = context.getString(R.string.公区) + "：" + data.areaName + "\n" +
                    context.getString(R.string.身份证号) + "：" + (if (data.dutyUserCard.isNullOrEmpty()) context.getString(R.string.暂无) else TextStyleUtils.maskIdCard(data.dutyUserCard)) + "\n" +
                    context.getString(R.string.patrolTime) + "：" + DateUtils.formatMinute(data.patrolDate) + "\n" +
                    context.getString(R.string.patrolResult) + "：" + patrolResult

                    // A campus line goes in front of the four lines only when campusName is
                    // non-empty, giving five lines in that case.
                    tvContent.text = if (data.campusName.isNullOrEmpty()) s
                    else context.getString(R.string.campus) + "：" + data.campusName + "\n" + s

            ImageLoader2.loadImageWithCache(context, header, data.avater)

            btnDo.setOnClickListener {
                // adapterPosition can be -1 if the row is removed while being clicked.
                listener?.onItemClicked(adapterPosition, data)
            }
        }
    }

    interface OnAreaPatrolClickListener {
        fun onItemClicked(pos: Int, data: AreaPatrolBean)
    }
}
