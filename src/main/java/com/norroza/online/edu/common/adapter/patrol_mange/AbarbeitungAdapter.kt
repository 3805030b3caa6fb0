/*
 * Builds each AbarbeitungObj into one multi-line text block, colors its rectification-state label
 * green or red, and forwards clicks on the row's button to an optional listener along with the
 * item's index. The adapter keeps the list it is given and reads it on every bind. ViewHolder is
 * an inner class, so its click handler reads the adapter's current listener and list when clicked,
 * not copies taken at bind time.
 */
package com.norroza.online.edu.common.adapter.patrol_mange

import unnamed.DateUtils
import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.patrol_manage.AbarbeitungObj
import com.norroza.online.edu.utils.SpanStringUtils
import unnamed.AppConfig

class AbarbeitungAdapter(private var mDataList: ArrayList<AbarbeitungObj>) :
    RecyclerView.Adapter<AbarbeitungAdapter.ViewHolder>() {

    /**
     * Read only when the button is clicked, so a listener set after rows are bound still receives
     * their clicks.
     */
    private var mListener: OnItemClickListener? = null

    private var editable = true
    override fun getItemCount(): Int {
        return mDataList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.setData(mDataList[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_abarbeitung_list, parent, false)
        return ViewHolder(view)
    }

    interface OnItemClickListener {
        fun onItemClicked(
            pos: Int, data: AbarbeitungObj
        )
    }

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        mListener = listener
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setEditable(editable: Boolean) {
        this.editable = editable
        notifyDataSetChanged()
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val tvContent: TextView = view.findViewById(R.id.tvContent)
        private val btnDo: TextView = view.findViewById(R.id.btnDoIt)


        @SuppressLint("SetTextI18n")
        fun setData(data: AbarbeitungObj) {
            // Lines are appended in a fixed order: school, then campus only when it is not null,
            // then a classroom label when type is 1 or a dormitory label for any other type, then
            // instructor, state, and time only for status 1.
            val content = StringBuffer()
            val context = tvContent.context
            //学校名
            content.append(context.getString(R.string.school2) + "：" + data.universityName)
            //校区：
            if (data.campusName != null) {
                content.append(
                    "\n" +
                            context.getString(R.string.campus) + "：" + data.campusName
                )
            }
            //宿舍 教室
            content.append(
                "\n" +
                        (if (data.type == 1) context.getString(R.string.教室) else context.getString(R.string.dormitory))
                            .toString() + "：" + data.name
            )
            //辅导员
            content.append("\n" + context.getString(R.string.instructor) + "：" + data.instructorName)
            //有无整改记录
            content.append(
                "\n" +
                        context.getString(R.string.abarbeitungState) + "：" + if (data.status == 1) context.getString(R.string.hasAbarbeitung) else context.getString(
                    R.string.notAbarbeitung
                )
            )
            //整改时间
            if (data.status == 1) {
                // Status 1 is the only case with a time line; for example status 0 yields at most
                // five lines and status 1 at most six.
                content.append("\n" + context.getString(R.string.abarbeitungTime) + "：" + DateUtils.formatMinute(data.rectificationTime))
            }
            //整改状态文字着色
            val text = content.toString()
            // Chosen by the same status test as the state line, so it equals the label that
            // appears in text.
            val s = if (data.status == 1) context.getString(R.string.hasAbarbeitung) else context.getString(
                R.string.notAbarbeitung
            )
            val color = if (data.status == 1) AppConfig.colorGreen else AppConfig.colorRed
            tvContent.text = SpanStringUtils.setTextColor(text, s, color)
            btnDo.setOnClickListener {
                // indexOf finds the position at click time and returns the index of the first
                // element equal to data, so two equal items both report the lower index.
                mListener?.onItemClicked(mDataList.indexOf(data), data)
            }
        }
    }
}
