/*
 * Shows a list of PointSource groups, each row with an icon and label chosen from its type code, a
 * checkbox that can be shown or hidden, and a nested RecyclerView of its resources built through
 * PointSourceAdapter. Selection lives in the isSelected flags of the data objects themselves:
 * ticking a group copies its state to every child and rebuilds the nested list. getChecked and
 * getExtendChecked later walk those flags to gather the chosen resources. Events from the nested
 * lists are forwarded to this adapter's listener, so one listener set here receives clicks and
 * checks from both levels.
 */
package com.norroza.online.edu.common.adapter.source_disk

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.source_disk.BookChapterResource
import com.norroza.online.edu.api.bean.response.source_disk.PointSource
import unnamed.BitmapUtils

/**
 * 教材素材(节点)列表适配器
 */
class PointTreeAdapter(private var mDataList: ArrayList<PointSource>
                       , private val context: Context?)
    : RecyclerView.Adapter<PointTreeAdapter.ViewHolder>() {

    /**
     * Passed to each group's checkbox when the row is bound, but the nested-list forwarders read
     * this field only when an event fires, so setting it later still reaches child events.
     */
    private var mListener: PointItemListener? = null
    /**
     * Controls checkbox visibility on group rows and in every nested adapter, because setChild
     * passes it on whenever it builds a child list.
     */
    private var isChecked: Boolean = false
    private var itemRes = R.layout.item_disk_main_line

    override fun getItemCount(): Int {
        return mDataList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_source_dir_1, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.setData(mDataList[position], mListener, context)
    }

    fun setOnItemClickListener(mListener: PointItemListener?) {
        this.mListener = mListener
    }

    fun setLayoutRes(resId: Int) {
        itemRes = resId
        notifyDataSetChanged()
    }

    interface PointItemListener {
        fun onItemClicked(type: Int, data: BookChapterResource)
        fun onItemChecked(data: BookChapterResource)
    }

    /**
     * 获取选中的章节资源
     */
    fun getChecked(): ArrayList<BookChapterResource> {
        // A selected group contributes its whole chapter list; an unselected group contributes
        // only children whose own flag is set. Example: group unselected with children [a
        // selected, b not] adds just a. Groups with a null chapter list add nothing.
        val list = ArrayList<BookChapterResource>()
        mDataList.forEach {
            val lst = it.bookChapterResourceList
            if (lst != null) {
                if (it.isSelected) {
                    list.addAll(lst)
                } else {
                    list.addAll(getCheck(lst))
                }
            }
        }
        return list
    }

    /**
     * 获取选中的拓展资源
     */
    fun getExtendChecked(): ArrayList<BookChapterResource> {
        // Applies the same group-or-child rule as getChecked to bookExtendResourceList.
        val list = ArrayList<BookChapterResource>()
        mDataList.forEach {
            if (it.isSelected) {
                list.addAll(it.bookExtendResourceList)
            } else {
                list.addAll(getCheck(it.bookExtendResourceList))
            }
        }
        return list
    }

    /**
     * Keeps input order; an empty list gives an empty result.
     */
    private fun getCheck(lst: ArrayList<BookChapterResource>): ArrayList<BookChapterResource> {
        val list = ArrayList<BookChapterResource>()
        lst.forEach {
            if (it.isSelected) {
                list.add(it)
            }
        }
        return list
    }

    /**
     * 是否显示选择框
     */
    fun setChecked(isChecked: Boolean) {
        // Rebinding all rows rebuilds each nested adapter, so the new visibility reaches child
        // rows too.
        this.isChecked = isChecked
        notifyDataSetChanged()
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val tvText = view.findViewById<TextView>(R.id.tv_text)
        val list: RecyclerView = view.findViewById(R.id.list)
        private val ck = view.findViewById<CheckBox>(R.id.ck)
        fun setData(data: PointSource, listener: PointItemListener?, context: Context?) {
            //状态
            ck.setOnCheckedChangeListener(null)
            // The old listener is cleared first so that restoring a recycled view's state does not
            // fire the previous row's listener and write into that row's data.
            ck.isChecked = data.isSelected
            // Defaults to the video icon: type 7 and type 14 keep it, every other listed type
            // replaces it, and any unlisted type gets the material icon. Types 5 and 15 share the
            // homework icon and label.
            var res = R.drawable.icon_source_video
            val name: String? = when (data.type) {
                7 -> context?.getString(R.string.video)
                9 -> {
                    res = R.drawable.icon_source_audio
                    context?.getString(R.string.audio)
                }
                6 -> {
                    res = R.drawable.icon_source_pic
                    context?.getString(R.string.picture)
                }
                5, 15 -> {
                    res = R.drawable.icon_source_work
                    context?.getString(R.string.作业)
                }
                3 -> {
                    res = R.drawable.icon_source_doc
                    context?.getString(R.string.教案)
                }
                13 -> {
                    res = R.drawable.icon_source_file
                    context?.getString(R.string.教学课件)
                }
                11 -> {
                    res = R.drawable.icon_source_doc
                    context?.getString(R.string.workPageT)
                }
                1 -> {
                    res = R.drawable.icon_source_lesson
                    context?.getString(R.string.courseStandard)
                }
                10 -> {
                    res = R.drawable.icon_source_lesson
                    context?.getString(R.string.teachDesign)
                }
                4 -> {
                    res = R.drawable.icon_source_test
                    context?.getString(R.string.questions)
                }
                12 -> {
                    res = R.drawable.icon_source_doc
                    context?.getString(R.string.workPageStu)
                }
                2 -> {
                    res = R.drawable.icon_source_file
                    context?.getString(R.string.courseFile)
                }
                8 -> {
                    res = R.drawable.icon_source_other
                    context?.getString(R.string.otherSource)
                }
                14 ->
                    context?.getString(R.string.miniVideo)
                else -> {
                    res = R.drawable.icon_source_material
                    context?.getString(R.string.materialStash)
                }
            }
            // Binding requires a non-null context; a null one throws here before the label is set.
            tvText.setCompoundDrawables(BitmapUtils().getDrawableWithBounds(context!!, res), null, null, null)
            tvText.text = name

            // Ticking a group sets its own flag and every flag in both child lists to the same
            // value, then rebuilds the nested list so the children show it. The listener receives
            // a fresh empty BookChapterResource rather than a specific item.
            ck.setOnCheckedChangeListener { _, b ->
                //设置同级目录状态
                data.isSelected = b
                //设置子集状态
                if (!data.bookChapterResourceList.isNullOrEmpty()) {
                    checkAll(b, data.bookChapterResourceList)
                }
                if (!data.bookExtendResourceList.isNullOrEmpty()) {
                    checkAll(b, data.bookExtendResourceList)
                }
                //刷新
                setChild(list, data, context)
                listener?.onItemChecked(BookChapterResource())
            }
            ck.visibility = if (isChecked) View.VISIBLE else View.GONE

            //子列表
            setChild(list,data, context)
        }
    }

    /**
     * A null list is ignored.
     */
    internal fun checkAll(checked: Boolean, lst: ArrayList<BookChapterResource>?) {
        lst?.forEach { it.isSelected = checked }
    }

    internal fun setChild(rv: RecyclerView, data: PointSource, context: Context?) {
        // With neither child list holding items, the nested list is hidden and left unchanged.
        if (data.bookChapterResourceList.isNullOrEmpty() && data.bookExtendResourceList.isNullOrEmpty()) {
            rv.visibility = View.GONE
            return
        }
        rv.visibility = View.VISIBLE
        // The chapter list wins; extend resources are shown only when the chapter list is null or
        // empty. Example: chapter list empty and extend list with 2 items shows those 2.
        val lst = if (data.bookChapterResourceList.isNullOrEmpty()) data.bookExtendResourceList
                    else data.bookChapterResourceList!!
        //选中状态
        val adt = PointSourceAdapter(lst, context)
        adt.setChecked(isChecked)
        rv.adapter = adt
        adt.setOnItemClickListener(object : PointSourceAdapter.OnItemActionListener{
            override fun onItemClicked(type: Int, data: BookChapterResource) {
                mListener?.onItemClicked(type, data)
            }

            override fun onItemChecked(data: BookChapterResource) {
                mListener?.onItemChecked(data)
            }
        })
    }
}
