/*
 * Shows PatrolApprove records as cards: the duty user name or a placeholder as title, a text block
 * of campus, place, inspector and dates, an avatar, and a status icon plus button text chosen by
 * examineState. Button clicks report the adapter position and the record to the listener passed in
 * at bind time. Data is replaced by clear followed by addData, whose notifyDataSetChanged redraws
 * all rows.
 */
package com.norroza.online.edu.common.adapter.patrol_mange

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.patrol_manage.PatrolApprove
import de.hdodenhof.circleimageview.CircleImageView
import unnamed.DateUtils
import unnamed.ImageLoader2

class PatrolApproveRecordAdapter(private var mDataList: ArrayList<PatrolApprove>, private val context: Context?) :
    RecyclerView.Adapter<PatrolApproveRecordAdapter.ViewHolder>() {

    private var mListener: OnItemClickListener? = null

    override fun getItemCount(): Int {
        return mDataList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.setData(mDataList[position], mListener, context)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_school_patrol, parent, false)
        return ViewHolder(view)
    }

    interface OnItemClickListener {
        fun onItemClicked(
            pos: Int, data: PatrolApprove
        )
    }

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        mListener = listener
    }

    fun clear() {
        mDataList.clear()
    }

    fun addData(dataList: ArrayList<PatrolApprove>) {
        mDataList.addAll(dataList)
        notifyDataSetChanged()
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val tvName: TextView = view.findViewById(R.id.tvTitle)
        private val header: CircleImageView = view.findViewById(R.id.ivHeader)
        private val tvContent: TextView = view.findViewById(R.id.tvContent)
        private val btnDo: TextView = view.findViewById(R.id.btnDoIt)
        private val ivStatus = view.findViewById<ImageView>(R.id.ivStatus)

        fun setData(data: PatrolApprove, listener: OnItemClickListener?, context: Context?) {
            // Null and empty names both fall back to the placeholder.
            tvName.text =
                if (data.dutyUserName.isNullOrEmpty()) "暂无辅导员"
                else data.dutyUserName
            var content = ""
            content += if (data.campusName.isNullOrEmpty()) "" else ("校区：" + data.campusName + "\n")
            // The first positive id wins in the order area, dormitory, classroom; for example
            // areaId 3 with dormitoryId 5 shows the area name, and all three at 0 fall back to the
            // generic label, still using areaName.
            content += if (data.areaId > 0) "公区：" + data.areaName
            else if (data.dormitoryId > 0) "宿舍：" + data.dormitoryName
            else if (data.classroomId > 0) "教室：" + data.classroomName
            else "场地：" + data.areaName
            // The review time is added only when examineState is above 0, so a state of 2 gets
            // four or five lines and a state of 0 one line fewer.
            content += "\n" +
                    "巡查人员：" + data.createUserName + "\n" +
                    "提交时间：" + DateUtils.formatDay(data.createTime) + (if (data.examineState > 0) "\n审核时间：" + DateUtils.formatDay(data.examineTime) else "")

            tvContent.text = content
            // With a null avatar the header view is cleared on this bind.
            if (data.avatar != null) {
                ImageLoader2.loadImageWithCache(context, header, data.avatar)
            } else {
                header.setImageDrawable(null)
            }
            // Reset to visible on every bind because the else branch below hides it; a recycled
            // row hidden for a pending record would otherwise stay hidden.
            ivStatus.visibility = View.VISIBLE
            // States 1 and 2 each get their own icon and the details text; any other value, such
            // as 0, gets the review text and no visible icon.
            when (data.examineState) {
                1 -> {
                    btnDo.text = "查看详情"
                    ivStatus.setImageResource(R.drawable.patrol_approve_status1)
                }

                2 -> {
                    btnDo.text = "查看详情"
                    ivStatus.setImageResource(R.drawable.patrol_approve_status2)
                }

                else -> {
                    ivStatus.visibility = View.GONE
                    btnDo.text = "去审核"
                    ivStatus.setImageResource(R.drawable.patrol_approve_status3)
                }
            }
            btnDo.setOnClickListener {
                listener?.onItemClicked(adapterPosition, data)
            }
        }
    }
}
