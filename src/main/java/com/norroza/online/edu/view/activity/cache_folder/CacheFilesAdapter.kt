/*
 * Shows a list of files as RecyclerView rows, each with a name, a size, a type icon, an optional
 * checkbox and a swipe menu holding a delete button. onBindViewHolder passes each file and the
 * current listener to ViewHolder.setData, which also reads the adapter's canDelete and isShowCheck
 * state. Row taps go back through ItemClickListener with a type code: -1 for delete, 1 for a
 * checkbox toggle, 0 for a plain tap.
 */
package com.norroza.online.edu.view.activity.cache_folder

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.R
import com.norroza.online.edu.utils.FileUtil
import com.norroza.online.edu.widget.SwipeMenuLayout
import java.io.File
import unnamed.TextStyleUtils
import unnamed.glide

class CacheFilesAdapter(private var mDataList: ArrayList<File>?, private var canDelete: Boolean) :
        RecyclerView.Adapter<CacheFilesAdapter.ViewHolder>() {

    private var isShow = 0
    var mListener: ItemClickListener? = null
    /**
     * A null list counts as zero rows.
     */
    override fun getItemCount(): Int = mDataList?.size ?: 0
    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val tvName: TextView = view.findViewById(R.id.tvName)
        private val ivIcon: ImageView = view.findViewById(R.id.ivIcon)
        val ckItem: CheckBox = view.findViewById(R.id.ckItem)
        private val tvDelete: TextView = view.findViewById(R.id.tv_delete)
        private val rlItem: RelativeLayout = view.findViewById(R.id.rlItem)
        private val swp: SwipeMenuLayout = view.findViewById(R.id.swpLayout)
        @SuppressLint("SetTextI18n")
        fun setData(file: File?, listener: ItemClickListener?) {
            file?.let { it ->
                swp.setSwipeEnable(enable)
                // Sizes below 1024 bytes show in B, sizes from 1024 to 1048576 inclusive in K, and
                // larger ones in M.
                val unit =
                        if (file.length() < 1024L) "B" else if (1024L <= file.length() && file.length() <= 1048576L) "K" else "M"
                // For example, 1536 bytes gives 1536 / 1024 = 1.5, which goes to the formatter and
                // is shown with unit K, while 500 bytes is shown as "500 B".
                val formatSize =
                        if (file.length() < 1024L) file.length().toString() else if (1024L <= file.length() && file.length() <= 1048576L) TextStyleUtils.formatFloatTwoDecimals((file.length() / 1024f)) else (TextStyleUtils.formatFloatTwoDecimals((file.length() / 1024f / 1024f)))
                // Directories show only their name, and files show their size on a second line.
                tvName.text = if (file.isDirectory) file.name else (file.name + "\n" + formatSize + " $unit")
                // An image file loads its own path as the thumbnail, and other files get a fixed
                // icon for their type.
                if (file.isDirectory) ivIcon.glide(R.drawable.icon_disk_floder)
                else if (FileUtil().isImage(file.name)) ivIcon.glide(file.absolutePath)
                else if (FileUtil().isVideo(file.name)) ivIcon.glide(R.drawable.icon_disk_video)
                else if (FileUtil().isAudio(file.name)) ivIcon.glide(R.drawable.icon_disk_audio)
                else ivIcon.glide(R.drawable.icon_other_file_type)
                ckItem.visibility = isShowCheck
                // When canDelete is false, only files whose names start with "mmkt" can still be
                // swiped open to delete.
                swp.setSwipeEnable(canDelete||(!canDelete&&file.name.startsWith("mmkt")))
                tvDelete.setOnClickListener {
                    listener?.onItemClicked(file, -1)
                }
                rlItem.setOnClickListener {
                    // The checkbox being visible means selection mode, so a tap toggles the box
                    // instead of opening the file.
                    if (ckItem.visibility == View.VISIBLE) {
                        ckItem.isChecked = !ckItem.isChecked
                        listener?.onItemClicked(file, 1)
                    } else listener?.onItemClicked(file, 0)
                }
            }
        }
    }

    interface ItemClickListener {
        fun onItemClicked(data: File?, type: Int)
    }

    private var enable = true

    override fun onBindViewHolder(holder: ViewHolder, position: Int) =
            holder.setData(mDataList?.get(position), mListener)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder = ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_cache_files, parent, false))

    /**
     * The stored flag is only read by setData when a row is bound.
     */
    fun setSwipEnable(enable: Boolean) {
        this.enable = enable
    }

    private var isShowCheck = View.GONE
    /**
     * Takes a View visibility constant, and notifyDataSetChanged rebinds every row so the change
     * shows at once.
     */
    fun setShowCheck(showCheck: Int) {
        this.isShowCheck = showCheck
        notifyDataSetChanged()
    }
}
