/*
 * Shows notices, each with its push time, a new-item marker and title colour that depend on state,
 * and a title and up to three text lines built from the notice's contentData JSON. While a row is
 * bound, setData clears the texts and click handler left from the row's last use, parses
 * contentData, replaces each JSON key found in content with that entry's name, and reads the "id"
 * entry as a SignMessageBean. That bean's messageType chooses the title and which lines show, and
 * a click sends messageType and the notice to the listener. clear does not notify, so clear
 * followed by addData, whose notifyDataSetChanged refreshes the list, is the way to replace the
 * contents.
 */
package com.norroza.online.edu.common.adapter.join_class

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.ResNotice.Notice
import com.norroza.online.edu.api.bean.response.sign.SignMessageBean
import com.norroza.online.edu.utils.GsonUtil
import java.util.ArrayList
import org.json.JSONObject
import unnamed.DateUtils
import unnamed.keyValue
import unnamed.txtRes

class ClassNoticeAdapter(
    private var mDataList: ArrayList<Notice>
) : RecyclerView.Adapter<ClassNoticeAdapter.ViewHolder>() {

    private var mListener: OnItemClickListener? = null
    /**
     * Set through setEditable, which stores the value and rebinds every visible row.
     */
    private var editable = 0

    override fun getItemCount() = mDataList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.setData(mDataList[position], mListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_notice_sign, parent, false)
        return ViewHolder(view)
    }

    fun setOnItemClickListener(mListener: OnItemClickListener?) {
        this.mListener = mListener
    }


    fun setEditable(editable: Int) {
        this.editable = editable
        notifyDataSetChanged()
    }

    fun clear() {
        // No notify happens here; the RecyclerView sees the empty list only after a later notify
        // call, such as the one in addData.
        mDataList.clear()
    }

    fun addData(dataList: ArrayList<Notice>) {
        // New notices are appended after the existing ones, and then every row is rebound.
        mDataList.addAll(dataList)
        notifyDataSetChanged()
    }

    inner class ViewHolder(
        view: View
    ) : RecyclerView.ViewHolder(view) {
        private val ivNew = view.findViewById<ImageView>(R.id.ivNew)
        private val tvDate = view.findViewById<TextView>(R.id.tvDate)
        private val tvTitle = view.findViewById<TextView>(R.id.tvTitle)
        private val tvContent1 = view.findViewById<TextView>(R.id.tvContent1)
        private val tvContent2 = view.findViewById<TextView>(R.id.tvContent2)
        private val tvContent3 = view.findViewById<TextView>(R.id.tvContent3)
        private val v: View = view
        fun setData(data: Notice, listener: OnItemClickListener?) {
            tvDate.text = DateUtils.formatTimestamp(data.pushTime, "yyyy-MM-dd HH:mm")
            // When state is 1, the new marker is hidden and the title is grey (#666666). Any other
            // value shows the marker and a darker title (#333333).
            when (data.state) {
                1 -> {
                    ivNew.visibility = View.GONE
                    tvTitle.setTextColor(Color.parseColor("#666666"))
                }
                else -> {
                    ivNew.visibility = View.VISIBLE
                    tvTitle.setTextColor(Color.parseColor("#333333"))
                }
            }
            itemView.apply {
                // Holders are reused, so the texts and click handler are reset first; otherwise a
                // row with no usable contentData would keep the previous notice's title, lines and
                // click action.
                var id = ""
                var content = data.content
                setOnClickListener(null)
                tvTitle.text = ""
                tvContent1.text = ""
                tvContent2.text = ""
                tvContent3.text = ""
                // When contentData is null or empty, binding stops here, and the row shows only
                // the date and the new-marker state, with blank texts and no click action.
                val jsonStr = data.contentData ?: return
                if (jsonStr.isEmpty()) return@apply
                try {
                    // Each key is replaced in the content by its "name"; the "id" entry holds the message itself
                    val jsonObject = JSONObject(jsonStr)
                    jsonObject.keys().forEach {
                        // Every value must itself be a JSON object, or JSONObject throws and the
                        // catch below leaves the row blank. For example, key "k1" with value
                        // {"name":"N"} turns the content "k1 joined" into "N joined".
                        val jo = JSONObject(jsonObject.opt(it).toString())
                        val name = jo.optString("name")
                        content = content.replace(it, name)
                        if (it == "id") {
                            // The whole "id" object is kept as a JSON string so that Gson can map
                            // it onto SignMessageBean.
                            id = jo.toString()
                        }
                    }
                    val messageBean = GsonUtil.fromJson(id, SignMessageBean().javaClass) as SignMessageBean
                    // Type 1 shows name, phone and class; 3 shows applicant and class; 2 and 4
                    // show only the substituted content in the third line; any other type shows
                    // the content in the second line and hides the other two.
                    when (messageBean.messageType) {
                        1 -> {
                            tvTitle.txtRes(R.string.信息修改)
                            tvContent1.visibility = View.VISIBLE
                            tvContent1.keyValue(R.string.name, messageBean.userName)
                            tvContent2.keyValue(R.string.phone, messageBean.phone)
                            tvContent3.keyValue(R.string.Class, messageBean.className)
                        }
                        2 -> {
                            tvTitle.txtRes(R.string.信息修改)
                            tvContent1.visibility = View.GONE
                            tvContent2.visibility = View.GONE
                            tvContent3.text = content

                        }
                        3 -> {
                            tvTitle.txtRes(R.string.班级加入)
                            tvContent1.visibility = View.GONE
                            tvContent2.keyValue(R.string.申请人, messageBean.userName)
                            tvContent3.keyValue(R.string.Class, messageBean.className)
                        }
                        4 -> {
                            tvTitle.txtRes(R.string.班级加入)
                            tvContent1.visibility = View.GONE
                            tvContent2.visibility = View.GONE
                            tvContent3.text = content
                        }
                        else -> {
                            tvTitle.txtRes(R.string.留离校通知)
                            tvContent1.visibility = View.GONE
                            tvContent2.text = content
                            tvContent3.visibility =  View.GONE
                        }
                    }

                    // This handler is set only after parsing succeeds, so a row whose JSON fails
                    // stays unclickable. It passes messageType rather than the row position.
                    setOnClickListener {
                        listener?.onItemClicked(messageBean.messageType, data)
                    }
                } catch (e: Exception) {
                    // Any parsing or mapping error is only printed, and the row keeps the blank
                    // state set above.
                    e.printStackTrace()
                }
            }
        }
    }

    interface OnItemClickListener {
        /**
         * type receives the messageType of the clicked notice's "id" entry.
         */
        fun onItemClicked(type: Int, data: Notice)
    }
}
