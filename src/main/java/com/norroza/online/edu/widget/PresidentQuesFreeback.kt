/*
 * Shows a feedback reply to a question. Each constructor inflates the layout, gives rvList a
 * three-column grid for media and gives rvList2 a vertical list for documents. initContent fills
 * the heading, reply text, status and formatted feedback time from a PresidentQuesDetails. When
 * feedback attachments exist, initFiles1 collects video and then image paths into pic1, and
 * initFiles2 turns document entries into QuesFile rows. Both adapters report taps to the single
 * listener set by setOnImgClick.
 */
package com.norroza.online.edu.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.request.president_ques.IssuesFileReq
import com.norroza.online.edu.api.bean.response.president_ques.PresidentQuesDetails
import com.norroza.online.edu.api.bean.response.work.QuesFile
import com.norroza.online.edu.common.adapter.SmallImgAdapter
import com.norroza.online.edu.common.adapter.work.QuesFilesAdapter
import unnamed.AppConfig
import unnamed.resKeyValue
import unnamed.keyValue
import unnamed.txtRes
import unnamed.toFullDateTime

class PresidentQuesFreeback : LinearLayout {
    private val tag: String = "PresidentQuesFreeback"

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
        LayoutInflater.from(context).inflate(R.layout.president_ques_freeback, this, true)
        val rv: RecyclerView = findViewById(R.id.rvList)
        rv.layoutManager = GridLayoutManager(context, 3)

        val rv2: RecyclerView = findViewById(R.id.rvList2)
        rv2.layoutManager = LinearLayoutManager(context)
    }

    @SuppressLint("SetTextI18n")
    fun initContent(index: Int, detail: PresidentQuesDetails) {
        // An index above zero gives a numbered heading; zero or a negative index falls back to the
        // fixed feedback heading.
        if (index > 0) {
            val tvType: TextView = findViewById(R.id.tvType)
            tvType.keyValue(R.string.ques_append_num, index.toString())
        } else {
            findViewById<TextView>(R.id.tvType).txtRes(R.string.问题反馈)
        }
        val tvContent: TextView = findViewById(R.id.tvContent)
        tvContent.text = detail.backContent
        val tvState: TextView = findViewById(R.id.tvState)
        tvState.text = context.resKeyValue(
                R.string.问题状态, when (detail.state) {
            1 -> R.string.处理中
            2 -> R.string.已解决
            else -> R.string.未解决
        }
        )
        val tvTime: TextView = findViewById(R.id.tvTime)
        tvTime.keyValue(R.string.反馈时间, detail.feedbackTime.toFullDateTime())
        // Both attachment lists are filled only when presidentIssueFiles and its feedback part are
        // present.
        detail.presidentIssueFiles?.run {
            feedback?.let {
                initFiles1(it.video, it.image)
                initFiles2(it.file)
            }
        }
    }

    //图片附件
    private val pic1 = ArrayList<String>()

    private fun initFiles1(videos: ArrayList<IssuesFileReq>?, images: ArrayList<IssuesFileReq>?) {
        // Clearing first keeps entries from an earlier initContent call out of the list.
        pic1.clear()
        // Videos come before images, so videos [a] and images ["", b] give [a, b]; the click
        // callback reads this same list, so positions line up.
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

        // If no entry has a usable path, the method returns before any adapter is built.
        if (pic1.isEmpty()) {
            return
        }
        val adapter = SmallImgAdapter(pic1, context)
        adapter.setOnItemClickListener(object : SmallImgAdapter.OnItemClickListener {
            override fun onItemClicked(pos: Int, data: String) {
                onImgClick?.onImgClick(pic1, pos)
            }

        })
        adapter.setEditable(8)
        findViewById<RecyclerView>(R.id.rvList).adapter = adapter
    }

    //文件附件
    private val files = ArrayList<QuesFile>()

    private fun initFiles2(items: ArrayList<IssuesFileReq>?) {
        files.clear()
        items?.forEach {
            // Only entries with fileType 2 and a non-empty path become rows; all other entries are
            // dropped.
            if (it.fileType == 2 && it.filePath.isNullOrEmpty().not()) {
                val f = QuesFile()
                f.fileUrl = it.filePath
                f.fileName = it.fileName
                files.add(f)
            }
        }
        if (files.isEmpty()) {
            return
        }
        val adapter = QuesFilesAdapter(files)
        adapter.setOnItemClickListener(object : QuesFilesAdapter.OnFileItemClickListener {
            override fun onItemClicked(pos: Int, data: QuesFile) {
                // A document tap sends a one-element list holding that file's URL, so the position
                // is always 0.
                onImgClick?.onImgClick(arrayListOf(data.fileUrl), 0)
            }
        })
        // Color.parseColor throws IllegalArgumentException if the configured value is not a colour
        // string it can parse.
        adapter.setTextColor(Color.parseColor(AppConfig.colorGreen))
        findViewById<RecyclerView>(R.id.rvList2).adapter = adapter
    }

    /**
     * Shared by both adapters' callbacks and read at tap time; while it is null, taps do nothing.
     */
    private var onImgClick: OnImgClickListener? = null
    fun setOnImgClick(onImgClick: OnImgClickListener) {
        this.onImgClick = onImgClick
    }

    interface OnImgClickListener {
        fun onImgClick(arr: ArrayList<String>, pos: Int)
    }
}
