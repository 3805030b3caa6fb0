/*
 * Lists SignInCourse entries in item_lesson_sign_in rows. Each row has the course name, a
 * formatted start time, the room, a time-of-day label followed by the times string, and a sign-in
 * button. The holder is a nested class rather than an inner one, so it gets everything through
 * setData and takes its localized labels from its own view's context. Only the button reports
 * taps, and it is enabled only when canSign is 1.
 */
package com.norroza.online.edu.common.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.SignInCourse

import unnamed.DateUtils

/**
 * 课程签到
 */
class SignInLessonAdapter(private var mDataList: ArrayList<SignInCourse>, private val context: Context?) :
    RecyclerView.Adapter<SignInLessonAdapter.ViewHolder>() {

    private var mListener: OnSignInItemClickListener? = null

    override fun getItemCount(): Int {
        return mDataList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = mDataList[position]
        holder.setData(data, mListener, context)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_lesson_sign_in, parent, false)
        return ViewHolder(view)
    }

    fun setOnItemClickListener(mListener: OnSignInItemClickListener?) {
        this.mListener = mListener
    }

    fun clear() {
        mDataList.clear()
    }

    fun addData(dataList: ArrayList<SignInCourse>) {
        mDataList.addAll(dataList)
        notifyDataSetChanged()
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val tvTime: TextView = view.findViewById(R.id.tvTime)
        private val tvNum: TextView = view.findViewById(R.id.tvNum)
        private val tvLesson: TextView = view.findViewById(R.id.tvLesson)
        private val tvAddr: TextView = view.findViewById(R.id.tvAddr)
        private val btnSignIn: Button = view.findViewById(R.id.btnSignIn)

        /**
         * The row text is built by joining strings, which is why this lint warning is suppressed.
         */
        @SuppressLint("SetTextI18n")
        fun setData(data: SignInCourse, listener: OnSignInItemClickListener?, context: Context?) {
            // An inflated view always has a context, so resources come from tvLesson rather than
            // from the context parameter.
            val res = tvLesson.context

            // The course name goes into tvTime and the formatted start time into tvNum.
            tvTime.text=data.courseName
            // Each label is joined to its value with a full-width colon.
            tvNum.text = res.getString(R.string.日期) + "：" +
                    DateUtils.formatMinute(data.startTime)

            tvAddr.text = res.getString(R.string.地点) + "：" + data.room
            tvLesson.text = res.getString(R.string.时间) +"："+
                    when(data.timeDay){
                        0-> res.getString(R.string.早上)
                        1-> res.getString(R.string.上午)
                        2-> res.getString(R.string.中午)
                        3-> res.getString(R.string.下午)
                        4-> res.getString(R.string.傍晚)
                        else-> res.getString(R.string.晚上)
                    } +" "+data.timesStr
            // Any canSign other than 1, such as 0 or 2, disables the button, and a disabled button
            // does not deliver clicks to the listener.
            btnSignIn.isEnabled = data.canSign == 1
            // Only the button gets a click handler, so taps elsewhere on the row do nothing.
            listener?.let { btnSignIn.setOnClickListener { listener.onItemClicked(adapterPosition, data) } }
        }
    }

    interface OnSignInItemClickListener {
        fun onItemClicked(pos: Int, data: SignInCourse)
    }
}
