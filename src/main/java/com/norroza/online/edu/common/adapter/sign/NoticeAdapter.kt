/*
 * Shows Notice items in a list. Each row has the push time as "yyyy-MM-dd HH:mm", the content text
 * with placeholder keys replaced from the JSON in contentData, and a label chosen by the notice
 * type. A single isShow value sets the visibility of every row's tvTo view. setShow changes that
 * value and redraws, and a click on tvTo reaches the listener only while the view is visible.
 */
package com.norroza.online.edu.common.adapter.sign

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.ResNotice.Notice

import org.json.JSONObject

import unnamed.DateUtils

class NoticeAdapter(private val mDataList: ArrayList<Notice>,private val context: Context?) : RecyclerView.Adapter<NoticeAdapter.ViewHolder>() {

    private var mListener: NoticeItemClickListener? = null
    /**
     * Shared by every row; changed only through setShow.
     */
    private var isShow = View.VISIBLE

    override fun getItemCount() = mDataList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.setData(mDataList[position], mListener,context)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val itemView =
                LayoutInflater.from(parent.context).inflate(R.layout.item_notice, parent, false)
            return ViewHolder(itemView)
    }

    fun setOnItemClickListener(mListener: NoticeItemClickListener?) {
        this.mListener = mListener
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val tvDate = view.findViewById<TextView>(R.id.tvDate)
        private val tvDesc = view.findViewById<TextView>(R.id.tvDesc)
        private val tvContent = view.findViewById<TextView>(R.id.tvContent)
        private val to = view.findViewById<TextView>(R.id.tvTo)
        fun setData(data: Notice, listener: NoticeItemClickListener?,context: Context?) {
            tvDate.text = DateUtils.formatTimestamp(data.pushTime, "yyyy-MM-dd HH:mm")
            // Holds the "type" from the last contentData entry that has one. It stays 0 when no
            // entry has it or parsing fails, and for a type-2 notice it picks between two labels.
            var tt = 0
            var content = data.content
            // Replace each placeholder key in the content with the name from contentData
            if (data.contentData != null && data.contentData.length > 0) {
                // For example, content "Submit K1" with contentData
                // {"K1":{"name":"Essay","type":4}} becomes "Submit Essay" and sets tt to 4. Any
                // tinyType found is written back onto the notice itself.
                try {
                    val contentJb = JSONObject(data.contentData)
                    contentJb.keys().forEach { t ->
                        val contentData = JSONObject(contentJb.opt(t).toString())
                        if (contentData.has("tinyType")) {
                            data.tinyType = contentData.optInt("tinyType")
                        }
                        if (contentData.has("type")) {
                            tt = contentData.optInt("type")
                        }
                        // optString gives an empty string when "name" is missing, so the key is
                        // removed from the text.
                        val contentName = contentData.optString("name")
                        content = content.replace(t, contentName)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }


            to.visibility=isShow
            tvContent.text = content
            // The labels mean course schedule, question reply, leave notice and exam paper notice.
            // Types not listed here leave tvDesc as it was from the view's previous binding.
            if (data.type==1){
                tvDesc.text="课程安排："
            }
            if (data.type==2){
                // Type 2 shows the in-class test label when tt is 4 and the homework label
                // otherwise.
                if (tt==4){
                    tvDesc.text="随堂检测："
                }else{
                    tvDesc.text="我的作业："
                }
            }
            if (data.type==3){
                tvDesc.text="问题回复："
            }
            if (data.type==7){
                tvDesc.text="请假通知:"
            }
            if (data.type==5){
                tvDesc.text="试卷通知:"
            }
            // adapterPosition is read when the click happens, so it reflects the row's position at
            // that moment.
            if (listener != null && isShow==View.VISIBLE) {
                to.setOnClickListener { listener.onItemClicked(adapterPosition, data) }
            }
        }
    }

    interface NoticeItemClickListener {
        fun onItemClicked(pos: Int, data: Notice)
    }

    /**
     * Empties the backing list; the rows are redrawn when addData next calls notifyDataSetChanged.
     */
    fun clear(){
        mDataList.clear()
    }
    fun addData(dataList: ArrayList<Notice>){
        mDataList.addAll(dataList)
        notifyDataSetChanged()
    }

    /**
     * Redraws every row so visibility and click listeners follow the new value.
     */
    fun setShow(visible:Int) {
        isShow=visible
        notifyDataSetChanged()
    }
}
