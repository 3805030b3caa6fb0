/*
 * Shows a student's sign-in tasks, one StuSignListBean per row, in the same row layout as the
 * re-sign list. In setData, the numeric signType (1 to 5) picks the title string, the
 * one-character badge, and whether the course and room lines are shown. signStatus 3 is the only
 * value that keeps the sign-in button visible. A button click reports the row's adapter position.
 * A click on the row itself reports -1, and only while the button is hidden. addData and clear
 * change the caller's list directly, and addData then redraws every row.
 */
package com.norroza.online.edu.common.adapter.sign

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.sign.StuSignListBean

import unnamed.DateUtils
import unnamed.txtRes

/**签到
 * 针对学生
 * @param mDataList 数据
 */
class StuSignListAdapter(private val mDataList: ArrayList<StuSignListBean>) : RecyclerView.Adapter<StuSignListAdapter.ViewHolder>()  {
    private var mListener: OnItemClickListener? = null
    private var editable : Int = 0


    interface OnItemClickListener {
        fun onItemClicked(pos: Int, data: StuSignListBean)

    }

    override fun getItemCount(): Int {
        return mDataList.size
    }


    /**
     * Passes the item and the listener current at bind time. A listener set later takes effect
     * only on rows bound afterwards.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val itemData = mDataList[position]

        holder.setData(itemData,mListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.item_sign_record_list_stu, parent, false)
        return ViewHolder(view)
    }

    fun setOnItemClickListener(mListener: OnItemClickListener?) {
        this.mListener = mListener
    }

    /**
     * Saves the value and triggers a full rebind.
     */
    fun setEditable(editable: Int) {
        this.editable = editable
        notifyDataSetChanged()
    }
    fun clear(){
        mDataList.clear()
    }
    /**
     * Appends to the shared list, then rebinds all rows.
     */
    fun addData(dataList: ArrayList<StuSignListBean>){
        mDataList.addAll(dataList)
        notifyDataSetChanged()
    }
    /**
     * Holders are recycled, so setData resets visibility defaults before the signType branch
     * changes them.
     */
    inner class ViewHolder(private val view: View) :
        RecyclerView.ViewHolder(view) {
        private val type1 = view.findViewById<TextView>(R.id.tvSignType1)
        private val type2 = view.findViewById<TextView>(R.id.tvSignType2)
        private val cls = view.findViewById<TextView>(R.id.tvSignCls)
        private val lesson = view.findViewById<TextView>(R.id.tvSignLesson)
        private val location = view.findViewById<TextView>(R.id.tvSignRoom)
        private val teacher = view.findViewById<TextView>(R.id.tvSignTeacher)
        private val times  = view.findViewById<TextView>(R.id.tvSignTimes)
        /**
         * Marked internal instead of private, so code elsewhere in the module can reach the
         * button.
         */
        internal val btn = view.findViewById<Button>(R.id.btnDoIt)


        fun setData(data: StuSignListBean, listener: OnItemClickListener?) {
            btn.visibility =View.VISIBLE
            teacher.text = "${teacher.context.getString(R.string.teacher)}：${data.teacherName}"
            val timeStr = DateUtils.formatMillisString(data.createTime, "yyyy-MM-dd HH:mm")
            times.text = "${times.context.getString(R.string.launchTime)}：$timeStr"
            btn.txtRes(R.string.立即签到)
            // Default state: course and room lines shown, both badges hidden. Types 1, 3 and 4
            // only switch on type1. Types 2 and 5 show type2 and hide the course and room lines.
            lesson.visibility = View.VISIBLE
            location.visibility = View.VISIBLE
            type1.visibility = View.GONE
            type2.visibility = View.GONE
            // With a signType outside 1 to 5, no branch runs, so the title, badge text, course
            // line and room line are not set during this bind.
            when(data.signType){
                1 ->{
                    type1.text = "课"
                    cls.txtRes(R.string.lessonSignIn)
                    lesson.text = "${lesson.context.getString(R.string.课程名称)}：${data.courseName}"
                    location.text = "${location.context.getString(R.string.上课地点)}：${data.room}"
                    type1.visibility = View.VISIBLE
                }
                2 ->{
                    type2.text = "班"
                    cls.txtRes(R.string.classSignIn)
                    type2.visibility = View.VISIBLE
                    lesson.visibility = View.GONE
                    location.visibility = View.GONE
                }
                3 -> {
                    type1.text = "会"
                    cls.txtRes(R.string.班会签到)
                    lesson.text = "${lesson.context.getString(R.string.课程名称)}：${data.courseName}"
                    location.text = "${location.context.getString(R.string.上课地点)}：${data.room}"
                    type1.visibility = View.VISIBLE
                }
                4 ->{
                    type1.text = "兴"
                    cls.txtRes(R.string.兴趣小组签到)
                    lesson.text = "${lesson.context.getString(R.string.课程名称)}：${data.courseName}"
                    location.text = "${location.context.getString(R.string.上课地点)}：${data.room}"
                    type1.visibility = View.VISIBLE
                }
                5 -> {
                    cls.txtRes(R.string.竞赛活动签到)
                    type2.text = "竞"
                    type2.visibility = View.VISIBLE
                    lesson.visibility = View.GONE
                    location.visibility = View.GONE
                }

            }

            // This runs after the branch and decides the button's final visibility, replacing the
            // VISIBLE set at the top. For example, signStatus 3 shows the button and signStatus 1
            // hides it.
            if(data.signStatus == 3){
                btn.visibility = View.VISIBLE
            }else{
                btn.visibility = View.GONE
            }


            // adapterPosition is read at click time, so it tracks moves made after binding.
            btn.setOnClickListener {
                listener?.onItemClicked(adapterPosition,data)

            }
            // The row-click handler is attached only when a listener exists at bind time. It
            // passes -1 instead of a position. Because it checks btn visibility, it fires only for
            // rows whose signStatus is not 3.
            listener?.let {
                view.setOnClickListener {
                    if(btn.visibility == View.GONE){
                        listener.onItemClicked(-1,data)
                    }

                }

            }
        }

    }




}
