/*
 * Shows a list of assessment notices in a RecyclerView, binding each ResNotice.Notice to an
 * item_notice_sign row. Binding parses a nested JSON payload from contentData to choose between a
 * start-notice row and a result-notice row. A tap reports the row kind (0 or 1) and its position
 * to the listener. New notices are appended through addData, which refreshes the whole list.
 */
package com.norroza.online.edu.common.adapter.examine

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
import unnamed.txtRes

class ExamineNoticeAdapter(private val mDataList: ArrayList<ResNotice.Notice>) : RecyclerView.Adapter<ExamineNoticeAdapter.ViewHolder>() {

    /**
     * Read in onBindViewHolder and passed to each holder, so a listener set after rows are bound
     * reaches those rows only when they are bound again.
     */
    private var mListener: ExamineNoticeClickListener? = null
    private var editable = 0

    override fun getItemCount(): Int = mDataList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.setData(mDataList[position], mListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_notice_sign, parent, false)
        return ViewHolder(view)
    }

    fun setOnItemClickListener(listener: ExamineNoticeClickListener?) {
        this.mListener = listener
    }

    fun setEditable(editable: Int) {
        this.editable = editable
        notifyDataSetChanged()
    }

    fun clear() {
        this.mDataList.clear()
    }

    fun addData(dataList: ArrayList<ResNotice.Notice>) {
        mDataList.addAll(dataList)
        notifyDataSetChanged()
    }

    inner class ViewHolder(private val view: View) : RecyclerView.ViewHolder(view) {
        private val ivNew: ImageView = view.findViewById(R.id.ivNew)
        private val tvDate: TextView = view.findViewById(R.id.tvDate)
        private val tvTitle: TextView = view.findViewById(R.id.tvTitle)
        private val tvContent1: TextView = view.findViewById(R.id.tvContent1)
        private val tvContent2: TextView = view.findViewById(R.id.tvContent2)
        private val tvContent3: TextView = view.findViewById(R.id.tvContent3)

        /**
         * Holders are recycled, so each branch sets the views it uses. Notices with state 1 hide
         * the badge and get a lighter title colour; any other state shows the badge.
         */
        fun setData(data: ResNotice.Notice, listener: ExamineNoticeClickListener?) {
            val ctx = view.context
            tvDate.text = DateUtils.formatTimestamp(data.pushTime, "yyyy-MM-dd HH:mm")
            if (data.state == 1) {
                ivNew.visibility = View.GONE
                tvTitle.setTextColor(Color.parseColor("#666666"))
            } else {
                ivNew.visibility = View.VISIBLE
                tvTitle.setTextColor(Color.parseColor("#333333"))
            }
            val content = data.content
            // With null or empty contentData the date, badge and title colour are set, and the
            // title, contents and click listener are cleared.
            if (data.contentData != null && data.contentData.isNotEmpty()) {
                try {
                    // The message details are a JSON string nested under "id"
                    val dataObj = JSONObject(data.contentData)
                    // optString returns the nested value as text, so it is parsed a second time. A
                    // missing or non-object "id" makes this constructor throw into the catch
                    // below.
                    val jsonObject = JSONObject(dataObj.optString("id"))
                    // optInt yields 0 for a missing messageType, so such a notice takes the result
                    // branch and reports type 1.
                    if (jsonObject.optInt("messageType") == 1) {
                        tvTitle.txtRes(R.string.考核开始通知)
                        tvContent1.visibility = View.GONE
                        tvContent2.text = content
                        tvContent3.visibility = View.GONE
                        view.setOnClickListener {
                            // adapterPosition is read when the tap happens, not at bind time, so
                            // the reported position reflects the row's current place in the list.
                            listener?.onItemClicked(0, adapterPosition)
                        }
                    } else {
                        tvTitle.txtRes(R.string.考核结果通知)
                        tvContent1.visibility = View.VISIBLE
                        tvContent3.visibility = View.GONE
                        // The period value goes in only through a format specifier inside the
                        // second string resource, because the literal parts have none.
                        tvContent1.text = String.format("${ctx?.getString(R.string.考核期次)}：${ctx?.getString(R.string.考核结果提示)}", jsonObject.optString("period"))
                        tvContent2.text = String.format("${ctx?.getString(R.string.考核内容)}：%s", jsonObject.optString("assessContent"))
                        view.setOnClickListener {
                            listener?.onItemClicked(1, adapterPosition)
                        }
                    }
                } catch (e: Exception) {
                    // By this point the date, badge and title colour are already set; the other
                    // views keep whatever they showed before.
                    e.printStackTrace()
                }
            } else {
                tvTitle.text = ""
                tvContent1.text = ""
                tvContent2.text = ""
                view.setOnClickListener(null)
            }
        }
    }


    interface ExamineNoticeClickListener {
        fun onItemClicked(type: Int, pos: Int)
    }

}
