/*
 * Lists ResPatrolList.ListBean patrol records with the patrol user's name and avatar, a three-line
 * block of masked card number, patrol time and result, and a button whose click reports the
 * adapter position and record to the listener given at bind time. The user fields are read through
 * patrolUserDTO with safe calls, so a null DTO yields null values instead of an exception.
 * Contents are replaced by clear followed by addData, which redraws all rows.
 */
package com.norroza.online.edu.common.adapter.patrol_mange

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.patrol_manage.ResPatrolList
import de.hdodenhof.circleimageview.CircleImageView
import unnamed.DateUtils
import unnamed.ImageLoader2
import unnamed.TextStyleUtils

class PatrolListAdapter(private var mDataList: ArrayList<ResPatrolList.ListBean>, private val context: Context?) :
    RecyclerView.Adapter<PatrolListAdapter.ViewHolder>() {

    private var mListener: OnItemClickListener? = null

    override fun getItemCount(): Int {
        return mDataList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.setData(mDataList[position], mListener, context)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_patrol_list, parent, false)
        return ViewHolder(view)
    }

    interface OnItemClickListener {
        fun onItemClicked(
            pos: Int, data: ResPatrolList.ListBean
        )
    }

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        mListener = listener
    }

    fun clear() {
        mDataList.clear()
    }

    fun addData(dataList: ArrayList<ResPatrolList.ListBean>) {
        mDataList.addAll(dataList)
        notifyDataSetChanged()
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val tvName: TextView = view.findViewById(R.id.tvTitle)
        private val header: CircleImageView = view.findViewById(R.id.ivHeader)
        private val tvContent: TextView = view.findViewById(R.id.tvContent)
        private val btnDo: TextView = view.findViewById(R.id.btnDoIt)

        fun setData(data: ResPatrolList.ListBean, listener: OnItemClickListener?, context: Context?) {
            // A null patrolUserDTO or name sets null text, which a TextView shows as empty.
            tvName.text = data.patrolUserDTO?.name
            // Only patrolResult 0 selects the first result label; any other value, such as 1 or 2,
            // selects the second. The time uses the pattern yyyy-MM-dd HH:mm.
            val content =
                "身份证号：${TextStyleUtils.maskIdCard(data.patrolUserDTO?.card)}" +
                        "\n巡查时间：${DateUtils.formatTimestamp(data.patrolDatetime, "yyyy-MM-dd HH:mm")}\n" + "巡查结果：" +
                        (if (data.patrolResult == 0) "不合格" else "合格")
            tvContent.text = content
            // There is no null branch here, unlike the approval adapter; a null avatar is passed
            // to ImageLoader2 as is.
            ImageLoader2.loadImageWithCache(context, header, data.patrolUserDTO?.avatar)
            btnDo.setOnClickListener {
                listener?.onItemClicked(adapterPosition, data)
            }
        }
    }
}
