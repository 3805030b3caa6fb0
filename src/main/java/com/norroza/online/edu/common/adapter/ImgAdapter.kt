/*
 * Shows a list of media path strings as thumbnails, using a swappable row layout and a delete
 * button whose visibility the adapter controls. Each bound string is either an add-picture
 * placeholder or a path that is URL-decoded, classed as image, video or other by FileUtil, and
 * loaded through glide or glidePrivate depending on isPrivateSeverPath. A row click reports the
 * original string, and a delete click reports "del" instead, both with the row's position.
 * setEditable, setItemLayoutId and addData redraw all rows, while clear only empties the caller's
 * list, which getDataList returns by reference.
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
import java.net.URLDecoder
import unnamed.isPrivateSeverPath
import unnamed.glide
import unnamed.glidePrivate

class ImgAdapter(
    private var mDataList: ArrayList<String>,
    private var context: Context
) : RecyclerView.Adapter<ImgAdapter.ViewHolder>() {
    private var mListener: OnItemClickListener? = null
    /**
     * Layout resource inflated for each row; any replacement must still contain img, play and
     * delete, since the ViewHolder looks up and uses all three.
     */
    private var itemRes = R.layout.item_img
    /**
     * Holds a View visibility constant such as View.VISIBLE or View.GONE, applied on bind to the
     * delete button of every non-placeholder row.
     */
    private var editable = View.VISIBLE
    override fun getItemCount(): Int {
        return mDataList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = mDataList[position]
        holder.setData(data, mListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(itemRes, parent, false)
        return ViewHolder(view)
    }

    fun setOnItemClickListener(mListener: OnItemClickListener?) {
        this.mListener = mListener
    }

    fun setEditable(editable: Int) {
        this.editable = editable
        notifyDataSetChanged()
    }

    fun getDataList(): ArrayList<String> {
        return mDataList
    }

    /**
     * Declared inner so setData can read the adapter's editable field.
     */
    inner class ViewHolder(private val rootView: View) : RecyclerView.ViewHolder(rootView) {
        private val img = rootView.findViewById<ImageView>(R.id.img)
        private val play = rootView.findViewById<ImageView>(R.id.play)
        private val delete = rootView.findViewById<ImageView>(R.id.delete)

        fun setData(data: String, listener: OnItemClickListener?) {
            // the "add picture" placeholder entry
            if (data.contains("drawable/pic_add")) {
                img.setImageResource(R.mipmap.pic_add)
                play.visibility = View.GONE
                delete.visibility = View.GONE
            } else {
                delete.visibility = editable
                // Decodes percent escapes, so "my%20photo.jpg" becomes "my photo.jpg"; if decode
                // throws on a malformed escape, the raw string is used instead.
                val realPath = try {
                    URLDecoder.decode(data, "utf-8")
                } catch (e: Exception) {
                    data

                }
                if (FileUtil().isImage(realPath)) {
                    play.visibility = View.GONE
                    if (realPath.isPrivateSeverPath()) {
                        img.glidePrivate(realPath)
                    } else {
                        img.glide(realPath)
                    }
                } else {
                    // Only a video path shows the play overlay; paths that are neither image nor
                    // video load the same way with the overlay hidden.
                    if (FileUtil().isVideo(realPath)) {
                        play.visibility = View.VISIBLE
                        if (realPath.isPrivateSeverPath()) {
                            img.glidePrivate(realPath)
                        } else {
                            img.glide(realPath)
                        }
                    } else {
                        play.visibility = View.GONE
                        if (realPath.isPrivateSeverPath()) {
                            img.glidePrivate(realPath)
                        } else {
                            img.glide(realPath)
                        }
                    }
                }
            }

            rootView.setOnClickListener {
                val position = adapterPosition
                if (position != RecyclerView.NO_POSITION) {
                    listener?.onItemClicked(position, data)
                }
            }

            // "del" tells the listener that the delete button was clicked
            delete.setOnClickListener {
                val position = adapterPosition
                if (position != RecyclerView.NO_POSITION) {
                    listener?.onItemClicked(position, "del")
                }
            }

        }

    }

    fun interface OnItemClickListener {
        fun onItemClicked(pos: Int, data: String)
    }

    fun clear() {
        mDataList.clear()
    }

    fun setItemLayoutId(itemRes: Int) {
        this.itemRes = itemRes
        notifyDataSetChanged()
    }

    fun addData(dataList: ArrayList<String>) {
        mDataList.addAll(dataList)
        this.notifyDataSetChanged()
    }
}
