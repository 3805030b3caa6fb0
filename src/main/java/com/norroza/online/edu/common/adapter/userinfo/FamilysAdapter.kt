/*
 * Shows family-member records in a RecyclerView, one FamilyInfo per row. onBindViewHolder passes
 * each item to ViewHolder.setData, which fills five text fields and wires the modify and delete
 * buttons to the adapter-wide listener with codes 1 and -1. The editable flag is shared by all
 * rows, and setEditable rebinds every row so the bottom bar shows or hides. clear and addData
 * change the constructor's list in place.
 */
package com.norroza.online.edu.common.adapter.userinfo

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.JsBaseData
import com.norroza.online.edu.api.bean.response.user_info.FamilyInfo
import com.norroza.online.edu.utils.GsonUtil

import unnamed.AppConfig
import unnamed.TextStyleUtils

/**
 * The list is held by reference, so clear and addData also change the caller's list.
 */
class FamilysAdapter(private var mDataList: ArrayList<FamilyInfo>) : RecyclerView.Adapter<FamilysAdapter.ViewHolder>() {
    private var mListener: FamilyItemClickListener? = null
    /**
     * Read by each holder at bind time; until setEditable(true) is called, every row's bottom bar
     * stays hidden.
     */
    private var editable = false

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val txt1: TextView = view.findViewById(R.id.tvTxt1)
        private val txt2: TextView = view.findViewById(R.id.tvTxt2)
        private val txt3: TextView = view.findViewById(R.id.tvTxt3)
        private val txt4: TextView = view.findViewById(R.id.tvTxt4)
        private val txt5: TextView = view.findViewById(R.id.tvTxt5)
        private val modify: TextView = view.findViewById(R.id.llModify)
        private val delete: TextView = view.findViewById(R.id.llDelete)
        private val llBottom: LinearLayout = view.findViewById(R.id.llBottom)

        @SuppressLint("SetTextI18n")
        fun setData(data: FamilyInfo, listener: FamilyItemClickListener?) {
            // The relation field holds a code; getValues turns it into a display name from
            // AppConfig.relationJson and falls back to the raw code.
            txt1.text = TextStyleUtils.colorText("* 与本人关系：${getValues(AppConfig.relationJson, data.relation)}", "*", AppConfig.colorRed)
            txt2.text = TextStyleUtils.colorText("* 姓名：${data.name}", "*", AppConfig.colorRed)
            txt3.text = TextStyleUtils.colorText("* 工作或学习单位：${data.workUnit}", "*", AppConfig.colorRed)
            txt4.text = TextStyleUtils.colorText("* 职务：${data.job}", "*", AppConfig.colorRed)
            txt5.text = TextStyleUtils.colorText("* 电话：${data.phoneCall}", "*", AppConfig.colorRed)

            // Clicks go to the adapter's current listener, not the one passed in
            modify.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    mListener?.onItemClicked(1, data)
                }
            })
            delete.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    mListener?.onItemClicked(-1, data)
                }
            })

            // Set on every bind because a recycled holder would otherwise keep the visibility of
            // the row it showed before.
            if (editable) {
                llBottom.visibility = View.VISIBLE
            } else {
                llBottom.visibility = View.GONE
            }

        }
    }

    /**
     * 通过值查询值意
     */
    private fun getValues(key: String, value: String): String {
        // An empty value gives "". Otherwise the JSON is parsed again on each call and the first
        // entry whose value contains the input supplies the name. For example, with entries (value
        // "1", name A) and (value "2", name B), input "2" skips A and returns B. Input that no
        // entry contains comes back unchanged.
        if (value.isNullOrEmpty()) return ""
        val list = GsonUtil.parseList(key, JsBaseData().javaClass)
        for (item in list) {
            if (item.value.contains(value))
                return item.name
        }
        return value
    }

    override fun getItemCount(): Int = mDataList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = mDataList[position]
        holder.setData(data, mListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_stu_family_info, parent, false)
        return ViewHolder(view)
    }

    fun setOnItemClickListener(mListener: FamilyItemClickListener?) {
        this.mListener = mListener
    }

    fun setEditable(editable: Boolean) {
        this.editable = editable
        // Rebinds every row so each holder reads the new flag.
        notifyDataSetChanged()
    }

    fun clear() {
        // Does not notify; the view refreshes only when a following addData calls
        // notifyDataSetChanged.
        mDataList.clear()
    }

    fun addData(dataList: ArrayList<FamilyInfo>) {
        mDataList.addAll(dataList)
        notifyDataSetChanged()
    }


    /**
     * Type is 1 for the modify button and -1 for delete.
     */
    interface FamilyItemClickListener {
        /**
         * @param type [1=edit, -1=delete]
         */
        fun onItemClicked(type: Int, data: FamilyInfo)
    }
}
