/*
 * Shows the original question. Each constructor inflates the layout and gives rvList a
 * three-column grid. initContent then sets a fixed heading, the title, the body text and the
 * formatted submission time from a PresidentQuesDetails. When ask attachments exist, their video
 * and image paths are gathered into pic1 and shown via a SmallImgAdapter. A tap passes pic1 and
 * the tapped position to the listener registered with setOnImgClick.
 */
package com.norroza.online.edu.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.request.president_ques.IssuesFileReq
import com.norroza.online.edu.api.bean.response.president_ques.PresidentQuesDetails
import com.norroza.online.edu.common.adapter.SmallImgAdapter
import unnamed.keyValue
import unnamed.txtRes
import unnamed.toFullDateTime

class PresidentQuesInfo : LinearLayout {
    private val tag: String = "PresidentQuesInfo"

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init()
    }

    private fun init() {
        // Inflating into this view before any lookup is what lets initContent find its children by
        // id.
        LayoutInflater.from(context).inflate(R.layout.president_ques_info, this, true)
        val rv: RecyclerView = findViewById(R.id.rvList)
        rv.layoutManager = GridLayoutManager(context, 3)
    }

    @SuppressLint("SetTextI18n")
    fun initContent(detail: PresidentQuesDetails) {
        val tvType: TextView = findViewById(R.id.tvType)
        tvType.txtRes(R.string.quesContent2)
        val tvTitle: TextView = findViewById(R.id.tvTitle)
        tvTitle.keyValue(R.string.quesTitle, detail.title)
        val tvContent: TextView = findViewById(R.id.tvContent)
        tvContent.text = detail.content
        val tvTime: TextView = findViewById(R.id.tvTime)
        tvTime.keyValue(R.string.提交时间, detail.createTime.toFullDateTime())
        // Attachments need both presidentIssueFiles and its ask part; without them this call
        // attaches no adapter to the grid.
        detail.presidentIssueFiles?.run { this.ask?.let { initFiles1(it.video, it.image) } }
    }

    //图片附件
    private val pic1 = ArrayList<String>()

    private fun initFiles1(videos: ArrayList<IssuesFileReq>?, images: ArrayList<IssuesFileReq>?) {
        // Clearing first keeps paths from an earlier initContent call out of the list.
        pic1.clear()
        // Videos are added before images and blank paths are skipped, so videos ["", a] and images
        // [b] give [a, b].
        videos?.forEach {
            if (it.filePath.isNullOrEmpty().not()) {
                pic1.add(it.filePath)
            }
        }
        images?.forEach {
            if (it.filePath.isNullOrEmpty().not()) {
                pic1.add(it.filePath)
            }
        }

        // If no entry has a usable path, the method returns before an adapter is built.
        if (pic1.isEmpty()) {
            return
        }
        val adapter = SmallImgAdapter(pic1, context)
        adapter.setOnItemClickListener(object : SmallImgAdapter.OnItemClickListener {
            override fun onItemClicked(pos: Int, data: String) {
                // The tap position indexes pic1, which is the same list the adapter displays.
                if (onImgClick != null) onImgClick?.onImgClick(pic1, pos)
            }

        })
        adapter.setEditable(8)
        findViewById<RecyclerView>(R.id.rvList).adapter = adapter
    }

    /**
     * Null until setOnImgClick is called; taps are ignored while it is null, and it can be set
     * before or after initContent.
     */
    private var onImgClick: OnImgClickListener? = null
    fun setOnImgClick(onImgClick: OnImgClickListener) {
        this.onImgClick = onImgClick
    }

    interface OnImgClickListener {
        fun onImgClick(arr: ArrayList<String>, pos: Int)
    }
}
