/*
 * Lets a grader edit one SingleQues: a comment, a grid of attached images, a list of type-3
 * recordings and a score. initTeacherParse binds the question and copies its comment, images,
 * audios and score into the widgets under the isRendering guard. After that, each edit writes
 * straight back into the same question object: it rebuilds comment as AnswerBean JSON, replaces
 * the audio list, parses the score and sets isSelect. teachFile holds image paths with an optional
 * add tile at index 0, and audioFile holds every audio. Picking, viewing, playing, deleting,
 * renaming and saving are forwarded through OptionClickListener, while addPicPath, addAudioPath,
 * removeAudio and modifyAudio update the lists and the question.
 */
package com.norroza.online.edu.widget

import android.content.Context
import android.text.Editable
import android.text.Html
import android.text.InputFilter
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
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
import com.norroza.online.edu.common.adapter.work.QuesImgAdapter
import com.norroza.online.edu.utils.FileUtil
import com.norroza.online.edu.utils.GsonUtil

import org.json.JSONObject

import unnamed.TextStyleUtils
import unnamed.ToastUtils

/**
 * 批改区域：评语、图片、录音及评分
 */
class CorrectView : LinearLayout {

    /**
     * Only stored and returned through setAll and isAll; nothing in this view reads it.
     */
    private var isAll = false
    /**
     * Likewise only set and read through setIsRecord and isRecord.
     */
    private var isRecord = false
    /**
     * True only while initTeacherParse fills the fields, so scoreFilter accepts the text as it is
     * and the watchers do not write it back into the question.
     */
    private var isRendering = false
    /**
     * Returning null keeps the typed text, "" drops it, and any other string replaces it. The
     * filter builds the text that would result and allows only digits with at most one dot and two
     * decimals: with "3.2", typing "5" gives "3.25" and is kept, but a further "1" would give
     * three decimals and is dropped.
     */
    private val scoreFilter = InputFilter { source, start, end, dest, dstart, dend ->
        if (isRendering) return@InputFilter null
        val entered = source.subSequence(start, end).toString()
        if (entered.isEmpty()) return@InputFilter null
        if (!entered.matches(Regex("[0-9.]*"))) return@InputFilter ""
        val candidate = (dest.subSequence(0, dstart).toString() +
            entered +
            dest.subSequence(dend, dest.length).toString())
        // A leading dot is turned into "0.", so typing "." into an empty field yields "0.".
        if (candidate.startsWith(".")) return@InputFilter "0$entered"
        if (candidate.count { it == '.' } > 1) return@InputFilter ""
        val dotIndex = candidate.indexOf('.')
        if (dotIndex >= 0 && candidate.length - dotIndex - 1 > 2) return@InputFilter ""
        null
    }

    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView()
    }

    private val MAX = 6
    private var question: SingleQues? = null
    private var onOptionClick: OptionClickListener? = null
    private var layoutId = R.layout.work_correct_layout
    private var isEnable = true

    private fun initView() {
        LayoutInflater.from(context).inflate(layoutId, this, true)
        findViewById<RecyclerView>(R.id.rvList1).layoutManager = GridLayoutManager(context, 4)
        findViewById<RecyclerView>(R.id.rvList2).layoutManager = LinearLayoutManager(context)
        // Appends to any filters defined by the layout instead of replacing them.
        findViewById<EditText>(R.id.edtScore).filters =
            findViewById<EditText>(R.id.edtScore).filters + scoreFilter
        findViewById<TextView>(R.id.tvSave).setOnClickListener {
            onOptionClick?.onOptionClick(ClickType.SAVE_CORRECT, "", arrayListOf())
        }
        findViewById<EditText>(R.id.edtScore).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable) {
                if (isRendering) return
                val text = findViewById<EditText>(R.id.edtScore).text.toString().trim()
                // Blank or unparsable text stores 0.
                question?.score = if (text.isEmpty()) 0f else text.toFloatOrNull() ?: 0f
                question?.isSelect = true
            }
        })

        findViewById<EditText>(R.id.edtInput).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable) {
                if (isRendering) return
                val text = findViewById<EditText>(R.id.edtInput).text.toString()
                // When the field already holds exactly the stored comment text, nothing is
                // rewritten; otherwise both the comment JSON and the audio list are synced.
                if (text.isNotEmpty() && text == commentContent(question?.comment)) return
                setCommentForQues()
                addAudioAnswer()
            }

        })

    }

    /**
     * Replaces the current layout with the new one and reattaches all listeners and filters.
     */
    fun setLayoutId(layoutId: Int) {
        this.layoutId = layoutId
        // Views found by id after this come from the new layout; teachFile and audioFile are kept,
        // but the lists only get adapters again on the next call that sets them.
        removeAllViews()
        initView()
    }

    fun setScoreVisible(visible: Boolean) {
        val visibility = if (visible) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.tvScoreTitle).visibility = visibility
        findViewById<EditText>(R.id.edtScore).visibility = visibility
        findViewById<TextView>(R.id.tvScoreUnit).visibility = visibility
    }

    /**
     * Whole scores drop the fraction: 10f gives "10", and 2.5f gives "2.5".
     */
    private fun scoreText(score: Float): String {
        return if (score % 1f == 0f) score.toInt().toString() else score.toString()
    }

    /**
     * Returns true when there is nothing to check: no question, a hidden field or empty text.
     * Otherwise it shows a toast, focuses the field and returns false for a non-number, a negative
     * value, or a value above questionScore when that limit is positive, e.g. limit 10 with input
     * "12".
     */
    fun validateScore(): Boolean {
        val q = question ?: return true
        if (findViewById<EditText>(R.id.edtScore).visibility != View.VISIBLE) return true
        val text = findViewById<EditText>(R.id.edtScore).text.toString().trim()
        if (text.isEmpty()) return true
        val score = text.toFloatOrNull()
        if (score == null) {
            ToastUtils.showFormattedToast(context.getString(R.string.scoreNotNumber))
            findViewById<EditText>(R.id.edtScore).requestFocus()
            return false
        }
        if (score < 0f) {
            ToastUtils.showFormattedToast(context.getString(R.string.scoreNotNegative))
            findViewById<EditText>(R.id.edtScore).requestFocus()
            return false
        }
        if (q.questionScore > 0f && score > q.questionScore) {
            ToastUtils.showFormattedToast(context.getString(R.string.scoreOverMax, scoreText(q.questionScore)))
            findViewById<EditText>(R.id.edtScore).requestFocus()
            return false
        }
        return true
    }

    /**
     * Image paths shown in rvList1; when present, the add tile "drawable/pic_add.png" sits at
     * index 0 and is not counted as an image.
     */
    private val teachFile = ArrayList<String>()

    /**
     * All audios of the question; only entries with type 3 are listed, counted and named here.
     */
    private var audioFile = ArrayList<QuesAudios>()
    private val AUDIO_MAX = 10


    /**
     * 回显题目已有的批改内容（评语、图片、录音、分数）
     */
    fun initTeacherParse(question: SingleQues) {
        // The question object itself is kept, so later edits change it in place.
        this.question = question
        teachFile.clear()
        audioFile.clear()
        audioFile.addAll(question.tworkQuestionAudioList)
        // getCommentPic clears teachFile and refills it from the comment's attachments.
        if (question.comment?.isNullOrEmpty() == false) {
            getCommentPic(question.comment)
        }
        // The guard must cover both setText calls, or the watchers would rebuild comment and score
        // while the old values are still being loaded.
        isRendering = true
        TextStyleUtils.setHtmlIntoEditText(commentContent(question.comment), findViewById<EditText>(R.id.edtInput))
        findViewById<EditText>(R.id.edtScore).setText(
            if (question.score > 0f) scoreText(question.score) else ""
        )
        isRendering = false
        // The tile is offered only while fewer than six entries are present.
        if (teachFile.size < MAX) teachFile.add(0, "drawable/pic_add.png")
        setQuesImgAdapter(teachFile)
        setAudioAdapter(getAudios(3, audioFile))
        showNum()
    }

    /**
     * Returns the plain-text part of a stored comment: the "content" field when it is JSON,
     * otherwise the first "$#"-separated segment, so "good$#img1$#" gives "good". Any parse
     * failure gives "".
     */
    private fun commentContent(comment: String?): String {
        if (comment.isNullOrEmpty()) return ""
        return runCatching {
            if (comment.contains("content")) {
                JSONObject(comment).optString("content")
            } else {
                comment.split(Regex("\\$#")).dropLastWhile { it.isEmpty() }.firstOrNull() ?: ""
            }
        }.getOrDefault("")
    }

    /**
     * The "$#" form keeps only segments containing "http". Anything else is parsed as AnswerBean
     * JSON, and its images, videos, audio and txts are merged into teachFile in that order.
     */
    private fun getCommentPic(s: String) {
        teachFile.clear()
        if (s.contains("\$#")) {
            val split = s.split(Regex("\\$#")).dropLastWhile { it.isEmpty() }.toTypedArray()
            for (str in split) {
                if (str.isNotEmpty() && str.contains("http")) {
                    teachFile.add(str)
                }

            }
        } else {
            val bean = GsonUtil.fromJson(s, AnswerBean::class.java) as AnswerBean
            teachFile.addAll(bean.imgs)
            teachFile.addAll(bean.videos)
            teachFile.addAll(bean.audio)
            teachFile.addAll(bean.txts)
        }
    }

    /**
     * Returns a new list in the order of total; total itself is not changed.
     */
    private fun getFiles(type: String, total: ArrayList<QuesFile>): ArrayList<QuesFile> {
        val files = ArrayList<QuesFile>()
        for (f in total) {
            if (type == f.type) {
                files.add(f)
            }
        }
        return files
    }

    private fun getAudios(type: Int, total: ArrayList<QuesAudios>): ArrayList<QuesAudios> {
        val files = ArrayList<QuesAudios>()
        for (f in total) {
            if (type == f.type) {
                files.add(f)
            }
        }
        return files
    }

    private fun setQuesImgAdapter(pictures: ArrayList<String>) {
        val adapter = ImgAdapter(pictures, context)
        findViewById<RecyclerView>(R.id.rvList1).adapter = adapter
        adapter.setOnItemClickListener(object : ImgAdapter.OnItemClickListener {

            // data is the entry at pos in teachFile, so pos counts the add tile too. Tapping an
            // image opens the viewer with every image URL extracted from the stored comment, not
            // only the entries of teachFile.
            override fun onItemClicked(pos: Int, data: String) {
                if (data.contains("pic_add")) {
                    //add img
                    if (isEnable) {
                        onOptionClick?.onOptionClick(ClickType.ADD_IMG, "", arrayListOf())
                    }
                } else if (data.contains("del")) {
                    //delete img
                    teachFile.removeAt(pos)
                    // After a deletion from a full grid that has no tile, the tile comes back,
                    // e.g. six images become five plus the tile.
                    if (teachFile.size > 0 && teachFile[0].contains("pic_add").not()) {
                        teachFile.add(0, "drawable/pic_add.png")
                    }
                    adapter.notifyDataSetChanged()
                    setCommentForQues()
                } else {
                    //see img
                    onOptionClick?.onOptionClick(ClickType.SEE_IMG, data, TextStyleUtils.extractImageUrls(question?.comment))

                }
            }
        })
    }

    private fun setParseImgAdapter(pictures: ArrayList<QuesFile>) {
        val adapter = QuesImgAdapter(pictures, context)
        findViewById<RecyclerView>(R.id.rvList1).adapter = adapter
        adapter.setOnItemClickListener(QuesImgItemClickListener())
    }

    private fun setAudioAdapter(ads: ArrayList<QuesAudios>) {
        val adapter = OptionAudioAdapter(ads, context)
        adapter.setEditable(true)
        adapter.setBackRes(R.drawable.round5_gray_table_bg)
        adapter.setOnItemClickListener(object : OptionAudioAdapter.OnAudioItemClickListener {
            // pos refers to the filtered type-3 list the adapter shows, so the list is filtered
            // again to map pos back to the QuesAudios object.
            override fun onItemClicked(pos: Int, type: Int) {
                when (type) {
                    -1 -> {
                        //删除
                        onOptionClick?.onAudioClick(ClickType.DEL_AUDIO, getAudios(3, audioFile)[pos])
                    }
                    0 -> {
                        //播放
                        onOptionClick?.onAudioClick(ClickType.PLAY_AUDIO, getAudios(3, audioFile)[pos])
                    }
                    1 -> {
                        //修改名称
                        onOptionClick?.onAudioClick(ClickType.MODIFY_AUDIO, getAudios(3, audioFile)[pos])
                    }
                }
            }
        })
        findViewById<RecyclerView>(R.id.rvList2).adapter = adapter
    }

    private fun getStrings(files: ArrayList<QuesFile>): ArrayList<String> {
        val urls = ArrayList<String>()
        for (f in files) {
            urls.add(f.fileUrl)
        }
        return urls
    }

    /**
     * The counts leave out the add tile: [tile, a, b] shows "2/6". The audio counter uses only
     * type-3 entries.
     */
    private fun showNum() {
        if (teachFile.isNotEmpty()) {
            if (teachFile[0].contains("pic_add")) {
                findViewById<TextView>(R.id.tvNum).text = String.format("%d/%d", teachFile.size - 1, MAX)
            } else {
                findViewById<TextView>(R.id.tvNum).text = String.format("%d/%d", teachFile.size, MAX)
            }
        }
        findViewById<TextView>(R.id.tvAudioNum).text = String.format("%d/%d", getAudios(3, audioFile).size, AUDIO_MAX)
    }

    private fun setImgHtml(txt: String, view: TextView?) {
        // Each image tag is preceded by a line break before the text is rendered through
        // TextStyleUtils.
        if (txt.contains("<img")) {
            TextStyleUtils.setHtmlText(txt.replace(Regex("<img"), "<br/><img"), view, context)
        } else {
            var text = txt
            if (txt.contains("<style")) {
                // Removes the first style block; 8 is the length of "</style>".
                val sOrigin = txt.substring(txt.indexOf("<style"), txt.indexOf("</style>") + 8)
                text = txt.replace(sOrigin, "")
            }
            val tmp = Html.fromHtml(text)
            view!!.text = tmp
        }
    }

    /**
     * A list that already starts with the add tile is used as given. Otherwise the tile is
     * prepended only while the list has fewer than six entries. In both cases the comment JSON is
     * rebuilt.
     */
    fun setPicList(arrayList: ArrayList<String>?) {
        teachFile.clear()
        if (arrayList != null) {
            teachFile.addAll(arrayList)
            if (teachFile.isNotEmpty() && teachFile[0].contains("pic_add")) {
                setQuesImgAdapter(teachFile)
                setCommentForQues()
                return
            }
            if (arrayList.size < MAX) {
                teachFile.add(0, "drawable/pic_add.png")
            }
        }
        setQuesImgAdapter(teachFile)
        setCommentForQues()
    }

    /**
     * The tile stays while room is left. [tile, a, b, c, d] plus e gives six entries and keeps it;
     * one more image makes seven, so the tile at index 0 is dropped, leaving six images.
     */
    fun addPicPath(path: String) {
        teachFile.add(path)
        if (teachFile.size < MAX) {
            if (teachFile.isNotEmpty() && teachFile[0].contains("pic_add").not()) {
                teachFile.add(0, "drawable/pic_add.png")
            } else if (teachFile.isEmpty()) {
                teachFile.add(0, "drawable/pic_add.png")
            }
        } else if (teachFile.size == MAX) {
            if (teachFile[0].contains("pic_add").not()) {
                teachFile.removeAt(0)
            }
        } else if (teachFile[0].contains("pic_add")) {
            teachFile.removeAt(0)
        }
        setCommentForQues()
        setQuesImgAdapter(teachFile)
    }

    /**
     * Gives the recording the next free sequence number and, when it has no name, a default name
     * made of the recording string plus that number.
     */
    fun addAudioPath(aud: QuesAudios) {
        aud.sequence = getIndex()
        if (aud.name.isNullOrEmpty()) {
            aud.name = context.getString(R.string.录音) + aud.sequence
        }
        audioFile.add(aud)
        setAudioAdapter(getAudios(3, audioFile))
        addAudioAnswer()
    }

    fun removeAudio(audios: QuesAudios) {
        audioFile.remove(audios)
        setAudioAdapter(getAudios(3, audioFile))
        addAudioAnswer()
    }

    /**
     * Renames only the first type-3 audio whose sequence matches.
     */
    fun modifyAudio(seq: Long, name: String) {
        for (a in audioFile) {
            if (a.sequence == seq && a.type == 3) {
                a.name = name
                break
            }
        }
        setAudioAdapter(getAudios(3, audioFile))
        addAudioAnswer()
    }

    fun checkExist(name: String): Boolean {
        for (a in getAudios(3, audioFile)) {
            if (a.name == name) {
                return true
            }
        }
        return false
    }

    /**
     * Starts at the last listed type-3 sequence plus one, or at 1 when there is none. It then
     * steps forward while the default name for the following number is already taken: a last
     * sequence of 2 gives 3, and if the default name for 4 exists it moves to 4 and checks 5 next.
     */
    private fun getIndex(): Long {
        var max = getAudios(3, audioFile)
        var maxLong = if (max.isEmpty()) 1L else max[max.size - 1].sequence + 1
        // 以下一个序号的默认名称是否已存在来决定是否继续递增
        while (checkExist(context.getString(R.string.录音) + (maxLong + 1))) {
            maxLong++
        }
        return maxLong
    }

    private fun getAnswerStr(): String {
        return GsonUtil.toJson(getAnswerBean())
    }

    /**
     * Builds the comment from the trimmed text and teachFile, sorting each entry by file kind
     * through FileUtil.
     */
    private fun getAnswerBean(): AnswerBean {
        val bean = AnswerBean()
        val content = findViewById<EditText>(R.id.edtInput).text.toString()
        var start = 0
        var end = content.length - 1
        var startFlag = false
        // Trims characters up to ' ' from both ends: "  hi \n" gives start 2 and end 3, so content
        // is "hi". Blank or empty text leaves start past end and yields "".
        while (start <= end) {
            val char = if (startFlag) content[end] else content[start]
            if (!startFlag) {
                if (char > ' ') startFlag = true else start++
            } else {
                if (char > ' ') break
                end--
            }
        }
        bean.content = content.subSequence(start, end + 1).toString()
        for (f in teachFile) {
            // The add tile is left out. Audio and txts entries read by getCommentPic are written
            // back too.
            if (FileUtil().isImage(f) && f.contains("pic_add").not()) {
                bean.imgs.add(f)
            }
            if (FileUtil().isVideo(f)) {
                bean.videos.add(f)
            } else if (FileUtil().isAudio(f)) {
                bean.audio.add(f)
            } else if (FileUtil().isDocument(f)) {
                bean.txts.add(f)
            }
        }
        return bean
    }

    /**
     * Runs after each image change and comment edit, so question.comment matches the widgets.
     */
    private fun setCommentForQues() {
        question?.comment = getAnswerStr()
        question?.isSelect = true
        showNum()
    }

    /**
     * Copies every audio, of every type, into the question's list, replacing what was there.
     */
    private fun addAudioAnswer() {
        question?.tworkQuestionAudioList?.clear()
        question?.tworkQuestionAudioList?.addAll(audioFile)
        question?.isSelect = true
        showNum()
    }

    fun isRecord(): Boolean {
        return isRecord
    }

    fun setIsRecord(isRecord: Boolean) {
        this.isRecord = isRecord
    }

    fun isAll(): Boolean {
        return isAll
    }

    fun setAll(all: Boolean) {
        isAll = all
    }

    /**
     * Only type-3 recordings count toward the limit of ten.
     */
    fun isMax(): Boolean {
        return getAudios(3, audioFile).size == AUDIO_MAX
    }

    fun setOnOptionClick(onOptionClick: OptionClickListener) {
        this.onOptionClick = onOptionClick
    }

    /**
     * 点击回调
     */
    interface OptionClickListener{
        /**
         * Receives PLAY_AUDIO, DEL_AUDIO and MODIFY_AUDIO with the audio under the tapped row.
         */
        fun onAudioClick(type: ClickType, audios: QuesAudios)
        /**
         * Receives ADD_IMG, SEE_IMG and SAVE_CORRECT; target and all are filled only for SEE_IMG.
         */
        fun onOptionClick(type: ClickType, target: String, all: ArrayList<String>)
    }

    /**
     * SEE_IMG 点击放大看图
     * SEE_FILE 点击查看文件
     * ADD_IMG 添加图片
     */
    enum class ClickType {
        SEE_IMG, SEE_FILE, ADD_IMG,
        PLAY_AUDIO, DEL_AUDIO, MODIFY_AUDIO,
        SAVE_CORRECT
    }
}
