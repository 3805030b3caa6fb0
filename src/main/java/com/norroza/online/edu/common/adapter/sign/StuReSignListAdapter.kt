/*
 * Shows a list of re-sign-in records, one row per item in the item_sign_record_list_stu layout.
 * addData appends items to the adapter's list and redraws every row. onBindViewHolder then passes
 * each item, together with the listener held at that moment, to ViewHolder.setData. setData fills
 * in teacher and launch time, then picks a lesson-style or class-style row by searching
 * signContent for the localized sign-in labels. Row clicks are reported through
 * OnItemClickListener.
 */
package com.norroza.online.edu.common.adapter.sign

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.sign.ResTReSignList

import unnamed.DateUtils
import unnamed.keyValue

/**
 * mDataList is kept by reference, so clear and addData also change the list the caller passed in.
 */
class StuReSignListAdapter(private val mDataList: ArrayList<ResTReSignList.ListBean>,private val context:Context?) : RecyclerView.Adapter<StuReSignListAdapter.ViewHolder>()  {
    private var mListener: OnItemClickListener? = null
    private var editable : Int = 0


    interface OnItemClickListener {
        fun onItemClicked(pos: Int, data: ResTReSignList.ListBean)

    }

    override fun getItemCount(): Int {
        return mDataList.size
    }


    /**
     * The listener is captured when the row is bound, so a listener set later only reaches rows
     * that are bound again.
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
     * Stores the value and rebinds every visible row.
     */
    fun setEditable(editable: Int) {
        this.editable = editable
        notifyDataSetChanged()
    }
    fun clear(){
        mDataList.clear()
    }
    /**
     * Appends to the shared list and redraws every row, not just the new ones.
     */
    fun addData(dataList: ArrayList<ResTReSignList.ListBean>){
        mDataList.addAll(dataList)
        notifyDataSetChanged()
    }
    /**
     * Each holder finds its views once and is reused for many items, so setData sets every
     * visibility on each branch to clear what the previous item left.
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
        private val btn = view.findViewById<Button>(R.id.btnDoIt)

        private val state = view.findViewById<TextView>(R.id.state)


        fun setData(data: ResTReSignList.ListBean, listener: OnItemClickListener?) {
            teacher.keyValue(R.string.teacher,data.teacherName)
            // createTime is formatted to minute precision with the given pattern.
            val timeStr = DateUtils.formatTimestamp(data.createTime, "yyyy-MM-dd HH:mm")
            times.keyValue(R.string.launchTime,timeStr)

            // the item view's context, not the adapter's
            val context = cls.context
            with(cls){
                // The lesson label is checked first, so a signContent containing both labels is
                // shown as a lesson sign-in, with course name and room lines visible.
                if (data.signContent.contains(context.getString(R.string.lessonSignIn))){
                    text = context.getString(R.string.lessonSignIn)
                    lesson.keyValue(R.string.课程名称,data.signContent)
                    location.keyValue(R.string.上课地点,data.room.toString())
                    type1.visibility = View.VISIBLE
                    type2.visibility = View.GONE
                    lesson.visibility = View.VISIBLE
                    location.visibility = View.VISIBLE
                }else if (data.signContent.contains(context.getString(R.string.classSignIn))){
                    text = context.getString(R.string.classSignIn)
                    type1.visibility = View.GONE
                    type2.visibility = View.VISIBLE
                    lesson.visibility = View.GONE
                    location.visibility = View.GONE
                }else{
                    text = data.signContent
                    type1.visibility = View.GONE
                    type2.visibility = View.VISIBLE
                    lesson.visibility = View.GONE
                    location.visibility = View.GONE
                }
            }



            // adapterPosition is read when the click happens, so it matches the row's current
            // position rather than its position at bind time.
            view.setOnClickListener {
                listener?.onItemClicked(adapterPosition,data)
            }
        }

    }




}
