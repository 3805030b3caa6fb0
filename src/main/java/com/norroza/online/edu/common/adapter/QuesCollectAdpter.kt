/*
 * Lists collected question records, each showing HTML question text, a time line and a major line,
 * with an optional see button and an optional selection checkbox. Both of these use adapter-wide
 * visibility values. Every tap goes to one listener as a position plus a type code: ITEM 0 for the
 * row, BTN_SEE 1, DELETE -1, and 2 for a selection change. Selection lives in each record's
 * isSelect field. The checkbox, selectAll and getCheckedList all read or write that field, so the
 * list itself is the single source of the checked state.
 */
package com.norroza.online.edu.common.adapter

import android.content.Context
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.ResQuesRecord
import unnamed.DateUtils
import unnamed.TextStyleUtils

class QuesCollectAdpter(
    private var mDataList: ArrayList<ResQuesRecord.ListBean>,
    private val context: Context?
) : RecyclerView.Adapter<QuesCollectAdpter.ViewHolder>() {

    /**
     * Type code for a plain row tap, sent when selection mode is off.
     */
    private var ITEM = 0
    /**
     * Visibility value (such as View.VISIBLE or View.GONE) applied to every row's see button.
     * setShowButton does not notify, so only rows bound afterwards pick it up.
     */
    private var isShow = 0
    private var mListener: QuesCollectItemClickListener? = null
    private val BTN_SEE = 1
    private val DELETE = -1
    /**
     * Visibility value for every row's checkbox. A value of View.VISIBLE also switches row taps
     * into toggle mode.
     */
    private var isShowCheck = View.GONE


    override fun getItemCount(): Int = mDataList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.setData(mDataList[position], mListener, context)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_test_record, parent, false))
    }

    fun setOnItemClickListener(listener: QuesCollectItemClickListener) {
        this.mListener = listener
    }

    fun clear() {
        // Unlike addData, this does not notify, so the rows on screen change only at the next
        // notify.
        mDataList.clear()
    }

    /**
     * Updates the records and then rebinds, so the checkboxes show the new state. The listener is
     * not called here.
     */
    fun selectAll(select: Boolean) {
        mDataList.forEach {
            it.isSelect = select
        }
        notifyDataSetChanged()
    }

    fun addData(dataList: ArrayList<ResQuesRecord.ListBean>) {
        mDataList.addAll(dataList)
        notifyDataSetChanged()
    }

    fun setImgHtml(txt: String, view: TextView) {
        // Text with an img tag goes through TextStyleUtils, which also gets the context. Any other
        // text is parsed directly by Html.fromHtml.
        if (txt.contains("<img")) {
            TextStyleUtils.setHtmlText(txt, view, context)
        } else {
            view.text = Html.fromHtml(txt)
        }
    }

    fun setShowButton(view: Int) {
        isShow = view
    }

    fun setShowCheck(view: Int) {
        isShowCheck = view
        notifyDataSetChanged()
    }

    /**
     * Collects the questionId of each selected record, as strings, in list order. It returns an
     * empty list when nothing is selected. For example, ids 5, 7 and 9 with only 7 selected give
     * ["7"].
     */
    fun getCheckedList(): ArrayList<String> {
        var list = ArrayList<String>();
        mDataList.forEach {
            if (it.isSelect) {
                list.add(it.questionId.toString())
            }
        }
        return list
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val tvTitle = view.findViewById<TextView>(R.id.TvTitle)

        private val tvType = view.findViewById<TextView>(R.id.TvType)

        private val tvSubject = view.findViewById<TextView>(R.id.TvSubject)

        private val tvTime = view.findViewById<TextView>(R.id.TvTime)


        private val tv_delete = view.findViewById<TextView>(R.id.tv_delete)

        private val btnSee = view.findViewById<Button>(R.id.btnSee)

        private val rlItem = view.findViewById<RelativeLayout>(R.id.rlItem)

        private val ckItem = view.findViewById<CheckBox>(R.id.ckItem)

        fun setData(data: ResQuesRecord.ListBean, listener: QuesCollectItemClickListener?, context: Context?) {
            setImgHtml(data.questionContent, tvTitle)
            // Fixed label prefix followed by the timestamp in year-month-day hour:minute form.
            tvTime.text = "\u65f6\u95f4\uff1a" + DateUtils.formatTimestamp(data.createTime, "yyyy-MM-dd HH:mm")
            tvSubject.text = "\u79d1\u76ee\uff1a" + data.subjectName
            tvType.text = "\u4e13\u4e1a\uff1a" + data.majorName
            btnSee.visibility = isShow
            btnSee.text = context!!.resources.getText(R.string.seeNote)
            // The subject line is hidden on every row even though its text is filled in.
            tvSubject.visibility = View.GONE
            ckItem.isChecked = data.isSelect
            ckItem.visibility = isShowCheck
            ckItem.setOnCheckedChangeListener { buttonView, isChecked ->
                mDataList[adapterPosition].isSelect = isChecked
                listener?.onItemClicked(adapterPosition, 2)
            }
            // Without a listener at bind time, no handlers are set on the see button, the row or
            // the delete view in this bind.
            if (listener != null) {
                btnSee.setOnClickListener {
                    listener?.onItemClicked(adapterPosition, BTN_SEE)
                }

                rlItem.setOnClickListener {
                    // In selection mode, a row tap flips the checkbox. Its change listener also
                    // reports code 2, so one tap reaches the listener with code 2 twice.
                    if (ckItem.visibility == View.VISIBLE) {
                        ckItem.isChecked = !ckItem.isChecked
                        listener?.onItemClicked(adapterPosition, 2)
                    } else {
                        listener.onItemClicked(adapterPosition, ITEM)
                    }
                }

                tv_delete.setOnClickListener {
                    listener.onItemClicked(adapterPosition, DELETE)
                }
            }
        }

    }

    interface QuesCollectItemClickListener {
        fun onItemClicked(pos: Int, type: Int)
    }

}
