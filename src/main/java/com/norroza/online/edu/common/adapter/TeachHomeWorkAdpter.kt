/*
 * Lists ResTeachWork.TeachWork items in rows from item_teach_work. ViewHolder is an inner class so
 * setData can call the adapter's setImgHtml, which renders the HTML title with the adapter's
 * context. Each row shows the title, the creation time and the first word of the course name.
 * Depending on whether classDtos is null, the row shows either llBottom or the ivState image.
 */
package com.norroza.online.edu.common.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.ResTeachWork

import unnamed.TextStyleUtils

/**
 * 作业列表Adapter
 */
class TeachHomeWorkAdpter (private var mDataList: ArrayList<ResTeachWork.TeachWork>, private val context: Context?) : RecyclerView.Adapter<TeachHomeWorkAdpter.ViewHolder>() {
    private var mListener: OnItemClickListener? = null
    override fun getItemCount(): Int = mDataList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val o = mDataList[position]
        holder?.setData(o, mListener, context)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TeachHomeWorkAdpter.ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_teach_work, parent, false))
    }

    /**
     * Unlike the other list adapters, this takes a non-null listener. Rows bound before the call
     * keep the null listener they captured until they are bound again.
     */
    fun setOnItemClickListener(listener: OnItemClickListener) {
        mListener = listener
    }

    fun clear() {
        this.mDataList.clear()
    }

    fun addData(dataList: ArrayList<ResTeachWork.TeachWork>) {
        mDataList.addAll(dataList)
        notifyDataSetChanged()
    }
    /***
     * 作业列表使用Html标签显示标题
     */
    @SuppressLint("SetTextI18n")
    fun setImgHtml(txt: String, view: TextView) {
        val text = txt
        if (text.contains("<img")) {
            TextStyleUtils.setHtmlText(text, view, context)
        } else {
            view.text= Html.fromHtml(text)
        }
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val ivState = view.findViewById<ImageView>(R.id.ivState)
        private val tvTitle = view.findViewById<TextView>(R.id.tvTitle)
        private val tvTime = view.findViewById<TextView>(R.id.tvTime)
        private val tvLesson = view.findViewById<TextView>(R.id.tvLesson)
        private val llBottom = view.findViewById<LinearLayout>(R.id.llBottom)
        private val btnOpen = view.findViewById<Button>(R.id.btnOpen)
        @SuppressLint("SetTextI18n")
        fun setData(data: ResTeachWork.TeachWork, listener: OnItemClickListener?, context: Context?) {
            setImgHtml(data.name, tvTitle)
            tvTime.text = "创建时间："+data.createTime
            val lessonStr = data.courseName
            // Only the text before the first space is shown: "Math 101" gives "Math", and a name
            // with no space is shown whole.
            tvLesson.text = "课程名称："+lessonStr.split(" ")[0]
            // A null classDtos shows llBottom and hides ivState. Any non-null value, even an empty
            // list, does the reverse.
            if(data?.classDtos==null){
                llBottom.visibility = View.VISIBLE
                ivState.visibility = View.GONE
            }else{
                llBottom.visibility = View.GONE
                ivState.visibility = View.VISIBLE
            }
            // Only btnOpen is clickable, not the whole row. With a null listener the tap does nothing.
            btnOpen.setOnClickListener {
                listener?.onItemClicked(adapterPosition,data)
            }

        }
    }

    interface OnItemClickListener {
        fun onItemClicked(pos: Int, data: ResTeachWork.TeachWork)
    }
}
