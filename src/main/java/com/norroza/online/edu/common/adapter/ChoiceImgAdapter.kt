/*
 * Shows PicBean images in a RecyclerView that the user can select up to a limit, numbering the
 * selected ones in list order. Selection is kept on each item's isSelect flag, while selectSize
 * counts selections so that a tap is refused once the count reaches max (6 unless setMax changes
 * it). Each accepted tap flips the flag, adjusts the count, reports the new count and the item to
 * the listener, and rebinds the whole list so every badge number is recomputed. setSelect restores
 * a selection from paths, and getSelect and getSelectSize read the flags back.
 */
package com.norroza.online.edu.common.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.PicBean
import unnamed.ImageLoader2
import unnamed.ToastUtils

/**
 * description ：选择照片的适配器
 */

class ChoiceImgAdapter(private var mDataList: ArrayList<PicBean>, private var context: Context) : RecyclerView.Adapter<ChoiceImgAdapter.ViewHolder>() {
    private var mListener: OnImageItemClickListener? = null
    /**
     * Each selected row takes its badge number from the count of selected items up to and including
     * it in the list, so the numbers run 1, 2, 3… in list order.
     */
    var selectIndex = 0
    /**
     * The number of selected items. It is updated by the click handler and by setSelect rather
     * than recounted from the flags, so it has to stay in step with them.
     */
    var selectSize = 0
    private var max = 6
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = mDataList[position]
        holder.setData(data, mListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_choice_img, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return mDataList.size
    }

    fun setMax(max: Int) {
        // Lowering max below the current count deselects nothing; it only blocks further
        // selections.
        this.max = max
        notifyDataSetChanged()
    }

    inner class ViewHolder internal constructor(private val v: View) : RecyclerView.ViewHolder(v) {
        private val img: ImageView = v.findViewById(R.id.img)
        private val play: ImageView = v.findViewById(R.id.play)
        private val tvNum: TextView = v.findViewById(R.id.tvNum)

        /**
         * 设置数据
         *
         * @param data 数据对象
         * @param listener 监听器
         */
        fun setData(data: PicBean, listener: OnImageItemClickListener?) {
            play.visibility = View.GONE
            ImageLoader2.loadUriImage(context, data.uri, img)
            if (data.isSelect) {
                // Counts the selected items before this one, found by identity. For example, with
                // items 0 and 2 selected, item 2 gets 1 + 1 = 2.
                selectIndex = mDataList.takeWhile { it !== data }.count { it.isSelect } + 1
                tvNum.text = "$selectIndex"
            } else {
                tvNum.text = ""
            }
            tvNum.isSelected = data.isSelect
            // The listener may be null; the toggle and rebind still happen without it.
            v.setOnClickListener {
                if (data.isSelect) {
                    data.isSelect = !data.isSelect
                    selectSize--
                    selectIndex = 0
                    listener?.onItemClicked(selectSize, data)
                    notifyDataSetChanged()
                } else {
                    //未选中
                    if (selectSize < max) {
                        selectSize++
                        selectIndex = 0
                        data.isSelect = !data.isSelect
                        listener?.onItemClicked(selectSize, data)
                        notifyDataSetChanged()
                    } else {
                        ToastUtils.showFormattedToast("最多选择$max" + "个文件")
                    }
                }
            }
        }
    }

    // 设置Item的监听事件的接口
    interface OnImageItemClickListener {
        fun onItemClicked(length: Int, data: PicBean)
    }

    fun setOnItemClickListener(l: OnImageItemClickListener?) {
        mListener = l
    }

    /**
     * 清理
     */
    fun clear() {
        mDataList.clear()
    }

    /**
     * 添加数据
     */
    fun addData(dataList: ArrayList<PicBean>) {
        mDataList.addAll(dataList)
        notifyDataSetChanged()
    }

    /**
     * 按路径设置选中项
     */
    fun setSelect(dataList: ArrayList<String>) {
        if (dataList.size > 0) {
            // A leading path containing "pic_add" is dropped before counting, and this removes it
            // from the caller's list as well.
            if (dataList[0].contains("pic_add")) dataList.removeAt(0)
        }
        // The count comes from the number of paths, not from how many items matched. Items not
        // named in the paths keep whatever flag they already had.
        selectSize = dataList.size
        mDataList.forEach {
            dataList.forEach { path ->
                if (path == it.path) {
                    it.isSelect = true
                }
            }
        }
        notifyDataSetChanged()
    }

    /**
     * 已选中列表
     */
    fun getSelect(): ArrayList<PicBean> {
        val list = ArrayList<PicBean>()
        mDataList.forEach {
            if (it.isSelect) list.add(it)
        }
        return list
    }

    /**
     * 获取所选的项目的总大小
     */
    fun getSelectSize(): String {
        var f = 0f
        mDataList.forEach {
            if (it.isSelect) {
                f = f + it.size.toFloat()
            }
        }
        // Sums the sizes of selected items and divides by 1024 twice, formatted to one decimal.
        // For example, a total of 3145728 gives "3.0". String.format uses the default locale, so
        // the decimal separator may be a comma.
        return String.format("%.1f", (f / 1024 / 1024))
    }
}
