/*
 * A RecyclerView adapter that shows JsBaseData items as rows, each with the item's name and a
 * checkbox that mirrors the item's isSelected flag. Row taps go to a ChoiceItemClickListener with
 * the position and the item. Items come in through the constructor list and addData, and
 * getChecked reads back the selected ones. An adapter-wide isChecked flag, set through
 * isChecked(), decides at bind time whether a row's checkbox is made visible.
 */
package com.norroza.online.edu.common.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.JsBaseData

class ChoiceStringListAdapter(private var mDataList: ArrayList<JsBaseData>) :
    RecyclerView.Adapter<ChoiceStringListAdapter.ViewHolder>() {

    //点击事件的监听
    private var mListener: ChoiceItemClickListener? = null
    private var mode :Int = 1

    /**
     * Read by every ViewHolder when it binds; when true, the row's checkbox is set to VISIBLE.
     */
    private var isChecked = false

    override fun getItemCount(): Int {
        return mDataList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.setData(mDataList[position], mListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        //绘制页面
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_base_string_choice,
                parent,
                false
            )
        )
    }

    //设置事件监听
    fun setOnItemClickListener(mListener: ChoiceItemClickListener?) {
        this.mListener = mListener
    }

    /**
     * 清空所有选中
     */
    private fun clearSelected() {
        mDataList.forEach { it.isSelected = false }
        notifyDataSetChanged()
    }

    private fun selectedOne(pos: Int, isChecked: Boolean) {
        mDataList[pos].isSelected = isChecked
    }


    fun clear() {
        // Empties the list but makes no notify call, so rows on screen are redrawn only after a
        // later notify, such as the one in addData.
        mDataList.clear()
    }

    fun isChecked(isChecked: Boolean) {
        this.isChecked = isChecked
        // Rebinds every row so that the new flag reaches rows already on screen.
        notifyDataSetChanged()
    }

    fun setMode(mode: Int) {
        this.isChecked = isChecked
        notifyDataSetChanged()
    }
    fun getChecked() :ArrayList<JsBaseData>{
        // Walks mDataList in order and keeps the items whose isSelected is true; for example,
        // flags [true, false, true] give the first and third items, and no selections give an
        // empty list.
        var list = arrayListOf<JsBaseData>()
        mDataList.forEach {
            if (it.isSelected){
                list.add(it)
            }
        }
        return list
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        private val tvName = view.findViewById<TextView>(R.id.tvName)
        private val num = view.findViewById<TextView>(R.id.tvValue)
        private val check = view.findViewById<CheckBox>(R.id.cbChoice)

        fun setData(data: JsBaseData, listener: ChoiceItemClickListener?) {
            num.text = data.name
            // The checkbox state is copied from the model on each bind, so a recycled row shows
            // this item's flag and not the last item's flag.
            check.isChecked = data.isSelected
                if (isChecked){
                    check.visibility= View.VISIBLE
                }
                itemView.setOnClickListener {
                    // adapterPosition is read when the row is clicked, not when it is bound, so it
                    // follows later moves; it can be RecyclerView.NO_POSITION (-1) if the row was
                    // removed before layout ran again.
                    listener?.onItemClicked(adapterPosition, data)
                }

        }
    }

    /**
     * 添加数据
     */
    fun addData(dataList: ArrayList<JsBaseData>) {
        // Appends after the existing items, then rebinds the whole list.
        mDataList.addAll(dataList)
        notifyDataSetChanged()
    }

    interface ChoiceItemClickListener {
        fun onItemClicked(pos: Int, data: JsBaseData)
    }
}
