/*
 * Lists PaperFile audio entries, each row with a play button plus edit and delete icons whose
 * visibility follows two adapter-wide flags. setEditable, setDelete and setBackRes each store a
 * value and then rebind every row, so the icons and the row background change for all items at
 * once. Play taps are forwarded to mListener.
 */
package com.norroza.online.edu.view.activity.online_ques_bank.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.R
import com.norroza.online.edu.view.activity.online_ques_bank.model.PaperFile

/**
 * 题目音频播放列表 和 编辑状态 和 删除按钮
 */
class PaperAudioAdapter(private var mDataList: ArrayList<PaperFile>) : RecyclerView.Adapter<PaperAudioAdapter.ViewHolder>() {
    /**
     * Both flags start false, so a new adapter shows neither icon until the setters are called.
     */
    private var deletable = false
    private var editable = false
    var mListener: ((PaperFile) -> Unit)? = null// 播放点击事件
    private var backRes = R.drawable.one_line_bg


    override fun getItemCount(): Int {
        return mDataList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val paperFile = mDataList[position]
        holder.llContent.setBackgroundResource(backRes)
        // The row label is the file URL, not a separate file name.
        holder.name.text = paperFile.fileUrl
        // This is reset on every bind so a recycled row never keeps stale duration text.
        holder.times.text = ""
        if (editable) {
            holder.edt.visibility = (View.VISIBLE)
        } else {
            holder.edt.visibility = (View.GONE)
        }
        if (deletable) {
            holder.delete.visibility = (View.VISIBLE)
        } else {
            holder.delete.visibility = (View.GONE)
        }
        // 事件绑定
        holder.play.setOnClickListener {
            mListener?.invoke(paperFile)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_audio_info, parent, false)
        )
    }

    /**
     * Empties, in place, the list passed to the constructor, which is the caller's object as well.
     * Rows stay on screen until the adapter is notified.
     */
    fun clear() {
        mDataList.clear()
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.tvFileName)
        val times: TextView = view.findViewById(R.id.tvTimes)
        val play: ImageView = view.findViewById(R.id.btnPlay)
        val delete: ImageView = view.findViewById(R.id.ivDelete)
        val edt: ImageView = view.findViewById(R.id.ivEdt)
        val llContent: LinearLayout = view.findViewById(R.id.llItemContent)
    }

    fun setDelete(b: Boolean) {
        this.deletable = b; notifyDataSetChanged()
    }

    fun setBackRes(backRes: Int) {
        this.backRes = backRes; notifyDataSetChanged()
    }

    fun setEditable(b: Boolean) {
        this.editable = b
        notifyDataSetChanged()
    }
}
