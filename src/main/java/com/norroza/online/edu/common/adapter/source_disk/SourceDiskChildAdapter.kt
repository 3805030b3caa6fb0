/*
 * Shows each EduLevel as a row whose subject categories are drawn as tappable tag TextViews inside
 * an AutoFlowLayout. Selection state is kept in each SubjectCategory.isSelected, and a row's tags
 * are rebuilt from it on every bind. A tap goes through selectedOne, which updates the flags
 * within that one level and refreshes that row, and then the listener gets the level's index and
 * the category. The list is replaced through clear followed by addData.
 */
package com.norroza.online.edu.common.adapter.source_disk

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.source_disk.EduLevel
import com.norroza.online.edu.api.bean.response.source_disk.SubjectCategory
import com.norroza.online.edu.widget.AutoFlowLayout

import java.util.Objects

import unnamed.DensityUtil

/*
        子分类列表
 */
class SourceDiskChildAdapter(
    private var mDataList: ArrayList<EduLevel>,
    private var context: Context?,
) :
    RecyclerView.Adapter<SourceDiskChildAdapter.ViewHolder>() {

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val btnChild: TextView = view.findViewById(R.id.btn_type)
        private val auto: AutoFlowLayout = view.findViewById(R.id.atv_type)

        @SuppressLint("SetTextI18n")
        fun setData(data: EduLevel, listener: SourceDiskChildClickListener?) {
            // The else branch empties the layout, so a recycled row never keeps tags from a
            // previous level.
            if (data.subjectCategoryList.isNotEmpty()) {
                addView(data, auto)
            } else {
                auto.removeAllViews()
            }
        }
    }

    fun clear() {
        // This does not notify the RecyclerView. The refresh comes from a later notify call, such
        // as the one in addData.
        mDataList.clear()
    }

    fun addData(dataList: ArrayList<EduLevel>) {
        mDataList.addAll(dataList)
        notifyDataSetChanged()
    }

    /**
     * Removes all existing tags first, so rebinding the same row never adds duplicates.
     */
    private fun addView(data: EduLevel, autoFlowLayout: AutoFlowLayout) {
        autoFlowLayout.removeAllViews()
        // requireNonNull throws if the category list is null.
        for (d in Objects.requireNonNull(data.subjectCategoryList)) {
            val mBtn = TextView(context)
            mBtn.text = d.name
            mBtn.id = d.id
            mBtn.isSelected = d.isSelected
            mBtn.setOnClickListener {
                // The level's index is looked up by equality at click time, so the first matching
                // level is used. Passing !d.isSelected makes a second tap on a selected tag
                // deselect it.
                selectedOne(d.id, mDataList.indexOf(data), !d.isSelected)
                mListener?.onItemClicked(
                    mDataList.indexOf(data),
                    data.subjectCategoryList[data.subjectCategoryList.indexOf(d)]
                )
            }

            mBtn.setBackgroundResource(R.drawable.label_click_result)
            // Selected tags get white text and unselected ones get grey text.
            mBtn.setTextColor(if (d.isSelected) Color.parseColor("#FFFFFF") else Color.parseColor("#666666"))
            mBtn.textSize = 12f
            // pxTop (14dp) is used as the left and right padding, and pxBottom (7dp) as the top
            // and bottom padding.
            val pxTop = DensityUtil.dp2px(context, 14f)
            val pxBottom = DensityUtil.dp2px(context, 7f)
            mBtn.setPadding(pxTop, pxBottom, pxTop, pxBottom)

            autoFlowLayout.addView(mBtn)
        }
    }

    /**
     * Only the tapped id can end up selected in that level. For ids 5, 7, 9 with 7 selected,
     * tapping 9 gives 9=true and the others false. Tapping 7 again gives all false.
     */
    private fun selectedOne(dId: Int, pos: Int, select: Boolean) {
        mDataList[pos].subjectCategoryList.forEach {
            it.isSelected = if (it.id == dId) select else false
        }
        // Only this row is rebound, and addView rebuilds its tags from the new flags.
        notifyItemChanged(pos)
    }

    private var mListener: SourceDiskChildClickListener? = null
    fun setOnItemClickListener(mListener: SourceDiskChildClickListener?) {
        this.mListener = mListener
    }

    private var editable = 0
    fun setEditable(editable: Int) {
        this.editable = editable
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return mDataList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = mDataList[position]
        holder.setData(data, mListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.child_type_item, parent, false)
        return ViewHolder(v)
    }

    interface  SourceDiskChildClickListener{
        fun  onItemClicked(pos:Int, data: SubjectCategory)
    }

}
