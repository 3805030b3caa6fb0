package com.norroza.online.edu.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.AnswerBean
import com.norroza.online.edu.api.bean.response.SingleQues
import com.norroza.online.edu.api.bean.response.work.QuesAudios
import com.norroza.online.edu.api.bean.response.work.QuesFile
import com.norroza.online.edu.common.adapter.ImgAdapter
import com.norroza.online.edu.common.adapter.work.OptionAudioAdapter
import com.norroza.online.edu.common.adapter.work.QuesFilesAdapter
import com.norroza.online.edu.utils.GsonUtil
import org.json.JSONObject
import unnamed.TextStyleUtils

/**
 * Explanation block under a homework question. initQuesParse shows the question's own
 * explanation (text, a link to the video explanation, attached files); initTeacherParse shows the
 * teacher's comment (text, pictures and files, recorded audios). Taps are reported to the
 * ParseClickListener.
 */
class ParseView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {

    interface ParseClickListener {
        fun onParseClick(target: String)
        fun onOptionClick(target: String, all: ArrayList<String>)
        fun onAudioClick(ad: QuesAudios)
        fun onFileClick(target: QuesFile, all: ArrayList<QuesFile>)
    }

    private var onOptionClick: ParseClickListener? = null
    private val space = (10 * resources.displayMetrics.density).toInt()

    init {
        orientation = VERTICAL
        setPadding(space, space / 2, space, space / 2)
    }

    fun setOnOptionClick(listener: ParseClickListener) {
        onOptionClick = listener
    }

    fun initQuesParse(ques: SingleQues) {
        removeAllViews()
        val text = TextView(context).apply { setTextColor(Color.parseColor("#333333")) }
        TextStyleUtils.setHtmlText(context.getString(R.string.解析值, ques.explainText ?: ""), text, context)
        addView(text)
        val video = ques.videoParsing
        if (!video.isNullOrEmpty()) {
            addView(TextView(context).apply {
                setText(R.string.widget_parse_video)
                setTextColor(Color.parseColor("#09AD85"))
                setPadding(0, space / 2, 0, space / 2)
                setOnClickListener { onOptionClick?.onParseClick(video) }
            })
        }
        if (!ques.explainUrl.isNullOrEmpty()) {
            val files = runCatching { GsonUtil.parseList(ques.explainUrl, QuesFile::class.java) }.getOrNull()
            if (!files.isNullOrEmpty()) addFiles(files)
        }
    }

    fun initTeacherParse(ques: SingleQues) {
        removeAllViews()
        val comment = ques.comment ?: ""
        val text = TextView(context).apply { setTextColor(Color.parseColor("#333333")) }
        TextStyleUtils.setHtmlText(context.getString(R.string.评语值, commentContent(comment)), text, context)
        addView(text)
        val pics = ArrayList<String>()
        val files = ArrayList<QuesFile>()
        if (comment.contains("\$#")) {
            // "text$#url$#url": every piece holding a link is a picture.
            comment.split(Regex("\\$#")).filter { it.isNotEmpty() && it.contains("http") }.forEach { pics.add(it) }
        } else if (comment.trim().startsWith("{")) {
            runCatching { GsonUtil.fromJsonTyped(comment, AnswerBean::class.java) }.getOrNull()?.let { bean ->
                pics.addAll(bean.imgs)
                pics.addAll(bean.videos)
                pics.addAll(bean.audio)
                pics.addAll(bean.txts)
                files.addAll(bean.docs)
                files.addAll(bean.zips)
            }
        }
        if (pics.isNotEmpty()) {
            val adapter = ImgAdapter(pics, context)
            adapter.setEditable(View.GONE)
            adapter.setOnItemClickListener(object : ImgAdapter.OnItemClickListener {
                override fun onItemClicked(pos: Int, data: String) {
                    onOptionClick?.onOptionClick(data, pics)
                }
            })
            addView(RecyclerView(context).apply {
                layoutManager = GridLayoutManager(context, 4)
                this.adapter = adapter
            })
        }
        if (files.isNotEmpty()) addFiles(files)
        val audios = ques.tworkQuestionAudioList
        if (!audios.isNullOrEmpty()) {
            val adapter = OptionAudioAdapter(audios, context)
            adapter.setEditable(false)
            adapter.setDelete(false)
            adapter.setOnItemClickListener(object : OptionAudioAdapter.OnAudioItemClickListener {
                override fun onItemClicked(pos: Int, type: Int) {
                    // Only the play button (type 0) reaches the caller.
                    if (type == 0 && pos in audios.indices) onOptionClick?.onAudioClick(audios[pos])
                }
            })
            addView(RecyclerView(context).apply {
                layoutManager = LinearLayoutManager(context)
                this.adapter = adapter
            })
        }
    }

    private fun addFiles(files: ArrayList<QuesFile>) {
        val adapter = QuesFilesAdapter(files)
        adapter.setOnItemClickListener(object : QuesFilesAdapter.OnFileItemClickListener {
            override fun onItemClicked(pos: Int, data: QuesFile) {
                onOptionClick?.onFileClick(data, files)
            }
        })
        addView(RecyclerView(context).apply {
            layoutManager = LinearLayoutManager(context)
            this.adapter = adapter
        })
    }

    /**
     * The comment is either JSON with a "content" text or "text$#url$#..." whose first piece is
     * the text.
     */
    private fun commentContent(comment: String): String {
        if (comment.isEmpty()) return ""
        return runCatching {
            if (comment.trim().startsWith("{")) JSONObject(comment).optString("content")
            else comment.split(Regex("\\$#")).firstOrNull() ?: ""
        }.getOrDefault("")
    }
}
