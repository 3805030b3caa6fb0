/*
 * Shows a tree of SourceTree nodes as nested RecyclerViews. When a node is open, its row fills one
 * inner list with a PointTreeAdapter for its chapterResourceList and another with a child
 * ChapterTreeAdapter for its subList. Selection and open state live on the data objects, not the
 * views. Checking a node pushes its state down to every descendant through checkAll, and
 * getChecked later walks the same tree to collect the selected resources. Each child adapter
 * receives the checkEnable flag and forwards clicks and check events to this adapter's listener,
 * so events from any depth reach the top-level listener.
 */
package com.norroza.online.edu.common.adapter.source_disk

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.source_disk.BookChapterResource
import com.norroza.online.edu.api.bean.response.source_disk.PointSource
import com.norroza.online.edu.api.bean.response.source_disk.SourceTree

/**
 * class: ChapterTreeAdapter.kt
 * description: 章节树适配器
 */
class ChapterTreeAdapter(
    private val mDataList: ArrayList<SourceTree>,
    private var mContext: Context?
) : RecyclerView.Adapter<ChapterTreeAdapter.ViewHolder>() {

    /**
     * Stays null until setOnItemClickListener is called; every callback uses a safe call, so
     * events are dropped while it is null.
     */
    private var mListener: OnChapterActionListener? = null

    /**
     * Shows or hides each row's selection checkbox and is passed on to the nested adapters when
     * they are built during binding.
     */
    private var checkEnable: Boolean = false

    /**
     * Applied to each row's title when the row is bound.
     */
    private var color = Color.parseColor("#333333")

    override fun getItemCount(): Int {
        return mDataList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.setData(mDataList[position], mListener)
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Every row inflates the same layout, which holds both nested lists.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_source_dir_1, parent, false)
        return ViewHolder(view)
    }

    /**
     * @description 设置监听
     */
    fun setOnItemClickListener(mListener: OnChapterActionListener?) {
        this.mListener = mListener
    }

    /**
     * An inner class, so it can read checkEnable, mContext and mListener and call
     * notifyItemChanged.
     */
    inner class ViewHolder constructor(view: View) : RecyclerView.ViewHolder(view) {

        private val tvText: TextView = view.findViewById(R.id.tv_text)

        private val ck: CheckBox = view.findViewById(R.id.ckCenter)

        private val ckLeft: CheckBox = view.findViewById(R.id.ckLeft)


        internal val list: RecyclerView = view.findViewById(R.id.rv2)

        internal val rvSource: RecyclerView = view.findViewById(R.id.rvSource)

        fun setData(data: SourceTree, listener: OnChapterActionListener?) {
            // For an open node, both nested adapters are rebuilt on every bind, so opening a node
            // always creates fresh child adapters from the current data.
            if (data.isOpen) {
                val lis = data.chapterResourceList
                if (!lis.isNullOrEmpty()) {
                    rvSource.visibility = View.VISIBLE
                    setPointSource(lis, rvSource, checkEnable)
                } else {
                    rvSource.visibility = View.GONE
                }
                val lst = data.subList
                if (!lst.isNullOrEmpty()) {
                    list.visibility = View.VISIBLE
                    setChild(lst, list, mContext)
                } else {
                    list.visibility = View.GONE
                }
            } else {
                rvSource.visibility = View.GONE
                list.visibility = View.GONE
            }

            // The left checkbox appears only for nodes that have children, and its checked state
            // mirrors isOpen, so it works as an expand marker.
            val fatherLst = data.subList
            if (!fatherLst.isNullOrEmpty()) {
                ckLeft.visibility = View.VISIBLE
            } else {
                ckLeft.visibility = View.GONE
            }
            ckLeft.isChecked = data.isOpen

            tvText.text = data.name
            tvText.textSize = 13f
            tvText.setTextColor(color)

            // The listener is cleared before isChecked is set, so a recycled holder's old listener
            // cannot fire and write this value into the previous node.
            ck.setOnCheckedChangeListener(null)
            ck.isChecked = data.isSelect
            ck.visibility = if (checkEnable) View.VISIBLE else View.GONE


            // Writes the new state into the node, then into every descendant and every resource
            // two levels down, then rebuilds the open lists so nested rows show it. For example,
            // checking a node with two child chapters marks both chapters and all their resources
            // before the listener is told.
            ck.setOnCheckedChangeListener { _, isChecked ->
                data.isSelect = isChecked
                val subLst = data.subList
                if (!subLst.isNullOrEmpty()) {
                    checkAll(isChecked, subLst)
                }

                val pointSource = data.chapterResourceList
                pointSource?.apply {
                    forEach {
                        it.isSelected = isChecked
                        it.bookChapterResourceList?.apply {
                            forEach {
                                it.isSelected = isChecked
                            }
                        }
                    }
                }
                if (data.isOpen) {
                    val lis = data.chapterResourceList
                    if (!lis.isNullOrEmpty()) {
                        rvSource.visibility = View.VISIBLE
                        setPointSource(lis, rvSource, checkEnable)
                    } else {
                        rvSource.visibility = View.GONE
                    }
                    val lst = data.subList
                    if (!lst.isNullOrEmpty()) {
                        list.visibility = View.VISIBLE
                        setChild(lst, list, mContext)
                    } else {
                        list.visibility = View.GONE
                    }
                } else {
                    rvSource.visibility = View.GONE
                    list.visibility = View.GONE
                }
                // Uses the mListener field rather than the listener parameter; onBindViewHolder
                // passes that same field in.
                mListener?.onChecked(isChecked)
            }


            // Flipping isOpen and rebinding only this row shows or hides its nested lists.
            itemView.setOnClickListener {
                data.isOpen = !data.isOpen
                notifyItemChanged(adapterPosition)
            }
        }
    }


    /**
     * @description 设置资源列表
     */
    private fun setPointSource(
        record: ArrayList<PointSource>,
        rv: RecyclerView,
        check: Boolean
    ) {
        // A new adapter is built on each call, and its clicks and resource checks are passed up to
        // this adapter's listener.
        val adapter = PointTreeAdapter(record, mContext)
        rv.adapter = adapter
        adapter.setChecked(check)
        adapter.setOnItemClickListener(object : PointTreeAdapter.PointItemListener {
            override fun onItemClicked(type: Int, data: BookChapterResource) {
                mListener?.onItemClicked(type, data)
            }

            override fun onItemChecked(data: BookChapterResource) {
                // Reports the resource's own isSelected value after the inner adapter has changed
                // it.
                mListener?.onChecked(data.isSelected)
            }
        })
    }


    /**
     * @description 设置子级
     */
    private fun setChild(tree: ArrayList<SourceTree>, rv: RecyclerView, context: Context?) {
        // The child shares this context, and its listener forwards to this adapter's mListener, so
        // events climb the chain level by level.
        val adapter =
            ChapterTreeAdapter(
                tree,
                mContext
            )
        // Applied before the child is attached, so its rows bind with the parent's flag from the
        // start.
        adapter.setEnableCheck(checkEnable)
        adapter.setOnItemClickListener(object : OnChapterActionListener {
            override fun onItemClicked(type: Int, data: BookChapterResource) {
                mListener?.onItemClicked(type, data)
            }

            override fun onChecked(check: Boolean) {
                mListener?.onChecked(check)
            }
        })
        rv.adapter = adapter
    }


    /**
     * @description 全选或取消
     */
    private fun checkAll(check: Boolean, tree: ArrayList<SourceTree>) {
        // Recurses once per tree level, changing every node and resource below the given list in
        // place.
        tree.forEach {
            it.isSelect = check
            it.chapterResourceList?.apply {
                forEach {
                    it.isSelected = check
                    it.bookChapterResourceList?.apply {
                        forEach {
                            it.isSelected = check
                        }
                    }
                }
            }

            // Returning from apply on a null or empty subList ends the recursion at leaf nodes.
            it.subList.apply {
                if (isNullOrEmpty()) return@apply
                checkAll(check, this)
            }
        }
    }


    /**
     * @description 目录树项行为监听
     */
    interface OnChapterActionListener {

        fun onItemClicked(type: Int, data: BookChapterResource)


        /**
         * @description 复选框选中
         */
        fun onChecked(check: Boolean)
    }


    /**
     * @description 设置树节点是否可选
     */
    fun setEnableCheck(enable: Boolean) {
        checkEnable = enable
        // Rebinds every row, so all selection checkboxes appear or vanish together and open rows
        // rebuild their nested adapters with the new flag.
        notifyDataSetChanged()
    }

    /**
     * @description 获取已选择
     */
    fun getChecked(): ArrayList<BookChapterResource> {
        return getCheck(mDataList)
    }

    /**
     * Collects every BookChapterResource under each PointSource whose isSelected is true, ignoring
     * the node's own isSelect and each resource's own flag, and goes depth-first with the parent's
     * items before its children's. For example, a node with one selected source holding three
     * resources, plus a child with one selected source holding two, yields five.
     */
    private fun getCheck(lst: ArrayList<SourceTree>): ArrayList<BookChapterResource> {
        val list = ArrayList<BookChapterResource>()
        lst.forEach {
            if (!it.chapterResourceList.isNullOrEmpty()) {
                it.chapterResourceList?.forEach { source ->
                    source.bookChapterResourceList?.forEach { p ->
                        if (source.isSelected) {
                            list.add(p)
                        }
                    }
                }
            }
            if (!it.subList.isNullOrEmpty()) {
                list.addAll(getCheck(it.subList))
            }
        }
        return list
    }


    /**
     * @description 字体颜色
     */
    fun setTextColor(color: Int) {
        // Does not trigger a rebind, so only rows bound afterwards use the new color.
        this.color = color
    }

}
