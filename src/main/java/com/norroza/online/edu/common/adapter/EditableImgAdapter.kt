/*
 * Shows a list of image beans as tiles; each bean holds a path string or a Uri. While editable and
 * under the cap, an extra add tile sits in front of them. getItemCount and getItemViewType decide
 * whether that leading slot exists. When it does, ViewHolder.setData, the click callback and the
 * delete button all shift the row by one to reach the list index. Every mutator changes the shared
 * list and then redraws the whole grid.
 */
package com.norroza.online.edu.common.adapter

import unnamed.isPrivateSeverPath
import android.annotation.SuppressLint
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.ImgBean
import com.norroza.online.edu.utils.FileUtil
import java.net.URLDecoder
import unnamed.glide
import unnamed.glidePrivate
import unnamed.show

/**
 * 可编辑的图片网格
 */
@SuppressLint("NotifyDataSetChanged")
class EditableImgAdapter(private var mDataList: ArrayList<ImgBean>) : RecyclerView.Adapter<EditableImgAdapter.ViewHolder>() {

    /**
     * Toggling this adds or removes the leading add tile and the delete buttons, so every row is
     * rebound.
     */
    var editable = false
        set(value) {
            field = value
            notifyDataSetChanged()
        }
    /**
     * Receives the tile's view type (1 for the add tile, 0 otherwise) and the bean behind it, or
     * null for the add tile.
     */
    var mListener: ((Int, ImgBean?) -> Unit)? = null
    /**
     * Item cap: once the list holds this many, the add tile disappears and rows map straight to
     * list indices.
     */
    var max = 6
    /**
     * onCreateViewHolder reads this, so a new layout applies to holders inflated later; it must
     * contain the img, play and delete ids.
     */
    private var itemRes = R.layout.item_img

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(itemRes, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.setData(position)
    }

    /**
     * Type 1 marks the add tile, which exists only at row 0 while editable and under the cap.
     */
    override fun getItemViewType(position: Int): Int {
        return when {
            position == 0 && editable && mDataList.size < max -> 1
            else -> 0
        }
    }

    /**
     * Example with max 6: four beans while editable give five rows, and six beans give six; a
     * read-only grid shows exactly the list size.
     */
    override fun getItemCount(): Int {
        return when {
            !editable || mDataList.size >= max -> mDataList.size
            else -> mDataList.size + 1
        }
    }

    /**
     * 添加数据
     */
    fun addData(p: String) {
        mDataList.add(ImgBean(null, p))
        notifyDataSetChanged()
    }

    fun addData(u: Uri) {
        mDataList.add(ImgBean(u, null))
        notifyDataSetChanged()
    }

    /**
     * 删除数据
     */
    fun deleteData(pos: Int) {
        // pos is a list index, not a row; the delete handler in ViewHolder subtracts the add-tile
        // offset before calling.
        mDataList.removeAt(pos)
        notifyDataSetChanged()
    }

    fun clear() {
        mDataList.clear()
        notifyDataSetChanged()
    }

    fun setItemLayoutId(itemRes: Int) {
        this.itemRes = itemRes
        notifyDataSetChanged()
    }

    fun addDataLst(pathList: ArrayList<String>) {
        pathList.forEach { mDataList.add(ImgBean(null, it)) }
        notifyDataSetChanged()
    }

    fun addDataList(uriList: ArrayList<Uri>) {
        uriList.forEach { mDataList.add(ImgBean(it, null)) }
        notifyDataSetChanged()
    }

    inner class ViewHolder(private val v: View) : RecyclerView.ViewHolder(v) {
        private val img: ImageView = v.findViewById(R.id.img)
        private val play: ImageView = v.findViewById(R.id.play)
        private val delete: ImageView = v.findViewById(R.id.delete)


        /**
         * In editable mode under the cap, row 0 is the add tile and row n shows bean n-1;
         * otherwise row n shows bean n.
         */
        fun setData(pos: Int) {
            if (editable) {
                if (pos == 0 && mDataList.size < max) {
                    img.setImageResource(R.mipmap.pic_add)
                    delete.visibility = View.GONE
                } else {
                    // Example with max 6: five beans put row 3 on index 2, and six beans put row 3
                    // on index 3.
                    val bean = mDataList[ if (mDataList.size < max) pos - 1 else pos]
                    delete.show(editable)
                    bean.path?.let {
                        // Paths are URL-decoded before the type checks and loading, and private
                        // server paths load through glidePrivate instead of glide.
                        val decodePath = URLDecoder.decode(it, "utf-8")
                        when {
                            FileUtil().isImage(decodePath) -> {
                                play.visibility = View.GONE
                                if (decodePath.isPrivateSeverPath()) img.glidePrivate(decodePath)
                                else img.glide(decodePath)
                            }
                            FileUtil().isVideo(decodePath) -> {
                                play.visibility = View.VISIBLE
                                if (decodePath.isPrivateSeverPath()) img.glidePrivate(decodePath)
                                else img.glide(decodePath)
                            }
                            else -> {
                                play.visibility = View.GONE
                                if (decodePath.isPrivateSeverPath()) img.glidePrivate(decodePath)
                                else img.glide(decodePath)
                            }
                        }
                    }
                    // The Uri loads after any path, so a bean holding both ends up showing the Uri
                    // image.
                    bean.uri?.let {
                        img.glide(it)
                    }
                }
            } else {

                val bean = mDataList[pos]
                delete.show(editable)
                bean.path?.let {
                    val decodePath: String = URLDecoder.decode(it, "utf-8")
                    when {
                        // Here the type checks run on the raw path, while loading still uses the
                        // decoded one.
                        FileUtil().isImage(it) -> {
                            play.visibility = View.GONE
                            if (decodePath.isPrivateSeverPath()) img.glidePrivate(decodePath)
                            else img.glide(decodePath)
                        }
                        FileUtil().isVideo(it) -> {
                            play.visibility = View.VISIBLE
                            if (decodePath.isPrivateSeverPath()) img.glidePrivate(decodePath)
                            else img.glide(decodePath)
                        }
                        else -> {
                            play.visibility = View.GONE
                            if (decodePath.isPrivateSeverPath()) img.glidePrivate(decodePath)
                            else img.glide(decodePath)
                        }
                    }
                }
                bean.uri?.let {
                    img.glide(it)
                }
            }
            v.setOnClickListener {
                // The bean is found with the same offset used when binding; the add tile or an
                // empty list yields null.
                mListener?.invoke(getItemViewType(pos), if (mDataList.isNotEmpty() && getItemViewType(pos) != 1) mDataList[if (editable && mDataList.size < max) pos - 1 else pos] else null)
            }
            delete.setOnClickListener {
                // Deletion acts only in editable mode and turns the row back into a list index
                // using the add-tile offset.
                if (editable) deleteData(if (mDataList.size < max) pos - 1 else pos)
            }
        }
    }
}
