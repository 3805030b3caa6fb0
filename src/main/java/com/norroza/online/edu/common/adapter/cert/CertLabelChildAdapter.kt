/*
 * Shows one row per parent CertLabel, each holding an AutoFlowLayout filled with one TextView per
 * entry in that label's childColumnList. Each child button stores the parent's id as its view id
 * and the child label as its tag. A single shared clickListener reads both back and passes them to
 * OnChildLabelItemClickListener, so the listener's pos argument is a parent label id, not an
 * adapter position. Every bind empties the flow layout and builds fresh buttons from the current
 * data. Button styling comes from the label_click_result background and the pop_test_card_color
 * colour state list.
 */
package com.norroza.online.edu.common.adapter.cert

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.cert_train.CertLabel
import com.norroza.online.edu.widget.AutoFlowLayout
import unnamed.DensityUtil

class CertLabelChildAdapter(
    private val mDataList: ArrayList<CertLabel>,
    private val context: Context?
) :
    RecyclerView.Adapter<CertLabelChildAdapter.ViewHolder>() {
    private var mListener: OnChildLabelItemClickListener? = null
    private var editable = 0


    // The view id carries the parent label's id, the tag the clicked child label
    private val clickListener: View.OnClickListener = object : View.OnClickListener {
        override fun onClick(v: View?) {
            // mListener is looked up at click time, so a listener registered after the rows were
            // bound still receives clicks.
            mListener?.onItemClicked(v!!.id, v.tag as CertLabel)
        }
    }

    /**
     * Requires a non-null childColumnList and a non-null context, since both are dereferenced with
     * !!. One button is created and added for each child, in list order.
     */
    private fun addView(t: CertLabel, autoFlowLayout: AutoFlowLayout) {
        t.childColumnList!!.forEach { t1 ->
            val btn = TextView(context)
            btn.text = t1.name
            // All buttons in one row share the parent's id, so the id identifies the parent rather
            // than the button. A findViewById for that id returns only one of them.
            btn.id = t.id
            btn.tag = t1
            btn.setOnClickListener(clickListener)
            btn.setBackgroundResource(R.drawable.label_click_result)
            btn.setTextColor(ContextCompat.getColorStateList(context!!,R.color.pop_test_card_color))
            btn.setOnClickListener(clickListener)
            btn.textSize = 12f
            // Horizontal padding comes from 14 and vertical padding from 7, both passed through
            // DensityUtil.dp2px.
            val padding = DensityUtil.dp2px(context, 14f)
            val paddingT = DensityUtil.dp2px(context, 7f)
            btn.setPadding(padding,paddingT,padding,paddingT)
            autoFlowLayout.addView(btn)
        }
    }

   private fun selectedOne(dId: Int) {
        mDataList.forEach { it.isSelected = it.id == dId }
        notifyDataSetChanged()
    }


    override fun getItemCount(): Int {
        return mDataList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.setData(mDataList[position], mListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.child_type_item, parent, false)
        return ViewHolder(view)
    }

    fun setOnItemClickListener(mListener: OnChildLabelItemClickListener?) {
        this.mListener = mListener
    }

    fun setEditable(editable: Int) {
        this.editable = editable
        notifyDataSetChanged()
    }


    fun clear() {
        mDataList.clear()
    }

    /**
     * Appends to the constructor's ArrayList, so the caller's list grows as well, then redraws all
     * rows.
     */
    fun addData(dataList: ArrayList<CertLabel>) {
        mDataList.addAll(dataList)
        notifyDataSetChanged()
    }


    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val btnChild: TextView?
        private val auto: AutoFlowLayout?

        init {
            btnChild = view.findViewById(R.id.btn_type)
            auto = view.findViewById(R.id.atv_type)
        }

        @SuppressLint("SetTextI18n")
        fun setData(data: CertLabel, listener: OnChildLabelItemClickListener?) {

            // A recycled holder still contains the buttons from the label it showed before.
            // Without this clear, buttons would pile up across binds.
            auto?.removeAllViews()
            // A parent with no children is left with an empty flow layout.
            if (data.childColumnList.isNotEmpty()) {
                addView(data, auto!!)
            }

        }


    }

    /**
     * pos receives the parent label's id that was set as the button's view id, not the row index.
     */
    interface OnChildLabelItemClickListener {
        fun onItemClicked(pos: Int, data: CertLabel)
    }


}
