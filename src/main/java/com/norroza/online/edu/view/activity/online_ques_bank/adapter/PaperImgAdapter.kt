/*
 * Shows each PaperFile as a thumbnail tile in a RecyclerView, using either a loaded preview or a
 * fixed type icon chosen from the file URL. Every tile inflates item_img and hides its remove
 * control. Tapping a tile opens PhotoViewActivity with the file's URL and name, whatever the file
 * type.
 */
package com.norroza.online.edu.view.activity.online_ques_bank.adapter

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.utils.FileUtil
import com.norroza.online.edu.view.activity.online_ques_bank.PhotoViewActivity
import com.norroza.online.edu.view.activity.online_ques_bank.model.PaperFile

import unnamed.glidePrivate

class PaperImgAdapter(private var mDataList: ArrayList<PaperFile>) :
    RecyclerView.Adapter<PaperImgAdapter.ViewHolder>() {
    var mListener: ((item: PaperFile) -> Unit)? = null
    override fun getItemCount() = mDataList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = mDataList[position]
        // The remove icon in the shared item layout is always hidden here, so these tiles are
        // view-only.
        holder.delete.visibility = View.GONE
        // The checks run in order and the first match decides. Image, video and any URL that no
        // check accepts all go through glidePrivate, while the other three types get a static
        // mipmap icon.
        if (FileUtil().isImage(item.fileUrl)) {
            holder.img.glidePrivate(item.fileUrl)
        } else if (FileUtil().isVideo(item.fileUrl)) {
            holder.img.glidePrivate(item.fileUrl)
        } else if (FileUtil().isFile(item.fileUrl)) {
            holder.img.setImageResource(R.mipmap.cloud_icon_word)
        } else if (FileUtil().isAudio(item.fileUrl)) {
            holder.img.setImageResource(R.mipmap.cloud_icon_audio)
        } else if (FileUtil().isZip(item.fileUrl)) {
            holder.img.setImageResource(R.mipmap.cloud_icon_zip)
        } else {
            holder.img.glidePrivate(item.fileUrl)
        }
        // The listener is set again on each bind, so a recycled view always opens the item it
        // currently shows, passed as the url and name extras.
        holder.img.setOnClickListener {
            val context = it.context
            val intent = Intent(it.context, PhotoViewActivity::class.java)
            intent.putExtra("url", item.fileUrl)
            intent.putExtra("name", item.fileName)
            context.startActivity(intent)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.item_img, parent, false)
        return ViewHolder(view)
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val img: ImageView = view.findViewById(R.id.img)
        val delete: ImageView = view.findViewById(R.id.tvRemove)
    }
}
