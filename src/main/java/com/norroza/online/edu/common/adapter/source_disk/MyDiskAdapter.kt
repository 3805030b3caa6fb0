/*
 * Renders a list of network-disk entries (DiskFiles) in a RecyclerView, with one layout resource
 * shared by all rows that also serves as the view type. Each ViewHolder is an inner class, so it
 * reads two adapter-wide flags on every bind: the selection-mode flag (isChecked) and the
 * visibility applied to the bind label (bind). Each setter changes one of these values and then
 * rebinds every row. In selection mode a row tap reports onItemChecked with the row position;
 * otherwise taps report onItemClicked. getCheckedList then collects the ids of the selected
 * entries.
 */
package com.norroza.online.edu.common.adapter.source_disk

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.source_disk.DiskFiles
import unnamed.AppConfig
import unnamed.DateUtils
import unnamed.TextStyleUtils
import unnamed.txtRes

/**
 * 网盘文件列表
 */
class MyDiskAdapter(private var mDataList: ArrayList<DiskFiles>) : RecyclerView.Adapter<MyDiskAdapter.ViewHolder>() {

    private var mListener: OnItemActionListener? = null

    /**
     * Layout inflated for every row; because getItemViewType returns it, changing it makes
     * RecyclerView inflate fresh holders instead of reusing ones built from the old layout.
     */
    private var itemRes: Int = R.layout.item_disk_main_line

    override fun getItemCount(): Int = mDataList.size

    override fun getItemViewType(position: Int): Int = itemRes

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.setData(mDataList[position], mListener)
    }

    /**
     * viewType is always the layout resource id from getItemViewType, so it is inflated directly.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(viewType, parent, false)
        return ViewHolder(view)
    }

    /**
     * Declared inner so setData can read the adapter's isChecked and bind fields.
     */
    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val tvName: TextView = view.findViewById(R.id.tv_name)
        private val ivIcon: ImageView = view.findViewById(R.id.ivIcon)

        private val tvTime: TextView = view.findViewById(R.id.tv_time)

        // 关联 未关联
        private val tvBind: TextView = view.findViewById(R.id.tvBind)

        private val ivMore: ImageView = view.findViewById(R.id.ivMore)
        private val ckAll: CheckBox = view.findViewById(R.id.ck_all)
        @SuppressLint("SetTextI18n")
        fun setData(data: DiskFiles, listener: OnItemActionListener?) {
            val context = tvTime.context
            // Selection mode swaps the more icon for the checkbox; shared-directory rows undo this
            // further down.
            ckAll.visibility = if (isChecked) View.VISIBLE else View.GONE
            ivMore.visibility = if (isChecked) View.GONE else View.VISIBLE
            ckAll.isChecked = data.isSelected
            // Selected state is set whenever bindStatus is anything other than 1.
            tvBind.isSelected = data.bindStatus != 1
            // bind holds a View visibility constant supplied through setBindStatus and applies to
            // every row alike.
            tvBind.visibility = bind
            // 文件大小
            var suffix = if (data.fileLength < 1024) "B" else if (1024 <= data.fileLength && 1048576 >= data.fileLength) "K" else "M"
            var fileLen = if (data.fileLength < 1024) "${data.fileLength}" else
                if (1024 <= data.fileLength && 1048576 >= data.fileLength) TextStyleUtils.formatFloatTwoDecimals(data.fileLength.toFloat() / 1024) else
                    TextStyleUtils.formatFloatTwoDecimals(data.fileLength.toFloat() / 1024 / 1024)

            // 名称样式
            var cs = if (data.sharedStatus == 1) {
                // 共享
                val text =
                    TextStyleUtils.highlightText(
                        "${data.fileName}  " + context.getString(R.string.共享) + " ",
                        " " + context.getString(R.string.共享) + " ", AppConfig.colorGreen, 0.8f
                    )
                TextStyleUtils.backgroundSpan(
                    text,
                    " " + context.getString(R.string.共享) + " ",
                    "#EAFFFA"
                )
            } else {
                // Unshared names are coloured in full, so the target text is the whole name.
                TextStyleUtils.colorText(
                    data.fileName,
                    data.fileName,
                    AppConfig.colorTextSecondary
                )
            }

            // The flag is false only for fileType -1 and -3, which are then drawn as a shared
            // directory below. Folders (0) put the styled name in tvTime. Every other type shows
            // the name, then the time and size, then the bind label.
            val flag = when (data.fileType) {
                -1 -> {
                    false
                }
                -3 -> {
                    false
                }
                0 -> {
                    ivIcon.setImageResource(R.drawable.icon_disk_floder)
                    tvName.text = ""
                    tvTime.text = cs
                    tvBind.text = ""
                    true
                }
                1 -> {
                    tvName.text = cs
                    // The line reads as the formatted update time, two spaces, the size value, a
                    // space and the unit.
                    tvTime.text = "${DateUtils.formatDateTime(data.updateTime)}  $fileLen $suffix"
                    tvBind.txtRes(if (data.bindStatus != 1) R.string.未关联 else R.string.已关联)
                    ivIcon.setImageResource(R.drawable.icon_disk_word)
                    true
                }
                2 -> {
                    tvName.text = cs
                    tvTime.text = "${DateUtils.formatDateTime(data.updateTime)}  $fileLen $suffix"
                    tvBind.txtRes(if (data.bindStatus != 1) R.string.未关联 else R.string.已关联)
                    ivIcon.setImageResource(R.drawable.icon_disk_excel)
                    true
                }
                3 -> {
                    tvName.text = cs
                    tvTime.text = "${DateUtils.formatDateTime(data.updateTime)}  $fileLen $suffix"
                    tvBind.txtRes(if (data.bindStatus != 1) R.string.未关联 else R.string.已关联)
                    ivIcon.setImageResource(R.drawable.icon_disk_ppt)
                    true
                }
                4 -> {
                    tvName.text = cs
                    tvTime.text = "${DateUtils.formatDateTime(data.updateTime)}  $fileLen $suffix"
                    tvBind.txtRes(if (data.bindStatus != 1) R.string.未关联 else R.string.已关联)
                    ivIcon.setImageResource(R.drawable.icon_disk_pdf)
                    true
                }
                5 -> {
                    // video
                    tvName.text = cs
                    tvTime.text = "${DateUtils.formatDateTime(data.updateTime)}  $fileLen $suffix"
                    tvBind.txtRes(if (data.bindStatus != 1) R.string.未关联 else R.string.已关联)
                    ivIcon.setImageResource(R.drawable.icon_disk_video)
                    true
                }
                6 -> {
                    // image
                    tvName.text = cs
                    tvTime.text = "${DateUtils.formatDateTime(data.updateTime)}  $fileLen $suffix"
                    tvBind.txtRes(if (data.bindStatus != 1) R.string.未关联 else R.string.已关联)
                    ivIcon.setImageResource(R.drawable.icon_disk_pic)
                    true
                }
                else -> {
                    // Any fileType not listed above gets the generic file icon.
                    tvName.text = cs
                    tvTime.text = "${DateUtils.formatDateTime(data.updateTime)}  $fileLen $suffix"
                    tvBind.txtRes(if (data.bindStatus != 1) R.string.未关联 else R.string.已关联)
                    ivIcon.setImageResource(R.drawable.icon_other_file_type)
                    true
                }
            }

            // Runs after the visibility set at the top, so shared-directory rows never show the
            // checkbox or the more icon, even in selection mode. Their row tap still reaches
            // onItemChecked in that mode.
            if (!flag) {
                // 共享目录
                ckAll.visibility = View.GONE
                ivMore.visibility = View.GONE

                ivIcon.setImageResource(R.drawable.icon_disk_share_dir)
                tvName.text = ""
                tvTime.text = cs
                tvBind.text = ""
            }

            // Listeners are set again on each bind so they capture the current row's data. Taps on
            // the more icon are ignored in selection mode.
            ivMore.setOnClickListener {
                if (!isChecked)
                    listener?.onItemClicked(1, data)
            }
            itemView.setOnClickListener {
                if (isChecked)
                    listener?.onItemChecked(adapterPosition, data)
                else
                    listener?.onItemClicked(0, data)
            }
        }
    }

    fun setOnItemClickListener(mListener: OnItemActionListener?) {
        this.mListener = mListener
    }

    /**
     * Because the layout id is the view type, the full rebind recreates every holder from the new
     * layout.
     */
    fun setLayoutRes(resId: Int) {
        this.itemRes = resId
        notifyDataSetChanged()
    }

    private var isChecked = false

    /**
     * Switches every row between selection mode and normal mode.
     */
    fun setChecked(isChecked: Boolean) {
        this.isChecked = isChecked
        notifyDataSetChanged()
    }

    private var bind = View.VISIBLE

    /**
     * The value is assigned straight to a View's visibility, so it must be View.VISIBLE,
     * View.INVISIBLE or View.GONE.
     */
    fun setBindStatus(bind: Int) {
        this.bind = bind
        notifyDataSetChanged()
    }

    /**
     * Returns ids in list order and skips selected entries whose id is not positive. It returns an
     * empty list when nothing qualifies.
     */
    fun getCheckedList(): ArrayList<Int> {
        val list = ArrayList<Int>()
        mDataList.forEach {
            if (it.isSelected && it.id > 0) {
                list.add(it.id)
            }
        }
        return list
    }

    /**
     * The type in onItemClicked is 0 for a row tap and 1 for a tap on the more icon.
     */
    interface OnItemActionListener {
        fun onItemClicked(type: Int, data: DiskFiles)
        fun onItemChecked(pos: Int, data: DiskFiles)
    }
}
