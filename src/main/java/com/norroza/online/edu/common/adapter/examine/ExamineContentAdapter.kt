/*
 * Shows assessment quota items, one row each: a title with the item's score, a horizontal crumb
 * list of the child items opened so far, and a flow of chips for the children currently shown.
 * setData starts every row with an empty path and the title item's direct children. Tapping a chip
 * that has children adds it to the path, shows its children and rebuilds the crumb list. Tapping a
 * leaf, whether title, chip or crumb, hands that item to the listener. Paths live in rowTops,
 * keyed by the row's crumb RecyclerView.
 */
package com.norroza.online.edu.common.adapter.examine

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.ExamineObj
import com.norroza.online.edu.utils.LayoutManager
import com.norroza.online.edu.widget.AutoFlowLayout
import unnamed.AppConfig
import unnamed.DensityUtil
import unnamed.TextStyleUtils

/**
 * 考核ding->评价内容
 */

class ExamineContentAdapter(private var mDataList: ArrayList<ExamineObj.AssessModuleBaseRespBean.AssessQuotaBaseRespBean>,
                            private val context: Context?) :
    RecyclerView.Adapter<ExamineContentAdapter.ViewHolder>() {

    private var mListener: OnContentItemClickListener? = null
    /**
     * Path of quota nodes drilled into below a row's title, shown as the horizontal crumb list.
     * Each row keeps its own path here, looked up by the row's crumb list.
     */
    private val rowTops = HashMap<RecyclerView, ArrayList<ExamineObj.AssessModuleBaseRespBean.AssessQuotaBaseRespBean>>()

    /**
     * Creates an empty path the first time a row's crumb list is seen, so callers never get null.
     */
    private fun topsOf(rv: RecyclerView) = rowTops.getOrPut(rv) { arrayListOf() }

    /**
     * Gives the crumb adapter the live path list, not a copy, so later additions to the path are
     * the items it shows.
     */
    private fun setAdapter(rv: RecyclerView, afv: AutoFlowLayout,
                   arr: ArrayList<ExamineObj.AssessModuleBaseRespBean.AssessQuotaBaseRespBean>) {
        rv.layoutManager = LayoutManager().createHorizontalLayoutManager(context)
        val adapter = ExamineTopAdapter(arr)
        rv.adapter = adapter
        adapter.setOnItemClickListener(object : ExamineTopAdapter.ExamineTopClickListener {
            override fun onItemClicked(pos: Int, data: ExamineObj.AssessModuleBaseRespBean.AssessQuotaBaseRespBean) {
                // A crumb item with no children is reported as a selection; otherwise its children
                // replace the chips and the path stays as it is.
                if (data.assessQuotaBaseResp.isEmpty()) {
                    mListener?.onItemClicked(pos, data)
                } else setChild(rv, afv, data.assessQuotaBaseResp)
            }
        })
        // Scrolls to the last crumb so that the deepest opened item is visible.
        rv.scrollToPosition(arr.size - 1)
    }

    /**
     * Rebuilds the whole flow from scratch for the given sibling list, so chips from the previous
     * level never remain.
     */
    private fun setChild(rv: RecyclerView, afv: AutoFlowLayout,
                 arr: ArrayList<ExamineObj.AssessModuleBaseRespBean.AssessQuotaBaseRespBean>) {
        afv.removeAllViews()
        for (d in arr) {
            val v = TextView(context)
            // A score of 3 gives "name（+3分）" with "+3" in blue; -2 gives "name（-2分）" with "-2" in
            // red; 0 counts as non-negative and shows "+0" in blue.
            v.text = if (d.totalScore >= 0) TextStyleUtils.colorText(
                d.name + "（+${d.totalScore}分）",
                "+${d.totalScore}", AppConfig.colorBlue
            )
            else TextStyleUtils.colorText(
                d.name + "（${d.totalScore}分）",
                "${d.totalScore}", AppConfig.colorRed
            )
            v.setBackgroundResource(R.drawable.circle_gray_stroke15_bg)
            v.textSize = 10f
            val w = DensityUtil.dp2px(context, 10f)
            val h = DensityUtil.dp2px(context, 5f)
            v.setPadding(w, h, w, h)
            v.setOnClickListener {
                if (d.assessQuotaBaseResp.isEmpty())
                    // In this case pos is the chip's index within its sibling list, found by
                    // equality, not a row position.
                    mListener?.onItemClicked(arr.indexOf(d), d)
                else {
                    // The item goes onto the path before the crumb adapter is rebuilt, so the new
                    // crumb list already ends with the item just opened.
                    topsOf(rv).add(d)
                    setChild(rv, afv, d.assessQuotaBaseResp)
                    setAdapter(rv, afv, topsOf(rv))
                }
            }
            afv.addView(v)
        }
    }

    interface OnContentItemClickListener {
        fun onItemClicked(pos: Int, data: ExamineObj.AssessModuleBaseRespBean.AssessQuotaBaseRespBean)
    }

    override fun getItemCount(): Int = mDataList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.setData(mDataList[position], mListener, context)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
                LayoutInflater.from(parent.context).inflate(R.layout.item_examine_content, parent, false)
        return ViewHolder(view)
    }

    fun setOnItemClickListener(mListener: OnContentItemClickListener?) {
        this.mListener = mListener
    }

    fun clear() {
        mDataList.clear()
    }

    fun addData(dataList: ArrayList<ExamineObj.AssessModuleBaseRespBean.AssessQuotaBaseRespBean>) {
        mDataList.addAll(dataList)
        notifyDataSetChanged()
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val title = view.findViewById<TextView>(R.id.title)
        val rvDir = view.findViewById<RecyclerView>(R.id.rvDir)
        val aflContent = view.findViewById<AutoFlowLayout>(R.id.aflContent)

        /**
         * Builds the title label with the same score format and colours as the chips.
         */
        fun setData(data: ExamineObj.AssessModuleBaseRespBean.AssessQuotaBaseRespBean, listener: OnContentItemClickListener?, context: Context?) {
            val st = if (data.totalScore >= 0) TextStyleUtils.colorText(
                data.name + "（+${data.totalScore}分）",
                "+${data.totalScore}", AppConfig.colorBlue
            )
            else TextStyleUtils.colorText(
                data.name + "（${data.totalScore}分）",
                "${data.totalScore}", AppConfig.colorRed
            )
            title.text = st
            // Tapping a title with children resets the row to its top level: it clears the path,
            // empties the crumbs and shows the direct children again.
            title.setOnClickListener {
                if (data.assessQuotaBaseResp.isEmpty()) {
                    mListener?.onItemClicked(adapterPosition, data)
                } else {
                    topsOf(rvDir).clear()
                    setAdapter(rvDir, aflContent, topsOf(rvDir))
                    setChild(rvDir, aflContent, data.assessQuotaBaseResp)
                }
            }
            // Holders are recycled and the path is keyed by the crumb view, so each bind clears it
            // to stop one row's path showing in another row.
            topsOf(rvDir).clear()
            setAdapter(rvDir, aflContent, topsOf(rvDir))
            setChild(rvDir, aflContent, data.assessQuotaBaseResp)
        }
    }
}
