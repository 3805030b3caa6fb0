/*
 * Renders question notices in a RecyclerView. Each row shows a formatted push time, plus a marker
 * and title colour picked from the notice's state. The JSON string in contentData is then parsed
 * to fill the title and two key-value lines according to its messageType. When that JSON carries
 * issueInfoDTO, it is decoded with GsonUtil into a StuQuesDetail that supplies names and topics;
 * otherwise an empty StuQuesDetail is used. A tapped row reports its position, an id and the
 * message type to the listener from setOnItemClickListener. The list is the caller's own
 * ArrayList, which clear and addData change in place.
 */
package com.norroza.online.edu.common.adapter.ques_manage

import android.annotation.SuppressLint
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.ResNotice
import com.norroza.online.edu.api.bean.response.UserInfo
import com.norroza.online.edu.api.bean.response.ques_manage.QuesType
import com.norroza.online.edu.api.bean.response.ques_manage.StuQuesDetail
import com.norroza.online.edu.utils.GsonUtil
import org.json.JSONObject
import unnamed.DateUtils
import unnamed.getTxt
import unnamed.keyValue
import unnamed.txtRes

/**
 *
 * 问题消息回执
 *
 */
class QuesFreeBackNoticeAdapter(private var mDataList: ArrayList<ResNotice.Notice>) : RecyclerView.Adapter<QuesFreeBackNoticeAdapter.ViewHolder>() {
    /**
     * Handed to rows at bind time, so a listener set later reaches already bound rows only after
     * they are rebound, for example by addData's notifyDataSetChanged.
     */
    private var mListener: NoticeClickListener? = null
    private var editable: Int = 0
    override fun getItemCount(): Int = mDataList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val itemData = mDataList[position]
        holder.setData(itemData, mListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_notice_sign, parent, false))
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val ivNew = view.findViewById<ImageView>(R.id.ivNew)
        private val tvDate = view.findViewById<TextView>(R.id.tvDate)
        private val tvTitle = view.findViewById<TextView>(R.id.tvTitle)
        private val tvContent1 = view.findViewById<TextView>(R.id.tvContent1)
        private val tvContent2 = view.findViewById<TextView>(R.id.tvContent2)
        private val tvContent3 = view.findViewById<TextView>(R.id.tvContent3)
        private val rootView = view
        @SuppressLint("SetTextI18n")
        fun setData(data: ResNotice.Notice, listener: NoticeClickListener?) {
            // pushTime is formatted to minute precision with the pattern given here.
            tvDate.text = DateUtils.formatTimestamp(data.pushTime, "yyyy-MM-dd HH:mm")
            // State 1 hides the new marker and draws the title in the lighter #666666; any other
            // state, including 0, shows the marker and the darker #333333.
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
            // With null or empty contentData only the date and marker are bound; title, contents
            // and click handler are cleared.
            if (data.contentData?.isNotEmpty() != true) {
                tvTitle.text = ""
                tvContent2.text = ""
                tvContent3.text = ""
                rootView.setOnClickListener(null)
                return
            }
            try {
                // Malformed contentData makes JSONObject throw. The catch below then prints the
                // trace, and the row keeps its new date and marker but the title, contents and
                // click handler from this holder's previous bind.
                val msgBean = JSONObject(data.contentData)
                // The notice's own content text, used as the whole title for type 4 and as a
                // prefix for types 1 and else.
                val qInfo = data.content
                //查询问题信息
                val quesInfo = if (!msgBean.optString("issueInfoDTO").isNullOrEmpty()) GsonUtil.fromJson(msgBean.optString("issueInfoDTO"), StuQuesDetail::class.java) as StuQuesDetail else StuQuesDetail()
                // optInt gives 0 for a missing messageType, which lands in the else branch; for
                // example, messageType 3 shows the solving user where other types show the
                // initiator.
                when (msgBean.optInt("messageType")) {

                    1 -> {
                        // Type 1 joins content and the resource text with a comma, while the else
                        // branch joins them with nothing between.
                        tvTitle.text = "$qInfo,${tvTitle.getTxt(R.string.您有新的问题需要解决)}"
                        tvContent1.visibility = View.GONE
                        // isAnonymity 0 shows the noName resource text instead of the initiator;
                        // any other value shows initiatorUser's name.
                        tvContent2.keyValue(R.string.发起人, if (quesInfo.isAnonymity == 0) tvContent2.getTxt(R.string.noName) else quesInfo.initiatorUser?.name.toString())
                        tvContent3.keyValue(R.string.问题主题, quesInfo.issueTypeDTO?.name.toString())
                    }
                    2 -> {
                        tvTitle.txtRes(R.string.您有新的问题需要解决)
                        tvContent1.visibility = View.GONE
                        tvContent2.keyValue(R.string.发起人, if (quesInfo.isAnonymity == 0) tvContent2.getTxt(R.string.noName) else quesInfo.initiatorUser?.name.toString())
                        tvContent3.keyValue(R.string.回复主题, quesInfo.issueTypeDTO?.name.toString())
                    }
                    3 -> {
                        tvTitle.txtRes(R.string.您有新的问题需要解决)
                        tvContent1.visibility = View.GONE
                        tvContent2.keyValue(R.string.回复人, quesInfo.solveUser?.name.toString())
                        tvContent3.keyValue(R.string.回复主题, quesInfo.issueTypeDTO?.name.toString())
                    }
                    // Type 4 reads everything from the message JSON rather than quesInfo;
                    // getString throws when userName or title is absent, and the catch takes over
                    // after the title is already set.
                    4 -> {
                        tvTitle.text = qInfo
                        tvContent1.visibility = View.GONE
                        // roleType 2 selects the feedback label; any other value, including a
                        // missing key read as 0, selects the initiator label.
                        if (msgBean.optInt("roleType") != 2) {
                            tvContent2.keyValue(R.string.发起人, msgBean.getString("userName"))
                        } else {
                            tvContent2.keyValue(R.string.反馈人, msgBean.getString("userName"))
                        }
                        tvContent3.keyValue(R.string.quesTitle, msgBean.getString("title"))
                    }
                    else -> {
                        tvTitle.text = "$qInfo${tvTitle.getTxt(R.string.您有新的问题需要解决)}"
                        tvContent1.visibility = View.GONE
                        tvContent2.keyValue(R.string.发起人, if (quesInfo.isAnonymity == 0) tvContent2.getTxt(R.string.noName) else quesInfo.initiatorUser?.name.toString())
                        // Unlike types 1 to 3, the topic line here shows issueTypeDTO's labelText
                        // rather than its name.
                        tvContent3.keyValue(R.string.问题主题, quesInfo.issueTypeDTO?.labelText.toString())
                    }
                }
                // Attached only after a branch binds without throwing, so a failing row gets no
                // new handler.
                rootView.setOnClickListener {
                    // adapterPosition is read at tap time. The id sent is quesInfo.id when
                    // issueInfoDTO was present, otherwise the message's own id, which is 0 if that
                    // key is missing.
                    listener?.onItemClicked(adapterPosition, if (msgBean.optString("issueInfoDTO")?.isNotEmpty() == true) quesInfo.id else msgBean.optInt("id"), msgBean.optInt("messageType"))
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    fun setOnItemClickListener(listener: NoticeClickListener?) {
        this.mListener = listener
    }

    /**
     * Stores the flag and rebinds every row.
     */
    fun setEditable(editable: Int) {
        this.editable = editable
        notifyDataSetChanged()
    }

    /**
     * Empties the caller's list without notifying the view; a following addData performs the
     * redraw.
     */
    fun clear() {
        mDataList.clear()
    }

    /**
     * Appends to the shared list and rebinds all rows rather than notifying only the inserted
     * range.
     */
    fun addData(dataList: ArrayList<ResNotice.Notice>) {
        mDataList.addAll(dataList)
        notifyDataSetChanged()
    }

    /**
     * Receives the row position, a question or message id, and the messageType of the tapped
     * notice.
     */
    interface NoticeClickListener {
        fun onItemClicked(pos: Int, quesId: Int, msgType: Int)
    }

}
