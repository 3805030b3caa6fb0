/*
 * Lists address records in a RecyclerView. Each row shows contact, address type, postcode, phone
 * and full address, plus an edit and delete bar. setEditable toggles that bar for every row by
 * rebinding all rows. clear and addData replace or extend the shared list in place. Row buttons
 * report a type code and the record through the listener.
 */
package com.norroza.online.edu.common.adapter.userinfo

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.JsBaseData
import com.norroza.online.edu.api.bean.response.user_info.AddressInfo
import com.norroza.online.edu.utils.GsonUtil

import unnamed.AppConfig

class AddressAdapter(private val mDataList: ArrayList<AddressInfo>) :
    RecyclerView.Adapter<AddressAdapter.ViewHolder>() {

    private var mListener: AddressItemClickListener? = null
    /**
     * Read during each bind, so changing it only shows after a rebind. setEditable triggers that
     * rebind.
     */
    private var editable: Boolean = false
    /**
     * Parses keys into JsBaseData entries and returns the name of the first entry whose value
     * contains value as a substring. For example, value "1" also matches an entry valued "10" if
     * that entry comes first. Null or empty input gives "", and no match returns value unchanged.
     */
    private fun getNames(keys: String, value: String?): String? {
        if (value.isNullOrEmpty()) return ""
        GsonUtil.parseList(keys, JsBaseData().javaClass).forEach {
            if (it.value.contains(value)) return it.name
        }
        return value
    }

    override fun getItemCount(): Int {
        return mDataList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = mDataList[position]
        holder.setData(data, mListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_stu_family_info, parent, false))
    }

    fun setOnItemClickListener(mListener: AddressItemClickListener?) {
        this.mListener = mListener
    }

    fun setEditable(editable: Boolean) {
        this.editable = editable
        notifyDataSetChanged()
    }

    /**
     * Does not notify the RecyclerView, so the screen updates only at the next notify, such as the
     * one in addData.
     */
    fun clear() {
        mDataList.clear()
    }

    /**
     * Appends to the existing items. Call clear first to replace them.
     */
    fun addData(dataList: ArrayList<AddressInfo>) {
        mDataList.addAll(dataList)
        notifyDataSetChanged()
    }


    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val txt1: TextView = view.findViewById(R.id.tvTxt1)
        private val txt2: TextView = view.findViewById(R.id.tvTxt2)
        private val txt3: TextView = view.findViewById(R.id.tvTxt3)
        private val txt4: TextView = view.findViewById(R.id.tvTxt4)
        private val txt5: TextView = view.findViewById(R.id.tvTxt5)
        private val modify : TextView = view.findViewById(R.id.llModify)
        private val delete : TextView = view.findViewById(R.id.llDelete)
        private val llBottom: LinearLayout = view.findViewById(R.id.llBottom)

        fun setData(data: AddressInfo, listener: AddressItemClickListener?) {
            txt1.text = "联系人：${data.connectionName}"
            txt2.text = "地址类型：${getNames(AppConfig.ADDRESS_TYPE, data.addressType)}"
            txt3.text = "邮政编码：${data.postcode}"
            txt4.text = "联系电话：${data.connectionCall}"
            txt5.text = "详细地址：${data.addressDetail}"

            // 1: modify, -1: delete
            modify.setOnClickListener {
                mListener?.onItemClicked(1, data)
            }
            delete.setOnClickListener {
                mListener?.onItemClicked(-1, data)
            }
            // Set on every bind so recycled holders follow the current editable flag.
            if (editable) {
                llBottom.visibility = View.VISIBLE
            } else {
                llBottom.visibility = View.GONE
            }

        }
    }

    interface AddressItemClickListener {
        fun onItemClicked(type: Int, data: AddressInfo)
    }

}
