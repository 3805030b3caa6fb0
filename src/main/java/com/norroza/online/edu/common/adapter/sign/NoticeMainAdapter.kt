package com.norroza.online.edu.common.adapter.sign

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.RedPoint
import com.norroza.online.edu.base.MyApplication

import org.json.JSONObject

import unnamed.AppConfig
import unnamed.DateUtils
import unnamed.txtRes

class NoticeMainAdapter(
    private val mDataList: MutableList<RedPoint.InstationMsgTypeCountRespListBean>,
    private val context: Context?
) : RecyclerView.Adapter<NoticeMainAdapter.ViewHolder>() {
    private var mListener: OnItemClickListener? = null
    private var isShow = 0

    interface OnItemClickListener {
        fun onItemClicked(pos: Int, data: RedPoint.InstationMsgTypeCountRespListBean)
    }

    override fun getItemCount(): Int {
        return mDataList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.setData(mDataList[position], mListener, context)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_notice_main, parent, false))
    }

    fun setOnItemClickListener(mListener: OnItemClickListener?) {
        this.mListener = mListener
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val icon: ImageView = view.findViewById(R.id.ivIcon)
        private val type: TextView = view.findViewById(R.id.tvType)
        private val point: TextView = view.findViewById(R.id.tvPoint)
        private val content: TextView = view.findViewById(R.id.tvContent)
        private val time: TextView = view.findViewById(R.id.tvTime)
        private val view: RelativeLayout = view.findViewById(R.id.rlItem)

        fun setData(data: RedPoint.InstationMsgTypeCountRespListBean, listener: OnItemClickListener?, context: Context?) {
            val info = data.lastMessageDTO
            if (info != null) {
                time.text = DateUtils.formatTimestamp(info.pushTime, "yyyy-MM-dd HH:mm")
                content.visibility = View.VISIBLE
                var msg = info.content
                if (info.contentData != null && info.contentData.isNotEmpty()) {
                    try {
                        // contentData maps placeholders in the message to objects carrying a "name"
                        val jsonObj = JSONObject(info.contentData)
                        val keySet = jsonObj.keys()
                        while (keySet.hasNext()) {
                            val key = keySet.next()
                            val json = JSONObject(jsonObj.opt(key).toString())
                            val value = json.optString("name")
                            msg = msg.replace(key, value, false)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                content.text = msg
            }
            point.text = if (data.count > 99) "99+" else data.count.toString()
            if (data.count > 0) point.visibility = View.VISIBLE
            when (data.type) {
                1 -> {
                    icon.setImageResource(R.mipmap.icon_kc)
                    type.txtRes(R.string.course)
                }
                2 -> {
                    icon.setImageResource(R.mipmap.icon_zuoye)
                    type.txtRes(R.string.作业)
                }
                3 -> {
                    icon.setImageResource(R.mipmap.icon_hf)
                    type.txtRes(R.string.回复)
                }
                4 -> {
                    icon.setImageResource(R.mipmap.notice_os)
                    type.txtRes(R.string.审核)
                }
                5 -> {
                    icon.setImageResource(R.mipmap.icon_sj)
                    type.txtRes(R.string.考试)
                }
                6 -> {
                    icon.setImageResource(R.mipmap.notice_os)
                    type.txtRes(R.string.人员)
                }
                7 -> {
                    icon.setImageResource(R.mipmap.icon_jq)
                    type.txtRes(R.string.假勤)
                }
                8 -> {
                    icon.setImageResource(R.mipmap.notice_sign)
                    type.txtRes(R.string.签到)
                }
                9 -> {
                    icon.setImageResource(R.mipmap.notice_os)
                    type.txtRes(R.string.系统)
                }
                10 -> {
                }
                11 -> {
                    icon.setImageResource(R.mipmap.notice_ques)
                    type.txtRes(
                        if (MyApplication.getInstance()?.userInfo != null && (MyApplication.getInstance()?.userInfo?.type != AppConfig.typeOne
                                    ||  MyApplication.getInstance()?.userInfo?.isDouble == AppConfig.typeTwo)
                        ) {
                            R.string.quesFree
                        } else {
                            R.string.home_ques_manage
                        }
                    )
                }
                12 -> {
                    icon.setImageResource(R.mipmap.notice_examine)
                    type.txtRes(R.string.考核通知)
                }
                13 -> {
                    icon.setImageResource(R.mipmap.icon_class_notice)
                    type.txtRes(R.string.joinClassNotice)
                }
                14 -> {
                    icon.setImageResource(R.mipmap.icon_kc)
                    type.txtRes(R.string.直播课程)
                }
                15 -> {
                    icon.setImageResource(R.drawable.icon_questionnaire_notice)
                    type.txtRes(R.string.问卷调查)
                }
                29 -> {
                    icon.setImageResource(R.drawable.icon_evaluation)
                    type.txtRes(R.string.评教通知)
                }
                
                else -> {
                    icon.setImageResource(R.mipmap.home_ques)
                    type.txtRes(R.string.other)
                }
            }
            if (listener != null && isShow == 0) view.setOnClickListener {
                listener.onItemClicked(
                    adapterPosition,
                    data
                )
            }
        }
    }

    fun clear() {
        mDataList.clear()
    }

    fun addData(dataList: ArrayList<RedPoint.InstationMsgTypeCountRespListBean>) {
        mDataList.addAll(dataList)
        notifyDataSetChanged()
    }

    fun setShow(visible: Int) {
        this.isShow = visible
        notifyDataSetChanged()
    }

}
