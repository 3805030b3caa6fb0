/*
 * Shows small thumbnails from path strings, with an add placeholder, a play badge for videos and a
 * delete button on each item. Clicks on the item and on its delete button both go through the one
 * OnItemClickListener. An item click passes the path and a delete click passes "del", so the
 * listener tells them apart by data. setEditable and addData refresh every row, while clear
 * empties the list without refreshing.
 */
package com.norroza.online.edu.common.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.R
import com.norroza.online.edu.utils.FileUtil
import unnamed.ImageLoader2

/*小图片显示适配器 SmallImgAdapter*/
class SmallImgAdapter(private val mDataList: ArrayList<String>, private var context: Context) : RecyclerView.Adapter<SmallImgAdapter.ViewHolder>() {
    /**
     * Used directly as the delete button's visibility, so it should be a View visibility constant.
     * The default 0 equals View.VISIBLE, so delete buttons show until setEditable changes it.
     */
    private var editable = 0
    private var mListener: OnItemClickListener? = null

    override fun getItemCount(): Int {
        return mDataList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = mDataList[position]
        holder.setData(data, mListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_img_small, parent, false)
        return ViewHolder(view)
    }

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        mListener = listener
    }

    fun setEditable(editable: Int) {
        this.editable = editable
        notifyDataSetChanged()
    }

    fun clear() {
        mDataList.clear()
    }

    fun addData(dataList: ArrayList<String>) {
        mDataList.addAll(dataList)
        notifyDataSetChanged()
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val img: ImageView = view.findViewById(R.id.img)
        private val play: ImageView = view.findViewById(R.id.play)
        private val delete: ImageView = view.findViewById(R.id.delete)
        private val rootView: View = view

        fun setData(data: String, listener: OnItemClickListener?) {
            play.visibility = View.GONE //默认为不显示播放图标
            // Any entry whose path contains this text is treated as the add tile and never shows
            // delete.
            if (data.contains("drawable/pic_add")) {
                img.setImageResource(R.mipmap.pic_add)
                //添加图标时 删除按钮一直不可见
                delete.visibility = View.GONE
            } else {
                delete.visibility = editable //删除图标的显示由编辑属性决定
                // Every branch loads the same way through ImageLoader2; only a path that FileUtil
                // reports as video also gets the play icon.
                if (FileUtil().isImage(data)) ImageLoader2.loadImageWithCache(context, img, data) else if (FileUtil().isVideo(data)) {
                    play.visibility = View.VISIBLE
                    ImageLoader2.loadImageWithCache(context, img, data)
                } else ImageLoader2.loadImageWithCache(context, img, data)
            }
            rootView.setOnClickListener {  //图片控件点击事件监听
                listener?.onItemClicked(adapterPosition, data)
            }
            delete.setOnClickListener {  //删除按钮点击事件监听
                // The position still tells the listener which item to remove.
                listener?.onItemClicked(adapterPosition, "del")
            }
        }
    }

    interface OnItemClickListener {
        fun onItemClicked(pos: Int, data: String)
    }
}
