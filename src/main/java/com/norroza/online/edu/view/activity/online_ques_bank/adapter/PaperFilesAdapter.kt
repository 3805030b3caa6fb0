/*
 * Lists PaperFile documents as green 13sp text rows showing fileName. A tap first reports the file
 * to mListener and then opens WebActivity with a viewer URL built from
 * AppConfig.officeViewUrlFormat, passing the file's name as well.
 */
package com.norroza.online.edu.view.activity.online_ques_bank.adapter

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.R
import com.norroza.online.edu.view.activity.WebActivity
import com.norroza.online.edu.view.activity.online_ques_bank.model.PaperFile
import unnamed.AppConfig
import unnamed.txtColor

/**
 * 论文等文件列表
 */
class PaperFilesAdapter(private var mDataList: ArrayList<PaperFile>) : RecyclerView.Adapter<PaperFilesAdapter.ViewHolder>() {

    var mListener: ((PaperFile) -> Unit)? = null// 文件点击事件


    override fun getItemCount(): Int {
        return mDataList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val paperFile = mDataList[position]
        holder.tvText.text = (paperFile.fileName)
        // Size and colour are set in code on every bind, overriding whatever the simple_txt_item
        // layout defines.
        holder.tvText.textSize = 13F
        holder.tvText.txtColor(AppConfig.colorGreen)
        // 事件绑定
        holder.itemView.setOnClickListener {
            // The listener runs before the activity starts, and the activity opens even when no
            // listener is set.
            mListener?.invoke(paperFile)
            it.context.apply {
                startActivity(Intent(it.context, WebActivity::class.java).apply {
                    // fileUrl fills the format's placeholder. For example, a format of view?src=%s
                    // with fileUrl a.docx gives the extra view?src=a.docx.
                    putExtra("url", String.format(AppConfig.officeViewUrlFormat, paperFile.fileUrl))
                    putExtra("name", paperFile.fileName)
                })
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.simple_txt_item, parent, false)
        )
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvText: TextView = view.findViewById(R.id.tv_text)
    }
}
