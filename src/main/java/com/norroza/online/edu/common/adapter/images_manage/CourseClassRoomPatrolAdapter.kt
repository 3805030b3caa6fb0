/*
 * Shows course classroom image records in the same row layout as the patrol log and passes the
 * tapped record to the lambda mListener. Unlike the other adapters here, it has no method for
 * adding data: the list comes only from the constructor reference and is emptied by clear.
 * ViewHolder is an inner class and looks up its own item in mDataList by position.
 */
package com.norroza.online.edu.common.adapter.images_manage

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.images_manage.CourseClassroomImageList
import de.hdodenhof.circleimageview.CircleImageView
import unnamed.glide

/**
 * 巡课日志列表适配器
 */
class CourseClassRoomPatrolAdapter(private val mDataList: ArrayList<CourseClassroomImageList>) :
        RecyclerView.Adapter<CourseClassRoomPatrolAdapter.ViewHolder>() {
    /**
     * A public lambda that callers assign directly. While it is null, button taps are ignored.
     */
    var mListener: ((CourseClassroomImageList) -> Unit)? = null
    override fun getItemCount(): Int {
        return mDataList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Only the position is passed, and the holder looks up the record in the adapter's list.
        holder.setData(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_patrol_list, parent, false)
        return ViewHolder(view)
    }

    fun clear() {
        mDataList.clear()
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val tvName: TextView = view.findViewById(R.id.tvTitle)
        private val header: CircleImageView = view.findViewById(R.id.ivHeader)
        private val tvContent: TextView = view.findViewById(R.id.tvContent)
        private val btnDo: TextView = view.findViewById(R.id.btnDo)
        fun setData(pos: Int) {
            val list = mDataList[pos]
            val context = tvName.context
            tvName.text = list.teacherName
            // patrolTime and submitTime are inserted exactly as the record holds them, with no
            // formatting.
            val s = "${context.getString(R.string.教室)}：${list.classroomName}" +
                    "\n${context.getString(R.string.courses)}：${list.courseName}" +
                    "\n${context.getString(R.string.patrolTime)}：${list.patrolTime}" +
                    "\n${context.getString(R.string.提交时间)}：${list.submitTime}"
            // A campus line is added at the top only when campusName is present.
            if (list.campusName.isNullOrEmpty()) {
                tvContent.text = s
            } else {
                tvContent.text = context.getString(R.string.campus) + "：" + list.campusName + "\n" + s
            }
            header.glide(list.avatar)

            // The lambda receives the record captured when the row was last bound.
            btnDo.setOnClickListener {
                mListener?.invoke(list)
            }
        }
    }
}
