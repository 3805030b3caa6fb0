/*
 * Shows attachment thumbnails, choosing the picture for each row from its fileUrl. FileUtil checks
 * the URL type in a fixed order. Images, videos and any unmatched type are loaded from the URL
 * with glidePrivate, while document, audio and zip files get fixed icons. The delete icon is
 * always hidden. Tapping the picture reports the row position and its QuesFile to the listener.
 */
package com.norroza.online.edu.common.adapter.work

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.work.QuesFile
import com.norroza.online.edu.utils.FileUtil

import unnamed.glidePrivate

/**
 * Description: 答案图片的适配器
 */
class QuesImgAdapter(private var mDataList: ArrayList<QuesFile>, private val context: Context?) : RecyclerView.Adapter<QuesImgAdapter.ViewHolder>(){
    private var mListener: OnImgItemClickListener? = null

    /**
     * Nested rather than inner, so it cannot read adapter fields; the adapter passes the listener
     * and context in through setData.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val img: ImageView = view.findViewById(R.id.img)
        private val delete: ImageView = view.findViewById(R.id.delete) // 删除

        fun setData(data: QuesFile, listener: OnImgItemClickListener?, context: Context?) {
            //TODO  需要修改动态显示隐藏
            delete.visibility = View.GONE
                // The first matching branch wins. For example, a URL that passed both isFile and
                // isAudio would get the word icon, so reordering these checks changes which icon
                // shows.
                when {
                    FileUtil().isImage(data.fileUrl) -> {
                        img.glidePrivate(data.fileUrl)
                    }
                    FileUtil().isVideo(data.fileUrl) -> {
                        //TODO    视频的关键帧截图
                        img.glidePrivate(data.fileUrl)
                    }
                    FileUtil().isFile(data.fileUrl) -> {
                        // With a null context, getDrawable is skipped and setImageDrawable(null)
                        // leaves the picture empty.
                        img.setImageDrawable(context?.getDrawable(R.mipmap.cloud_icon_word))
                    }
                    FileUtil().isAudio(data.fileUrl) -> {
                        img.setImageDrawable(context?.getDrawable(R.mipmap.cloud_icon_audio))
                    }
                    FileUtil().isZip(data.fileUrl) -> {
                        img.setImageDrawable(context?.getDrawable(R.mipmap.cloud_icon_zip))
                    }
                    else -> {
                        // A URL that matches no type is still treated like an image and loaded
                        // from the URL.
                        img.glidePrivate(data.fileUrl)
                    }
                }

            // Only the picture is clickable, not the whole row, and the position is read when the
            // tap happens.
            img.setOnClickListener{
                listener?.onItemClicked(this.adapterPosition,data)
            }
        }
    }

    override fun getItemCount(): Int = mDataList.size


    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val ld = mDataList[position]
        holder.setData(ld, mListener,context)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_img, parent, false)
        return ViewHolder(view)
    }

    fun setOnItemClickListener(mListener: OnImgItemClickListener?) {
        this.mListener = mListener
    }

    /**
     * Empties the backing list; only addData here calls notifyDataSetChanged.
     */
    fun clear() {
        mDataList.clear()
    }

    interface OnImgItemClickListener {
        fun onItemClicked(pos: Int, data: QuesFile)
    }

    /**
     * Appends to the list given to the constructor and redraws every row.
     */
    fun addData(dataList: ArrayList<QuesFile>) {
        mDataList.addAll(dataList)
        notifyDataSetChanged()
    }
}
