/*
 * Binds each TableCell to one text cell that shows its start time, period name and end time on
 * three lines, for a column of lesson numbers. The list passed to the constructor is kept and
 * changed in place by clear and addData. Only addData and setIsChecked trigger a full rebind
 * through notifyDataSetChanged, so after clear the view shows the old rows until one of them is
 * called. Each cell's height is a multiple of the same 70dp lesson unit that
 * StuClassScheduleAdapter uses, so rows in the two lists line up.
 */
package com.norroza.online.edu.common.adapter.class_schedule

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.class_schedule_v2.TableCell
import com.norroza.online.edu.base.MyApplication
import com.norroza.online.edu.utils.SpanStringUtils
import unnamed.AppConfig
import unnamed.DensityUtil

class StuClassNumAdapter(private val mDataList: ArrayList<TableCell>) :
    RecyclerView.Adapter<StuClassNumAdapter.ViewHolder>() {
    //条目的基础边距
    private var basePadding =
        DensityUtil.dp2px(MyApplication.getInstance()?.applicationContext, 2f)

    //一节课的高度
    private var baseHeight = DensityUtil.dp2px(
        MyApplication.getInstance()?.applicationContext, 70f
    )

    private var mListener: OnItemClickListener? = null
    override fun getItemCount(): Int = mDataList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.setData(mDataList[position], mListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(
            R.layout.base_stu_tablecell,
            parent, false
        )
        return ViewHolder(view)
    }

    interface OnItemClickListener

    fun setOnItemClickListener(mListener: OnItemClickListener?) {
        this.mListener = mListener
    }

    private var isChecked = false

    fun setIsChecked(isChecked: Boolean) {
        this.isChecked = isChecked
        notifyDataSetChanged()
    }

    /**
     * Empties the backing list without notifying, so RecyclerView keeps the old item count until
     * the next notify call.
     */
    fun clear() {
        mDataList.clear()
    }

    fun addData(dataList: ArrayList<TableCell>) {
        mDataList.addAll(dataList)
        notifyDataSetChanged()
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        private val tvName: TextView = view.findViewById(R.id.tvTxt)

        @SuppressLint("SetTextI18n")
        fun setData(data: TableCell, listener: OnItemClickListener?) {
            //第几节课
            tvName.text = SpanStringUtils.setTextColor(
                data.startTime + "\n" + data.wrPeriodName + "\n" + data.endTime,
                data.wrPeriodName,
                AppConfig.COLOR_GRAY1
            )

            // Height is set on every bind because holders are recycled. A doubleHeight cell gets
            // two slots (140dp), and every other case gets one slot (70dp), so a reused tall
            // holder is reset.
            if (data.doubleHeight) {
                tvName.layoutParams.height = baseHeight*2
            } else if (data.courseTableDTO != null) {
                if (data.courseTableDTO?.checkOneOrTwo == true) {
                    tvName.layoutParams.height = baseHeight
                } else {
                    tvName.layoutParams.height = baseHeight
                }
            }else{
                tvName.layoutParams.height = baseHeight
            }
            tvName.setBackgroundResource(R.drawable.dotted_line_box_bg)
        }
    }


}
