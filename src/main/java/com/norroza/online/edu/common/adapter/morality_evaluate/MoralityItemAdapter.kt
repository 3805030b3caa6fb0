/*
 * Lists evaluation items as rows with a name, a plus or minus icon picked by scoreType, and a
 * per-unit score label. The name colour is adapter-wide state applied on every bind, so
 * setTextColor only affects rows bound after the call. A row's click handler is attached at bind
 * time and reports the row's position and bean.
 */
package com.norroza.online.edu.common.adapter.morality_evaluate

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.morality.ResMoralityItem

import unnamed.BitmapUtils

/**
 * @describe 道德值评价内容适配器
 */
class MoralityItemAdapter(private var mDataList: ArrayList<ResMoralityItem.ListBean>, private val context: Context) : RecyclerView.Adapter<MoralityItemAdapter.ViewHolder>() {
    private var mListener: MoralityItemClickListener? = null
    /**
     * Default name colour; setTextColor replaces it without rebinding, so visible rows keep the
     * old colour until bound again.
     */
    private var color = Color.parseColor("#666666")
    private var type =MoralityType.ADD

    override fun getItemCount() = mDataList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = mDataList[position]
        holder.setData(data, mListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.morality_txt_item_1, parent, false))


    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        private val tvText = view.findViewById<TextView>(R.id.tv_text)
        private val set = view.findViewById<TextView>(R.id.tvSet)

        fun setData(data: ResMoralityItem.ListBean, listener: MoralityItemClickListener?) {
            // isSelected is true for every scoreType other than 1, letting state-dependent styling
            // in the layout tell the two kinds apart.
            tvText.isSelected =   data.scoreType != 1
            tvText.text = data.name
            tvText.setTextColor(color)
            // scoreType为1时显示加分图标，否则显示减分图标
            val drawable = if (data.scoreType == 1){
                // setCompoundDrawables, used below, draws with the bounds a drawable already has,
                // not its intrinsic size.
                BitmapUtils().setDrawableBounds(context.resources.getDrawable(R.mipmap.morality_type_add))
            }else{
                BitmapUtils().setDrawableBounds(context.resources.getDrawable(R.mipmap.morality_type_down))
            }

            // Only type 0 clears tvSet's drawables; for other types tvSet keeps whatever compound
            // drawables it already has.
            if (data.type == 0) {
                set.setCompoundDrawables(null, null, null, null)
            }

            // The label is singleScore's toString, then "分/", then unit.
            set.text = data.singleScore.toString() + "分/" + data.unit
            tvText.setCompoundDrawables(drawable, null, null, null)

            // When the listener is null at bind time, no click handler is attached by this bind.
            listener?.let {
                itemView.setOnClickListener { _ -> it.onItemClicked(adapterPosition, data) }
            }
        }
    }

    fun setOnItemClickListener(mListener: MoralityItemClickListener?) {
        this.mListener = mListener
    }

    fun clear() {
        // Empties the list without notifying; the next addData's notifyDataSetChanged refreshes
        // the rows.
        mDataList.clear()
    }

    fun setTextColor(color :Int) {
        this.color = color
    }

    fun setType(type :MoralityType) {
        this.type = type
    }

    fun addData(dataList: ArrayList<ResMoralityItem.ListBean>) {
        // Appends to the current items and rebinds every row.
        mDataList.addAll(dataList)
        notifyDataSetChanged()
    }

    interface MoralityItemClickListener {
        fun onItemClicked(pos: Int, data: ResMoralityItem.ListBean)
    }

    enum class MoralityType {
        ADD, DOWN, ALL
    }
}
