/*
 * Lists dormitory patrol records in a RecyclerView, one DormitoryPatrolBean per row from the list
 * the caller passes in. Each bind writes the duty teacher's name, a multi-line summary and the
 * avatar. Only the row's action button reports taps to the registered listener. addData appends
 * entries and refreshes every row.
 */
package com.norroza.online.edu.common.adapter.images_manage

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.images_manage.ResDormitoryPatrolList
import de.hdodenhof.circleimageview.CircleImageView
import unnamed.ImageLoader2
import unnamed.TextStyleUtils
import unnamed.toDateHourMinute

class DormitoryPatrolListAdapter(private val mDataList: ArrayList<ResDormitoryPatrolList.DormitoryPatrolBean>) :
    RecyclerView.Adapter<DormitoryPatrolListAdapter.ViewHolder>() {
    private var mListener: DormitoryPatrolItemClickListener? = null

    override fun getItemCount(): Int {
        return mDataList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = mDataList[position]
        holder.setData(data, mListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_patrol_list, parent, false)
        return ViewHolder(v)
    }

    /**
     * Nested rather than inner, so it cannot reach the adapter's listener field and receives the
     * listener as an argument on each bind.
     */
    class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        private val tvName: TextView = v.findViewById(R.id.teacherName)
        private val header: CircleImageView = v.findViewById(R.id.ivHeader)
        private val tvContent: TextView = v.findViewById(R.id.tvContent)
        private val btnDo: TextView = v.findViewById(R.id.btnDo)

        fun setData(data: ResDormitoryPatrolList.DormitoryPatrolBean, listener: DormitoryPatrolItemClickListener?) {
            val context = tvName.context
            val teacherName = data.dutyUserName
            tvName.text = if (teacherName.isNullOrEmpty()) {
                context.getString(R.string.暂无教师)
            } else teacherName

            var content = context.getString(R.string.dormitory) + "：${data.dormitoryName}"
            val card = data.dutyUserCard
            // The card number is masked through TextStyleUtils before display; a null or empty
            // value shows the placeholder string instead.
            content = content + "\n" + context.getString(R.string.身份证号) + "：${if (card.isNullOrEmpty()) context.getString(R.string.暂无) else TextStyleUtils.maskIdCard(card)}"
            content = content + "\n" + context.getString(R.string.patrolTime) + "：${data.patrolDate.toDateHourMinute()}"
            val isOk = data.qualified
            // Only qualified == 0 counts as failed; any other value, such as 1 or 2, shows the
            // pass string.
            content = content + "\n" + context.getString(R.string.patrolResult) + "：${if (isOk == 0) context.getString(R.string.不合格) else context.getString(R.string.合格)}"
            val campus = data.campusName
            // When a campus is present it becomes the first line, giving campus, dormitory, ID
            // card, patrol time and result in that order.
            if (campus.isNullOrEmpty()) {
                tvContent.text = content
            } else {
                tvContent.text = "${context.getString(R.string.campus)}：$campus\n$content"
            }

            ImageLoader2.loadImageWithCache(context, header, data.avatar)

            // Tapping the rest of the row does nothing. The position is read at click time, so it
            // reflects any moves since the row was bound.
            btnDo.setOnClickListener {
                listener?.onItemClicked(adapterPosition, data)
            }
        }
    }


    fun setOnItemClickListener(listener: DormitoryPatrolItemClickListener?) {
        mListener = listener
    }

    interface DormitoryPatrolItemClickListener {
        fun onItemClicked(pos: Int, data: ResDormitoryPatrolList.DormitoryPatrolBean)
    }

    fun clear() {
        mDataList.clear()
    }

    fun addData(dataList: ArrayList<ResDormitoryPatrolList.DormitoryPatrolBean>) {
        this.mDataList.addAll(dataList)
        notifyDataSetChanged()
    }
}
