/*
 * Binds notice rows, each filled from a ResNotice.Notice whose content carries placeholders that
 * are resolved from a JSON map in contentData. The adapter keeps the caller's list and gives each
 * holder the listener current at bind time. ViewHolder.setData resets the row, marks it read or
 * unread from state, then substitutes the placeholders and wires the click. addData appends and
 * redraws, and clear empties that same list in place.
 */
package com.norroza.online.edu.common.adapter.questionnaire

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.ResNotice

import org.json.JSONObject

import unnamed.DateUtils

class QuestionnaireNoticeAdapter(private val mDataList: ArrayList<ResNotice.Notice>) :
    RecyclerView.Adapter<QuestionnaireNoticeAdapter.ViewHolder>() {
    private var mListener: NoticeClickListener? = null
    private var editable = 0

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val rootView: View = view
        private val ivNew: ImageView = view.findViewById(R.id.ivNew)
        private val tvDate: TextView = view.findViewById(R.id.tvDate)
        private val tvTitle: TextView = view.findViewById(R.id.tvTitle)
        private val tvContent1: TextView = view.findViewById(R.id.tvContent1)
        private val tvContent2: TextView = view.findViewById(R.id.tvContent2)
        private val tvContent3: TextView = view.findViewById(R.id.tvContent3)

        /**
         * Row state is reset first because holders are reused, so the click handler, title and
         * middle text of an earlier notice would otherwise stay on screen.
         */
        fun setData(data: ResNotice.Notice, listener: NoticeClickListener?) {
            tvDate.text = DateUtils.formatTimestamp(data.pushTime, "yyyy-MM-dd HH:mm")
            rootView.setOnClickListener(null)
            tvTitle.text = ""
            tvContent2.text = ""
            // State 1 hides the new badge and uses the other of the two title colours, while any
            // other value, including 0, shows the badge.
            if (data.state == 1) {
                ivNew.visibility = View.GONE
                tvTitle.setTextColor(Color.parseColor("#666666"))
            } else {
                ivNew.visibility = View.VISIBLE
                tvTitle.setTextColor(Color.parseColor("#333333"))
            }
            var content = data.content
            // Null or empty contentData skips the substitution, so the row keeps the reset empty
            // title and text and gets no click handler.
            if (data.contentData != null && data.contentData.isNotEmpty()) {
                try {
                    // Each key of contentData is a placeholder in the content, replaced by its "name"
                    val obj = JSONObject(data.contentData)
                    val iter = obj.keys()
                    while (iter.hasNext()) {
                        val key = iter.next()
                        // Each value must itself be a JSON object, and its string form is parsed
                        // again. A value that is not an object throws into the catch below, which
                        // leaves later keys unreplaced and the click handler unset.
                        val json = JSONObject(obj.opt(key).toString())
                        val v = json.optString("name")
                        // Replacement is plain text and hits every occurrence: content "Hi {u}"
                        // with contentData {"{u}":{"name":"Ann"}} becomes "Hi Ann". A missing name
                        // gives an empty string, which deletes the placeholder.
                        content = content.replace(key, v)
                        // The "id" entry switches the row to the plain notice form. tvContent2
                        // is set again after the loop, once every key has been replaced.
                        if (key == "id") {
                            json.toString()
                            tvTitle.text = "通知"
                            tvContent1.visibility = View.GONE
                            tvContent2.text = content
                            tvContent3.visibility = View.GONE
                        }
                    }
                    if (obj.has("id")) tvContent2.text = content
                    // The type argument from this row is always 0.
                    rootView.setOnClickListener {
                        listener?.onItemClicked(0, data)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    interface NoticeClickListener {
        fun onItemClicked(type: Int, data: ResNotice.Notice)
    }

    override fun getItemCount(): Int {
        return mDataList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.setData(mDataList[position], mListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val mView =
            LayoutInflater.from(parent.context).inflate(R.layout.item_notice_sign, parent, false)
        return ViewHolder(mView)
    }

    fun setOnItemClickListener(mListener: NoticeClickListener?) {
        this.mListener = mListener
    }

    fun setEditable(editable: Int) {
        this.editable = editable
        notifyDataSetChanged()
    }

    fun clear() {
        mDataList.clear()
    }

    fun addData(dataList: ArrayList<ResNotice.Notice>) {
        mDataList.addAll(dataList)
        notifyDataSetChanged()
    }
}
