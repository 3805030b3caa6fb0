/*
 * A LinearLayout compound view that inflates free_back_details and renders one feedback entry of a
 * StuQuesDetail: status and time rows, question title and description, an optional reply block,
 * and two three-column image grids. initContent is the entry point; it builds "key：value" strings
 * and hands each one to initQuesContent, which turns it into a row and may colour a marked span.
 * Rows are appended to llContent, llQues and llAnswer on each call without removing earlier ones.
 * The image lists pic1 and pic2 are shared with the grid click callbacks, so the ImgClickListener
 * receives the whole list and the tapped position.
 */
package com.norroza.online.edu.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.ques_manage.StuQuesDetail
import com.norroza.online.edu.common.adapter.SmallImgAdapter
import kotlinx.android.synthetic.main.free_back_details.view.*
import unnamed.AppConfig
import unnamed.TextStyleUtils
import unnamed.getRes
import unnamed.keyValue
import unnamed.resKeyValue
import unnamed.toFullDateTime

/**
 * 自由反馈-详情
 */
class QuesFreeBackDetails : LinearLayout {
    private val tag = "QuesFreeBackDetails"
    private val pic1 = ArrayList<String>()
    private val pic2 = ArrayList<String>()
    private var onImgClick: ImgClickListener? = null

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init()
    }

    private fun init() {
        LayoutInflater.from(context).inflate(R.layout.free_back_details, this, true)
        // Both grids lay thumbnails out three per row; their adapters are only attached later, in
        // initFiles1 and initFiles2.
        rvList1.layoutManager = GridLayoutManager(context, 3)
        rvList2.layoutManager = GridLayoutManager(context, 3)
    }


    @SuppressLint("SetTextI18n")
    fun initContent(
        detail: StuQuesDetail,
        info: StuQuesDetail.IssueContentInfoDTOListBean,
        index: Int
    ) {
        val stuReplyList: MutableList<String> = ArrayList()
        // When the detail has several content entries and index is below their count, this entry
        // is forced to "unresolved" whatever isSolve says. For example, with 3 entries, indexes 0
        // to 2 take this branch, while index 3 falls through to isSolve.
        if (detail.issueContentInfoDTOList.size > 1 && index < detail.issueContentInfoDTOList.size) {
            ivState.setImageResource(R.mipmap.icon_wjj)
            stuReplyList.add(context.resKeyValue(R.string.学生反馈, R.string.未解决))
        } else {
            when (detail.isSolve) {
                0 -> {
                    stuReplyList.add(context.resKeyValue(R.string.学生反馈, R.string.未反馈)) //未反馈
                }
                1 -> { //已解决
                    ivState.setImageResource(R.mipmap.icon_yjj)
                    if (detail.isAdminSolve == 1) {
                        val stuFeedBack = context.getRes(R.string.学生反馈)
                        val resolved = context.getRes(R.string.resolved)
                        val by =
                            "（${context.getRes(R.string.系统管理员
                            )}:${detail.adminName}）"
                        // The admin part is wrapped in % markers so initQuesContent shows it in
                        // red. After the first "：" the value reads resolved%（admin:name）%, and the
                        // inner colon is ASCII, so it does not split the row.
                        stuReplyList.add("$stuFeedBack：$resolved%$by%")
                    } else stuReplyList.add(context.resKeyValue(R.string.学生反馈, R.string.resolved))
                }
                else -> {//未解决
                    ivState.setImageResource(R.mipmap.icon_wjj)
                    stuReplyList.add(context.resKeyValue(R.string.学生反馈, R.string.unsolved))
                }
            }
        }
        initFiles1(info.issueFileDTOList)
        initFiles2(info.issueFileDTOList)

        tvIndex.keyValue(R.string.ques_num, index.toString())
        // The !! throws a NullPointerException if the detail has no issue type, before any row is
        // added.
        val issueTypeDTO = detail.issueTypeDTO!!
        stuReplyList.add(context.keyValue(R.string.问题类型, issueTypeDTO.name))
        stuReplyList.add(context.keyValue(R.string.提交时间, detail.createTime.toFullDateTime()))
        // A positive feedbackTime is taken to mean a reply exists. The same test gates the reply
        // block further down.
        if (info.feedbackTime > 0) stuReplyList.add(
            context.keyValue(R.string.反馈时间, info.feedbackTime.toFullDateTime())
        )
        if (stuReplyList.isNotEmpty()) llContent.visibility = View.VISIBLE
        for (s in stuReplyList) {
            llContent.addView(initQuesContent(s))
        }

        //问题内容
        val quesContent: MutableList<String> = ArrayList()
        quesContent.add(context.keyValue(R.string.quesTitle, info.issueLabelContent)) //问题标题
        quesContent.add(context.keyValue(R.string.questionDesc, info.issueDesc)) //问题描述
        for (s in quesContent) llQues.addView(initQuesContent(s))
        //回复
        if (info.feedbackTime > 0) {
            rlAnswer.visibility = View.VISIBLE
            val teacherReplyList: MutableList<String> = ArrayList()
            teacherReplyList.add(context.keyValue(R.string.resolvedDesc, info.solveFlow)) //解决描述
            // Only 1, 2 and 3 have their own labels; any other value, including 0, shows as
            // processed.
            val state = when (info.solveProgress) {
                1 -> R.string.未读
                2 -> R.string.已读
                3 -> R.string.处理中
                else -> R.string.已处理
            }
            teacherReplyList.add(context.resKeyValue(R.string.当前状态, state))
            teacherReplyList.add(context.keyValue(R.string.resolvedMeasure, info.takeSteps))
            for (s in teacherReplyList) llAnswer.addView(initQuesContent(s))
        }
    }

    /**
     * "键：值" 形式的行；值中 #…# 或 %…% 之间的文字以颜色标出
     */
    @SuppressLint("SetTextI18n")
    private fun initQuesContent(detail: String): View {
        val issueView = LayoutInflater.from(context).inflate(R.layout.item_attendance, null, true)
        val tvKey = issueView.findViewById<TextView>(R.id.tvKey)
        val tvValue = issueView.findViewById<TextView>(R.id.tvValue)
        // Only the full-width colon splits a row. Without one, the whole string goes into tvKey.
        // The value is the text between the first and second "："; any further segments are
        // dropped, so "A：B：C" shows key "A：" and value "B".
        if (detail.contains("：")) {
            val split = detail.split("：")
            val value = split[1]
            tvKey.text = "${split[0]}："
            if (split.size > 1) {
                // The span runs from the first to the last marker, and # is checked before %. For
                // example, "x#abc#y" displays "xabcy" with "abc" green. A single marker fails the
                // test and is shown as typed.
                if (value.indexOf("#") < value.lastIndexOf("#")) {
                    val key = value.substring(value.indexOf("#") + 1, value.lastIndexOf("#"))
                    tvValue.text = TextStyleUtils.colorText(
                        value.replace("#", ""),
                        key,
                        AppConfig.colorGreen
                    )
                } else if (value.indexOf("%") < value.lastIndexOf("%")) {
                    val key = value.substring(value.indexOf("%") + 1, value.lastIndexOf("%"))
                    tvValue.text =
                        TextStyleUtils.colorText(value.replace("%", ""), key, AppConfig.colorRed)
                } else tvValue.text = value
            }
        } else tvKey.text = detail
        return issueView
    }

    /**
     * type 为 1 的图片
     */
    private fun initFiles1(imgs: List<StuQuesDetail.IssueContentInfoDTOListBean.IssueFileDTOListBean>) {
        // Clearing keeps repeated calls from piling up URLs in the list that the click callback
        // hands out.
        pic1.clear()
        imgs.forEach {
            // Only entries with fileType 1 and a non-empty URL are kept; type decides which of the
            // two grids they go to.
            if (it.type == 1 && it.fileType == 1 && !it.url.isNullOrEmpty()) pic1.add(it.url!!)
        }
        // With no matching images, llFile1 keeps its layout visibility and no adapter is set.
        if (pic1.isEmpty()) return
        llFile1.visibility = View.VISIBLE
        val adapter = SmallImgAdapter(pic1, context)
        adapter.setOnItemClickListener(object : SmallImgAdapter.OnItemClickListener {
            override fun onItemClicked(pos: Int, data: String) {
                // The listener is read at click time, so setOnImgClick works whether it is called
                // before or after initContent. A null listener makes the tap do nothing.
                onImgClick?.onImgClick(pic1, pos)
            }
        })
        adapter.setEditable(View.GONE)
        rvList1.adapter = adapter
    }

    /**
     * type 为 2 的图片
     */
    private fun initFiles2(imgs: List<StuQuesDetail.IssueContentInfoDTOListBean.IssueFileDTOListBean>) {
        pic2.clear()
        imgs.forEach {
            // The same filter as initFiles1, but for type 2, feeding llFile2 and rvList2.
            if (it.type == 2 && it.fileType == 1 && !it.url.isNullOrEmpty()) pic2.add(it.url!!)
        }
        if (pic2.isEmpty()) return
        llFile2.visibility = View.VISIBLE
        val adapter = SmallImgAdapter(pic2, context)
        adapter.setOnItemClickListener(object : SmallImgAdapter.OnItemClickListener {
            override fun onItemClicked(pos: Int, data: String) {
                onImgClick?.onImgClick(pic2, pos)
            }
        })
        adapter.setEditable(View.GONE)
        rvList2.adapter = adapter
    }

    interface ImgClickListener {
        fun onImgClick(arr: ArrayList<String>, pos: Int)
    }

    fun setOnImgClick(onImgClick: ImgClickListener) {
        this.onImgClick = onImgClick
    }

    /**
     * visible is a View visibility constant. It is applied together to the index label and both
     * separator lines.
     */
    fun setIndexInfo(visible: Int) {
        tvIndex.visibility = visible
        tvLine1.visibility = visible
        tvLine2.visibility = visible
    }
}
