/*
 * Shows PrivateSource records as cards with name, education level, subject category and a colored
 * listing-status line, and reports button taps through OnItemClickListener. onBindViewHolder
 * passes each record, the listener held at that moment and the context to ViewHolder.setData,
 * which fills the views and wires the clicks. A listener set later reaches a row only when that
 * row is bound again. The list is the caller's ArrayList, changed in place by addData and clear.
 */
package com.norroza.online.edu.common.adapter.source_disk

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.source_disk.PrivateSource

import unnamed.AppConfig
import unnamed.DateUtils
import unnamed.TextStyleUtils

class MySourceAdapter(
    private var mDataList: ArrayList<PrivateSource>,
    private val context: Context?
) : RecyclerView.Adapter<MySourceAdapter.ViewHolder>() {

    private var itemRes = R.layout.item_disk_main_line
    private var mListener: OnItemClickListener? = null
    private var isChecked = false

    override fun getItemCount(): Int {
        return mDataList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = mDataList[position]
        holder.setData(data, mListener, context)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView =
            LayoutInflater.from(parent.context).inflate(R.layout.item_my_source, parent, false)
        return ViewHolder(itemView)
    }

    fun setOnItemClickListener(mListener: OnItemClickListener?) {
        this.mListener = mListener
    }

    fun setLayoutRes(resId: Int) {
        itemRes = resId
        notifyDataSetChanged()
    }

    /**
     * Empties the shared list without notifying RecyclerView; the notifyDataSetChanged in a later
     * addData call redraws the rows.
     */
    fun clear() {
        mDataList.clear()
    }

    fun setChecked(isChecked: Boolean) {
        this.isChecked = isChecked
        notifyDataSetChanged()
    }

    /**
     * Appends after the existing items and redraws every row.
     */
    fun addData(dataList: ArrayList<PrivateSource>) {
        mDataList.addAll(dataList)
        notifyDataSetChanged()

    }

    /**
     * Looks up the eight views once per inflated row; setData rewrites them on each bind because
     * rows are recycled.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val tvD1: TextView = itemView.findViewById(R.id.tvD1)
        private val tvTxt1: TextView = itemView.findViewById(R.id.tvTxt1)
        private val tvTxt2: TextView = itemView.findViewById(R.id.tvTxt2)
        private val tvTxt3: TextView = itemView.findViewById(R.id.tvTxt3)
        private val tvTxt4: TextView = itemView.findViewById(R.id.tvTxt4)
        private val btnSee: TextView = itemView.findViewById(R.id.btnSee)
        private val btnUp: TextView = itemView.findViewById(R.id.btnUp)
        private val btnDel: TextView = itemView.findViewById(R.id.btnDel)


        @SuppressLint("SetTextI18n")
        fun setData(data: PrivateSource, listener: OnItemClickListener?, context: Context?) {
            tvD1.text = data.name
            tvTxt1.text = "学历层次：${data.educationalLevelStr} "
            tvTxt2.text = "学科类别：${data.subjectCategoryStr}  "
            // Hidden first so a recycled row that last held a rejected item drops its rejection
            // text; only status 4 shows it again.
            tvTxt3.visibility = View.GONE
            val color: String
            // Maps shelfStatus to a label and color: 1 not listed (red), 2 under review (green), 3
            // listed (green), 4 rejected (red), 5 delisted (default). Any other value, 0 included,
            // reads as rejected in red. For example, status 2 gives "状态：上架审核中  " in colorGreen.
            val shelfStatus = "状态：" + when (data.shelfStatus) {
                1 -> {
                    color = AppConfig.colorRed
                    "未上架"
                }

                2 -> {
                    color = AppConfig.colorGreen
                    "上架审核中"
                }

                3 -> {
                    color = AppConfig.colorGreen
                    "已上架"
                }

                4 -> {
                    color = AppConfig.colorRed
                    "上架未通过"
                }

                5 -> {
                    color = AppConfig.colorDefault
                    "下架"
                }

                else -> {
                    color = AppConfig.colorRed
                    "上架未通过"
                }
            } + "  "
            // Yields the same label without prefix or padding, so colorText gets both the full
            // line and the bare word. Status 4 also fills tvTxt3 with the rejection time and
            // reason. Its labels must stay matched with the when above.
            val pass =
                when (data.shelfStatus) {
                    1 -> {
                        "未上架"
                    }

                    2 -> {
                        "上架审核中"
                    }

                    3 -> {
                        "已上架"
                    }

                    4 -> {
                        tvTxt3.visibility = View.VISIBLE
                        tvTxt3.text =
                            "驳回时间：${DateUtils.formatMinute(data.rejectTime)}\n驳回原因：${data.rejectReason}\n"
                        "上架未通过"
                    }

                    5 -> {
                        "下架"
                    }

                    else -> {
                        "上架未通过"
                    }
                }

            tvTxt4.text = TextStyleUtils.colorText(shelfStatus, pass, color)
            // The up button is hidden while under review (2) or listed (3) and shown for every
            // other status.
            btnUp.visibility =
                if (data.shelfStatus == 2
                    || data.shelfStatus == 3
                )
                    View.GONE else View.VISIBLE
            // Delete shows only for 0, 1 or 4; status 5, for example, shows the up button but no
            // delete.
            btnDel.visibility =
                if (data.shelfStatus == 4
                    || data.shelfStatus == 1
                    || data.shelfStatus == 0
                )
                    View.VISIBLE else View.GONE

            // Action codes sent to the listener: 0 opens the item, from this button or a tap on
            // the row; 1 is the up button; -1 is delete.
            btnSee.setOnClickListener {
                listener?.onItemClicked(0, data)
            }


            btnUp.setOnClickListener {
                listener?.onItemClicked(1, data)
            }

            btnDel.setOnClickListener {
                listener?.onItemClicked(-1, data)
            }
            itemView.setOnClickListener {
                listener?.onItemClicked(0, data)
            }
        }

    }

    interface OnItemClickListener {
        fun onItemClicked(type: Int, data: PrivateSource)
    }
}
