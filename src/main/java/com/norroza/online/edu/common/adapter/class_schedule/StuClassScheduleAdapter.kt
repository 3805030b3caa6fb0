/*
 * Binds each TableCell to a card in a class schedule grid. A cell that holds a courseTableDTO
 * shows the course name, a formatted info block, a changed-time marker and a video icon. A cell
 * without one becomes a blank placeholder that either keeps or collapses its slot. Card height
 * comes from the 70dp lesson unit minus padding, and the cell's own isChecked flag decides whether
 * the card is expanded with its info shown. Taps are reported through ScheduleItemClickListener.
 * The constructor's list is changed in place by clear and addData, and only addData and
 * setIsChecked trigger a rebind.
 */
package com.norroza.online.edu.common.adapter.class_schedule

import android.annotation.SuppressLint
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.class_schedule_v2.TableCell
import com.norroza.online.edu.base.MyApplication
import unnamed.DensityUtil
import unnamed.LogUtil

class StuClassScheduleAdapter(private val mDataList: ArrayList<TableCell>) :
    RecyclerView.Adapter<StuClassScheduleAdapter.ViewHolder>() {
    /**
     * Card background palette, indexed by adapterPosition % 4. Colors repeat every four positions,
     * so position 5 uses index 1 (#58C2FF).
     */
    private val colors = arrayOf("#3BC9A7", "#58C2FF", "#FF829C", "#FFAC63", "#CCCCCC")
    /**
     * 条目的基础边距
     */
    private var basePadding = DensityUtil.dp2px(MyApplication.getInstance()?.applicationContext, 2f)

    /**
     * 一节课的高度
     */
    private var baseHeight = DensityUtil.dp2px(MyApplication.getInstance()?.applicationContext, 70f)

    private var mListener: ScheduleItemClickListener? = null
    override fun getItemCount(): Int = mDataList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.setData(mDataList[position], mListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(
            R.layout.item_stu_classs_chedule_course,
            parent, false
        )
        return ViewHolder(view)
    }

    interface ScheduleItemClickListener {
        /**
         * typeOrPos is -1 when the video icon was tapped; otherwise it is the adapter position of
         * the tapped card.
         */
        fun onItemClicked(typeOrPos: Int, data: TableCell)
    }

    fun setOnItemClickListener(mListener: ScheduleItemClickListener?) {
        this.mListener = mListener
    }

    private var isChecked = false

    fun setIsChecked(isChecked: Boolean) {
        this.isChecked = isChecked
        notifyDataSetChanged()
    }

    /**
     * Empties the backing list without notifying, so the view keeps its old rows until addData or
     * setIsChecked is called.
     */
    fun clear() {
        mDataList.clear()
    }

    fun addData(dataList: ArrayList<TableCell>) {
        mDataList.addAll(dataList)
        notifyDataSetChanged()
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        private var cvContent: CardView = view.findViewById(R.id.cvContent)
        private var rlContent: RelativeLayout = view.findViewById(R.id.rlContent)
        private var tvLesson: TextView = view.findViewById(R.id.tvLesson)
        private var tvInfo: TextView = view.findViewById(R.id.tvInfo)
        private var ivVideo: ImageView = view.findViewById(R.id.ivVideo)
        private var tvSpecial: TextView = view.findViewById(R.id.tvSpecial)

        @SuppressLint("SetTextI18n")
        fun setData(data: TableCell, listener: ScheduleItemClickListener?) {
            val context = itemView.context
            // The palette color is set before the branch, and the placeholder branch below
            // overrides it.
            cvContent.setCardBackgroundColor(Color.parseColor(colors[adapterPosition%4]))

            if (data.courseTableDTO != null) {
                val courseTableDTO = data.courseTableDTO
                if (courseTableDTO != null) {
                    //课程名称
                    tvLesson.text = courseTableDTO.courseOfflineName
                    tvSpecial.visibility =
                        if (courseTableDTO.changeTime==1)View.VISIBLE else View.GONE

                    //任课老师：{老师姓名}
                    //上课地点：{教学楼}{教室号}
                    //上课时间：开始～结束
                    //班级名称：XXXX年级XX班
                    val string = "${context?.getString(R.string.任课教师)}：%s\n" +
                            "${context?.getString(R.string.上课地点)}：%s %s %s\n" +
                            "${context?.getString(R.string.上课时间)}：%s\n" +
                            "${context?.getString(R.string.班级名称)}：%s"
                    //上课地点
                    val teacherName = courseTableDTO.teacherName//老师姓名
                    val teachingBuilding = courseTableDTO.teachingBuilding//教学楼
                    // A null or empty room number becomes an empty string, so the formatted text
                    // never prints null there; any other value is used as text.
                    val teachingBuildingNumber =//教室号
                        if (courseTableDTO.teachingBuildingNumber.isNullOrEmpty()) "" else ""+courseTableDTO.teachingBuildingNumber
                    val schoolPlaceNumber = courseTableDTO.schoolPlaceNumber//地址
                    //上课时间
                    val time = courseTableDTO.startTime.split(" ").last() + "~" +
                            courseTableDTO.endTime.split(" ").last()
                    val className = courseTableDTO.className
                    val result = String.format(
                        string, teacherName, teachingBuilding,
                        teachingBuildingNumber, schoolPlaceNumber, time, className
                    )
                    tvInfo.text = result

                    // An expanded (checked) card shows the info block and a collapsed one hides
                    // it. A checkOneOrTwo course spans timesArr.size slots in both states, so
                    // three entries give 210dp minus 4dp. Any other course takes two slots when
                    // expanded and one when collapsed.
                    if (data.isChecked) {
                        if (courseTableDTO.checkOneOrTwo) {
                            LogUtil.error("$adapterPosition---${courseTableDTO.timesArr}")
                            cvContent.layoutParams.height =
                                baseHeight * courseTableDTO.timesArr.size - basePadding * 2
                        } else {
                            cvContent.layoutParams.height =
                                baseHeight * 2 - basePadding * 2
                        }
                        tvInfo.visibility = View.VISIBLE
                    } else {
                        if (courseTableDTO.checkOneOrTwo) {
                            LogUtil.error("$adapterPosition---${courseTableDTO.timesArr}")
                            cvContent.layoutParams.height =
                                baseHeight * courseTableDTO.timesArr.size - basePadding * 2
                        } else {
                            cvContent.layoutParams.height =
                                baseHeight - basePadding * 2
                        }
                        tvInfo.visibility = View.GONE
                    }
                    // Set back to visible because a recycled holder may have been hidden by the
                    // placeholder branch.
                    cvContent.visibility = View.VISIBLE
                    // The video icon appears only for a positive courseId.
                    ivVideo.visibility =
                        if (courseTableDTO.courseId > 0) View.VISIBLE else View.GONE
                }
            } else {
                // A non-child empty cell keeps a one-slot invisible card, so it still takes up
                // grid space. A child cell is collapsed to height 0 and set to GONE.
                tvSpecial.visibility = View.GONE
                cvContent.layoutParams.height = if (!data.isChild) baseHeight - basePadding * 2 else 0
                cvContent.visibility = if (!data.isChild) View.INVISIBLE else View.GONE
                cvContent.setCardBackgroundColor(Color.parseColor("#123456"))
            }

            // Listeners are reassigned on every bind so they capture this cell's data.
            // adapterPosition is read when the tap happens, not when the view is bound.
            ivVideo.setOnClickListener {
                listener?.onItemClicked(-1, data)
            }
            cvContent.setOnClickListener {
                listener?.onItemClicked(adapterPosition, data)
            }
        }
    }
}
