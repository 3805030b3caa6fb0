/*
 * Shows patrol log entries as rows and reports taps on each row's btnDo button to the registered
 * listener, along with the entry and its position. The adapter keeps the list passed to its
 * constructor; addData appends to it and rebinds all rows, and clear empties it. ViewHolder is a
 * nested class rather than an inner one, so the adapter passes the listener into setData on every
 * bind.
 */
package com.norroza.online.edu.common.adapter.images_manage

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.images_manage.ResClassRoomPatrolList
import de.hdodenhof.circleimageview.CircleImageView
import unnamed.ImageLoader2
import unnamed.TextStyleUtils
import unnamed.toDateHourMinute

/**
 * 巡课日志列表适配器
 */
class ClassRoomPatrolListAdapter(private val mDataList: ArrayList<ResClassRoomPatrolList.ClassRoomPatrolBean>) :
        RecyclerView.Adapter<ClassRoomPatrolListAdapter.ViewHolder>() {
    /**
     * Null until setOnItemClickListener is called. While it is null, button taps do nothing.
     */
    private var mListener: OnPatrolItemClickListener? = null


    interface OnPatrolItemClickListener {
        fun onItemClicked(pos: Int, data: ResClassRoomPatrolList.ClassRoomPatrolBean)
    }

    override fun getItemCount(): Int {
        return mDataList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.setData(mDataList[position], mListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_patrol_list, parent, false)
        return ViewHolder(view)
    }

    fun setOnItemClickListener(mListener: OnPatrolItemClickListener?) {
        this.mListener = mListener
    }

    fun clear() {
        mDataList.clear()
    }

    fun addData(dataList: ArrayList<ResClassRoomPatrolList.ClassRoomPatrolBean>) {
        mDataList.addAll(dataList)
        notifyDataSetChanged()
    }

    /**
     * Because this class is nested, it cannot reach the adapter's fields, and everything it needs
     * arrives as parameters to setData.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val tvName: TextView = view.findViewById(R.id.tvTitle)
        private val header: CircleImageView = view.findViewById(R.id.ivHeader)
        private val tvContent: TextView = view.findViewById(R.id.tvContent)
        private val btnDo: TextView = view.findViewById(R.id.btnDo)
        fun setData(data: ResClassRoomPatrolList.ClassRoomPatrolBean, listener: OnPatrolItemClickListener?) {
            val context = tvName.context
            // A null or empty dutyUserName shows a placeholder resource instead.
            tvName.text = if (data.dutyUserName.isNullOrEmpty()) context.getString(R.string.暂无教师)
            else data.dutyUserName
            // Builds four lines: the classroom, the ID card (masked by TextStyleUtils.maskIdCard,
            // or a placeholder when missing), the patrol time, and the result. For the result,
            // qualified == 0 selects one resource and any other value selects the other.
            val s = "${context.getString(R.string.教室)}：${data.classroomName}" +
                    "\n${context.getString(R.string.身份证号)}：${if (data.dutyUserCard.isNullOrEmpty()) context.getString(R.string.暂无) else TextStyleUtils.maskIdCard(data.dutyUserCard)}" +
                    "\n${context.getString(R.string.patrolTime)}：${data.patrolDate.toDateHourMinute()}" +
                    "\n${context.getString(R.string.patrolResult)}：${if (data.qualified == 0) context.getString(R.string.不合格) else context.getString(R.string.合格)}"
            // A campus line is added at the top only when campusName is present.
            if (data.campusName.isNullOrEmpty()) {
                tvContent.text = s
            } else {
                tvContent.text = context.getString(R.string.campus) + "：" + data.campusName + "\n" + s
            }
            ImageLoader2.loadImageWithCache(header.context, header, data.avatar)

            // Only the button responds to taps, not the whole row. The entry captured at bind time
            // is the one passed to the listener.
            btnDo.setOnClickListener {
                listener?.onItemClicked(adapterPosition, data)
            }
        }
    }
}
