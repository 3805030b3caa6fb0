/*
 * Shows a teacher's certificates as cards with four labelled text lines, an optional nested list
 * of certificate images, and edit and delete buttons that appear only while editable is true. Each
 * bind splits the item's semicolon-separated photoUrl and hands the paths to a fresh
 * CertificateImgAdapter with its delete buttons hidden. Card button taps and image taps all go to
 * the one TCertificateClickListener. That listener is read at click time, so it can be set after
 * rows are bound.
 */
package com.norroza.online.edu.common.adapter.teach_info

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.JsBaseData
import com.norroza.online.edu.api.bean.response.teacher_user_info.TUserInfo
import com.norroza.online.edu.utils.GsonUtil

class TCertificateAdapter(
    private val mDataList: ArrayList<TUserInfo.TCertificate>,
    private val context: Context
) : RecyclerView.Adapter<TCertificateAdapter.ViewHolder>() {
    private var mListener: TCertificateClickListener? = null
    /**
     * Controls the bottom bar holding the edit and delete buttons; setEditable rebinds every row
     * so the change shows at once.
     */
    private var editable = false
    override fun getItemCount(): Int {
        return mDataList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.setData(mDataList[position], mListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_t_certificate_info, parent, false)
        return ViewHolder(v)
    }

    fun setOnItemClickListener(mListener: TCertificateClickListener?) {
        this.mListener = mListener
    }

    fun setEditable(editable: Boolean) {
        this.editable = editable;
        notifyDataSetChanged()
    }

    fun clear() {
        mDataList.clear()
    }

    fun addData(dataList: ArrayList<TUserInfo.TCertificate>) {
        mDataList.addAll(dataList)
        notifyDataSetChanged()
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val txt1: TextView = view.findViewById(R.id.tvTxt1)
        private val txt2: TextView = view.findViewById(R.id.tvTxt2)
        private val txt3: TextView = view.findViewById(R.id.tvTxt3)
        private val txt4: TextView = view.findViewById(R.id.tvTxt4)
        private val rv: RecyclerView = view.findViewById(R.id.rv)
        private val modify: TextView = view.findViewById(R.id.modify)
        private val delete: TextView = view.findViewById(R.id.delete)
        private val llBottom: LinearLayout = view.findViewById(R.id.llBottom)

        @SuppressLint("SetTextI18n")
        fun setData(data: TUserInfo.TCertificate, listener: TCertificateClickListener?) {
            txt1.text = "证书名称：" + data.name
            txt2.text = "资格等级：" + data.level
            txt3.text = "获取时间：" + data.catchTime
            txt4.text = "证书编号：" + data.serialNumber
            val photoUrl = data.photoUrl
            // A null or empty photoUrl hides the image list; otherwise the list is rebuilt on
            // every bind.
            if (!photoUrl.isNullOrEmpty()) {
                rv.visibility = View.VISIBLE
                setPicAdater(rv, photoUrl)
            } else {
                rv.visibility = View.GONE
            }

            modify.setOnClickListener {
                // Type 1 reports an edit request and -1 a delete request for this certificate.
                mListener?.onItemClicked(1, data)
            }
            delete.setOnClickListener {
                mListener?.onItemClicked(-1, data)
            }

            // Set on every bind because rows are recycled, and a reused row would otherwise keep
            // its last visibility.
            if (editable) {
                llBottom.visibility = View.VISIBLE
            } else {
                llBottom.visibility = View.GONE
            }
        }
    }

    /**
     * Builds the nested image list: "a/1.png;b/2.png" becomes two rows showing "1.png" and
     * "2.png". A trailing semicolon adds an empty entry, because split keeps empty strings.
     */
    private fun setPicAdater(rv: RecyclerView, urls: String) {
        rv.layoutManager = LinearLayoutManager(context)
        val pics = arrayListOf<String>()
        pics.addAll(urls.split(";"))
        val adapter = CertificateImgAdapter(pics)
        // With delete hidden, every tap the nested adapter reports is a row tap carrying a real
        // path.
        adapter.setEditable(View.GONE)
        adapter.setOnItemClickListener(object : CertificateImgAdapter.CertificateImgClickListener {
            override fun onItemClicked(pos: Int, data: String) {
                // Forwards the tapped index with the whole path list instead of the single path
                // the nested adapter passed.
                mListener?.onPicClicked(pos, pics)
            }
        })
        rv.adapter = adapter
    }

    /**
     * A null or empty value returns an empty string before any parsing.
     */
    private fun getValues(key: String, value: String?): String {
        if (value.isNullOrEmpty()) return ""
        GsonUtil.parseList(key, JsBaseData().javaClass).forEach {
            if (key.contains(value)) {
                return it.name
            }
        }
        return value
    }

    /**
     * onItemClicked carries 1 for edit or -1 for delete, and onPicClicked carries the image index
     * and that card's full path list.
     */
    interface TCertificateClickListener {
        fun onItemClicked(
            type: Int,
            data: TUserInfo.TCertificate
        )

        fun onPicClicked(pos: Int, data: ArrayList<String>)
    }


}
