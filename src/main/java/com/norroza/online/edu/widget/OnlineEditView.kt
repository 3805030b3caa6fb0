/*
 * Renders one online-editing question inside a LinearLayout: initContent stores a SingleQues and
 * fills the title, description, type label, scores, attachment lists and the teacher and student
 * document rows from it. Attachments come from the question's audio list and from a JSON file list
 * in titleUrl. Four check boxes act as one set of exclusive tabs, and each tab swaps the adapter
 * and layout manager of the shared rvList. Taps are forwarded to the host's OptionClickListener or
 * AI callback. Several setters store state and then re-run initContent so the view reflects it.
 * setLayoutId must come before initContent, because it re-inflates the view and drops what was
 * shown.
 */
package com.norroza.online.edu.widget

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.SingleQues
import com.norroza.online.edu.api.bean.response.work.QuesAudios
import com.norroza.online.edu.api.bean.response.work.QuesFile
import com.norroza.online.edu.common.adapter.work.OptionAudioAdapter
import com.norroza.online.edu.common.adapter.work.QuesFilesAdapter
import com.norroza.online.edu.common.adapter.work.QuesImgAdapter
import com.norroza.online.edu.utils.GsonUtil
import unnamed.AppConfig
import unnamed.TextStyleUtils
import unnamed.txtRes

class OnlineEditView : LinearLayout {
    /**
     * Every constructor inflates the current layoutId and binds the listeners at once, so the
     * views exist before any setter runs.
     */
    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attributes: AttributeSet) : super(context, attributes) {
        initView()
    }

    constructor(context: Context, attributes: AttributeSet, defStyleAttr: Int) : super(
        context,
        attributes,
        defStyleAttr
    ) {
        initView()
    }

    //题目
    private var question: SingleQues? = null

    //布局的id
    private var layoutId = R.layout.ques_online_edit_layout

    //学生作答区域的可见性
    private var studentLayout = 0

    //音频文件列表
    private var audioFile = ArrayList<QuesAudios>()

    //文件列表
    private var quesFile = ArrayList<QuesFile>()

    //是否可点击
    private var isEnable = true

    //选项点击接口
    private var onOptionClick: OptionClickListener? = null
    /**
     * Receives the question's questionId as a string, or its id when questionId is null. It
     * receives an empty string when neither is set or no question is loaded.
     */
    private var onAiAnalysisClick: ((String) -> Unit)? = null

    /**
     * Listeners are bound to the views just inflated, so calling this again after removeAllViews,
     * as setLayoutId does, binds them to the new layout.
     */
    private fun initView() {
        LayoutInflater.from(context).inflate(layoutId, this, true)

        findViewById<ImageView>(R.id.ivAiAnalysis).setOnClickListener {
            val question = this.question
            val questionId = question?.questionId ?: question?.id
            onAiAnalysisClick?.invoke(questionId?.toString() ?: "")
        }

        // The four boxes behave as exclusive tabs: checking one unchecks the other three. Those
        // uncheck events reach the listeners with isChecked false, which they ignore, so only one
        // adapter is built per selection.
        findViewById<CheckBox>(R.id.rdAudio).setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                findViewById<RecyclerView>(R.id.rvList).visibility = VISIBLE
                findViewById<CheckBox>(R.id.rdDocument).isChecked = false
                findViewById<CheckBox>(R.id.rdPicture).isChecked = false
                findViewById<CheckBox>(R.id.rdZip).isChecked = false
                // The audio, image and document tabs hide tvDesc, which setContent may have shown
                // for the question text; only the zip tab shows it again.
                findViewById<TextView>(R.id.tvDesc).visibility = GONE
                setQuesAudioAdapter()
            }
        }
        findViewById<CheckBox>(R.id.rdPicture).setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                findViewById<RecyclerView>(R.id.rvList).visibility = VISIBLE
                findViewById<CheckBox>(R.id.rdDocument).isChecked = false
                findViewById<CheckBox>(R.id.rdAudio).isChecked = false
                findViewById<CheckBox>(R.id.rdZip).isChecked = false
                findViewById<TextView>(R.id.tvDesc).visibility = GONE
                // Only entries whose type equals "images" are listed here; documents and zips use
                // the same filter with their own strings.
                setQuesImgAdapter(getFiles("images", quesFile))
            }
        }
        findViewById<CheckBox>(R.id.rdDocument).setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                findViewById<RecyclerView>(R.id.rvList).visibility = VISIBLE
                findViewById<CheckBox>(R.id.rdAudio).isChecked = false
                findViewById<CheckBox>(R.id.rdPicture).isChecked = false
                findViewById<CheckBox>(R.id.rdZip).isChecked = false
                findViewById<TextView>(R.id.tvDesc).visibility = GONE
                setQuesFileAdapter(getFiles("docs", quesFile))
            }
        }

        // question!! requires that initContent has run before the teacher or student row can be
        // tapped; both rows report ANSWERCHANGE with their document URL and an empty list.
        findViewById<RelativeLayout>(R.id.rlTeacher).setOnClickListener {
            onOptionClick?.onOptionClick(ClickType.ANSWERCHANGE, question!!.fileUrl, ArrayList())
        }
        findViewById<LinearLayout>(R.id.llStudent).setOnClickListener {
            onOptionClick?.onOptionClick(
                ClickType.ANSWERCHANGE,
                question!!.studentFileUrl,
                ArrayList()
            )
        }

        findViewById<CheckBox>(R.id.rdZip).setOnCheckedChangeListener { _, b ->
            if (b) {
                findViewById<RecyclerView>(R.id.rvList).visibility = VISIBLE
                findViewById<CheckBox>(R.id.rdDocument).isChecked = false
                findViewById<CheckBox>(R.id.rdPicture).isChecked = false
                findViewById<CheckBox>(R.id.rdAudio).isChecked = false
                setQuesFileAdapter(getFiles("zips", quesFile))
                findViewById<TextView>(R.id.tvDesc).visibility = VISIBLE
            }
        }

        findViewById<Button>(R.id.btnNext).setOnClickListener {
        }
        findViewById<Button>(R.id.btnLast).setOnClickListener {
        }
    }

    /**
     * The loaded question is not redrawn and the old views' state is lost, so call initContent
     * after this.
     */
    fun setLayoutId(i: Int) {
        layoutId = i
        removeAllViews()
        initView()
    }

    /**
     * Stores the question and redraws the whole view from it and from the isEnable and
     * studentLayout fields; the setters call back into this one render path. Both attachment lists
     * are cleared before being refilled, so repeated calls do not pile up files.
     */
    @SuppressLint("SetTextI18n")
    fun initContent(question: SingleQues) {
        this.question = question
        this.question?.let { que ->
            context.apply {
                // The title is prefixed with thirteen &nbsp; entities so the indent survives HTML
                // rendering.
                TextStyleUtils.setHtmlIntoTextView("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" + que.title
                    , findViewById<TextView>(R.id.tvTitle))
            }
            setContent()
            if (TextUtils.isEmpty(que.des)) {
                // An empty des falls back to the string resource label for this question type.
                findViewById<TextView>(R.id.tvType).text = context.getString(R.string.在线编辑题)
            } else {
                findViewById<TextView>(R.id.tvType).text = que.des
            }
            refreshScore()
            audioFile.clear()
            quesFile.clear()
            // The audio list is round-tripped through JSON with GsonUtil to turn its elements into
            // QuesAudios objects.
            if (question.tworkQuestionAudioList != null) {
                audioFile.addAll(
                    GsonUtil.parseList(
                        GsonUtil.toJson(question.tworkQuestionAudioList),
                        QuesAudios::class.java
                    )
                )
            }
            if (!question.titleUrl.isNullOrEmpty()) {
                // titleUrl holds a JSON array of file records, and getFiles later filters them by
                // their type string.
                quesFile.addAll(GsonUtil.parseList(question.titleUrl, QuesFile::class.java))
            }
            findViewById<LinearLayout>(R.id.llCheck).visibility =
                if (question.titleUrl.length > 5) VISIBLE else GONE
            // Each tab shows only when its own list is non-empty. The audio tab tests all of
            // audioFile, while its adapter lists only entries of type 1.
            findViewById<CheckBox>(R.id.rdAudio).visibility =
                if (audioFile.isNullOrEmpty()) GONE else VISIBLE
            findViewById<CheckBox>(R.id.rdPicture).visibility =
                if (getFiles("images", quesFile).isNullOrEmpty()) GONE else VISIBLE
            findViewById<CheckBox>(R.id.rdDocument).visibility =
                if (getFiles("docs", quesFile).isNullOrEmpty()) GONE else VISIBLE
            findViewById<CheckBox>(R.id.rdZip).visibility =
                if (getFiles("zips", quesFile).isNullOrEmpty()) GONE else VISIBLE
            // The teacher row hides only when both name and URL are empty. The tvD hint under it
            // shows only while the view is enabled.
            if (question.fileName.isNullOrEmpty() && question.fileUrl.isNullOrEmpty()) {
                findViewById<RelativeLayout>(R.id.rlTeacher).visibility = GONE
            } else {
                findViewById<TextView>(R.id.tvKey).text =
                    TextStyleUtils.colorText((context.getString(R.string.老师发布) + "：" + question.fileName), que.fileName,
                        "#666666"
                    )
                findViewById<TextView>(R.id.tvD).txtRes(R.string.在线文档提示)
                findViewById<TextView>(R.id.tvD).visibility = if (isEnable) VISIBLE else GONE
                findViewById<RelativeLayout>(R.id.rlTeacher).visibility = VISIBLE
            }

            // Without a student document the row is hidden; with one it takes studentLayout, which
            // setStudentVisible sets and which defaults to 0, VISIBLE.
            if (question.studentFileName.isNullOrEmpty() && question.studentFileUrl.isNullOrEmpty()) {
                findViewById<LinearLayout>(R.id.llStudent).visibility = GONE
            } else {
                findViewById<TextView>(R.id.tvFileName).text =
                    TextStyleUtils.colorText((context.getString(R.string.学生作答文档) + "：" + question.studentFileName), que.studentFileName,
                        "#666666"
                    )
                findViewById<LinearLayout>(R.id.llStudent).visibility = studentLayout
            }
            when {
                audioFile.isNotEmpty() -> {
                    findViewById<CheckBox>(R.id.rdAudio).isChecked = true
                }

                getFiles("images", quesFile).isNotEmpty() -> {
                    findViewById<CheckBox>(R.id.rdPicture).isChecked = true
                }

                getFiles("zips", quesFile).isNotEmpty() -> {
                    findViewById<CheckBox>(R.id.rdZip).isChecked = true
                }

                getFiles("docs", quesFile).isNotEmpty() -> {
                    findViewById<CheckBox>(R.id.rdDocument).isChecked = true
                }
            }
        }
    }

    /**
     * Writes the title as the question's order, the 、 separator and the given HTML, then shows
     * tvTitle; question must already be set.
     */
    @SuppressLint("SetTextI18n")
    private fun setTxt(title: String) {
        context.apply {
            TextStyleUtils.setHtmlIntoTextView(question!!.order.toString() + "、" + title
            , findViewById<TextView>(R.id.tvTitle))
            findViewById<TextView>(R.id.tvTitle).visibility = VISIBLE
        }
    }

    /**
     * Empty content leaves tvDesc at the visibility it already had, and a tab selected afterwards
     * may hide it again.
     */
    private fun setContent() {
        val content: String = question!!.content
        if (content.isNotEmpty()) {
            findViewById<TextView>(R.id.tvDesc).visibility = VISIBLE
            TextStyleUtils.setHtmlIntoTextView(content
            , findViewById<TextView>(R.id.tvDesc))
        }
    }

    /**
     * Returns a new list of the entries whose type matches exactly, in their original order. For
     * example, types [images, docs, images] filtered by "images" give the first and third entries.
     */
    private fun getFiles(type: String, total: ArrayList<QuesFile>): ArrayList<QuesFile> {
        val list = ArrayList<QuesFile>()
        total.forEach {
            if (type == it.type) {
                list.add(it)
            }
        }
        return list
    }

    /**
     * Builds a read-only adapter over the type 1 audios on each call. A tap's position is mapped
     * back by filtering audioFile again, which matches the adapter's list as long as audioFile has
     * not been refilled since.
     */
    private fun setQuesAudioAdapter() {
        findViewById<RecyclerView>(R.id.rvList).layoutManager = LinearLayoutManager(context)
        val optionAudioAdapter =
            OptionAudioAdapter(getAudios(1, audioFile), context)
        optionAudioAdapter.setOnItemClickListener(object :
            OptionAudioAdapter.OnAudioItemClickListener {
            override fun onItemClicked(pos: Int, type: Int) {
                onOptionClick?.onAudioClick(getAudios(1, audioFile)[pos])
            }
        })
        optionAudioAdapter.setEditable(false)
        findViewById<RecyclerView>(R.id.rvList).adapter = optionAudioAdapter
    }

    /**
     * The click handler captures files, so a tap reports the tapped URL along with every URL in
     * that same tab. For example, tapping the second of three documents sends its URL plus all
     * three.
     */
    private fun setQuesFileAdapter(files: ArrayList<QuesFile>) {
        findViewById<RecyclerView>(R.id.rvList).layoutManager = LinearLayoutManager(context)
        val optionAudioAdapter = QuesFilesAdapter(files)
        optionAudioAdapter.setOnItemClickListener(object :
            QuesFilesAdapter.OnFileItemClickListener {
            override fun onItemClicked(pos: Int, data: QuesFile) {
                onOptionClick?.onOptionClick(ClickType.TYPE_FILE, data.fileUrl, files.getStrings())
            }
        })
        findViewById<RecyclerView>(R.id.rvList).adapter = optionAudioAdapter
    }

    /**
     * Images use a four-column grid and report SEE_IMG with the tapped URL and all image URLs of
     * the tab.
     */
    private fun setQuesImgAdapter(pictures: ArrayList<QuesFile>) {
        findViewById<RecyclerView>(R.id.rvList).layoutManager = GridLayoutManager(context, 4)
        val imgAdapter = QuesImgAdapter(pictures, context)
        findViewById<RecyclerView>(R.id.rvList).adapter = imgAdapter
        imgAdapter.setOnItemClickListener(object : QuesImgAdapter.OnImgItemClickListener {
            override fun onItemClicked(pos: Int, data: QuesFile) {
                onOptionClick?.onOptionClick(ClickType.SEE_IMG, data.fileUrl, pictures.getStrings())
            }
        })
    }

    /**
     * Keeps the order, so an index in the result matches the same index in the file list.
     */
    private fun ArrayList<QuesFile>.getStrings(): ArrayList<String> {
        val strings = ArrayList<String>()
        forEach {
            strings.add(it.fileUrl)
        }
        return strings
    }

    /**
     * The same exact-match filter as getFiles, applied to each audio's integer type.
     */
    private fun getAudios(type: Int, total: ArrayList<QuesAudios>): ArrayList<QuesAudios> {
        val list = ArrayList<QuesAudios>()
        total.forEach {
            if (type == it.type) {
                list.add(it)
            }
        }
        return list
    }

    /**
     * Only an actual change triggers a redraw. isEnable drives the tvD hint, and its inverse
     * decides whether the awarded score shows.
     */
    fun setEnable(b: Boolean) {
        if (b != isEnable) {
            isEnable = b
            if (question != null) {
                initContent(question!!)
            }
        }
    }

    /**
     * tvScore shows the full question score whenever it is above zero. tvQuesScore shows the
     * awarded score, highlighted, only on a disabled view with a full score above zero. For
     * example, questionScore 10 and score 8 on a disabled view show both rows; with questionScore
     * 0, neither shows.
     */
    private fun refreshScore() {
        if (question != null) {
            val isStd = !isEnable
            findViewById<TextView>(R.id.tvScore).text =
                context.getString(R.string.分值, TextStyleUtils.formatFloatMinDecimals(question!!.questionScore))
            findViewById<TextView>(R.id.tvScore).visibility =
                if (question!!.questionScore > 0f) VISIBLE else GONE
            findViewById<TextView>(R.id.tvQuesScore).text =
                TextStyleUtils.highlightText(context.getString(R.string.评分值, TextStyleUtils.formatFloatMinDecimals(question!!.score)), TextStyleUtils.formatFloatMinDecimals(question!!.score),
                        AppConfig.colorGreen,
                        1.1f
                    )
            findViewById<TextView>(R.id.tvQuesScore).visibility =
                if (isStd && question!!.questionScore > 0f) VISIBLE else GONE
        }
    }

    /**
     * Tells the listener what the target string is. SEE_IMG and TYPE_FILE carry an attachment URL
     * plus all URLs of its tab; ANSWERCHANGE carries a teacher or student document URL plus an
     * empty list.
     */
    enum class ClickType {
        SEE_IMG,
        TYPE_FILE,
        ANSWERCHANGE
    }

    /**
     * Sets rlParse directly, without a redraw.
     */
    fun setParseShow(v: Int) {
        findViewById<RelativeLayout>(R.id.rlParse).visibility = v
    }

    /**
     * Changes only btnNext, then redraws the loaded question, if any.
     */
    fun setNextVisibility(v: Int) {
        findViewById<Button>(R.id.btnNext).visibility = v
        question?.apply {
            initContent(this)
        }
    }

    /**
     * Applies v to both buttons, then redraws the loaded question, if any.
     */
    fun setLastVisibility(v: Int) {
        findViewById<Button>(R.id.btnNext).visibility = v
        findViewById<Button>(R.id.btnLast).visibility = v
        question?.apply {
            initContent(this)
        }
    }

    /**
     * Always hides btnNext and, unlike the setters above, does not redraw.
     */
    fun setOnlyLast(v: Int) {
        findViewById<Button>(R.id.btnNext).visibility = GONE
        findViewById<Button>(R.id.btnLast).visibility = v
    }

    fun setOnlyNext(v: Int) {
        findViewById<Button>(R.id.btnLast).visibility = GONE
        findViewById<Button>(R.id.btnNext).visibility = v
    }

    /**
     * The student row takes [visible] now and in later renders, except that a question without a
     * student document hides it: a question already set is rendered again.
     */
    fun setStudentVisible(visible: Int) {
        studentLayout = visible
        // Setting the row here also covers the case where no question is loaded yet, when
        // initContent does not run.
        findViewById<LinearLayout>(R.id.llStudent).visibility = visible
        question?.apply {
            initContent(this)
        }
    }

    /**
     * Only one listener is held, and a later call replaces the earlier one; taps are dropped while
     * it is null.
     */
    fun setOnOptionClick(onOptionClick: OptionClickListener) {
        this@OnlineEditView.onOptionClick = onOptionClick
    }

    fun setOnAiAnalysisClick(listener: (String) -> Unit) {
        this.onAiAnalysisClick = listener
    }

    fun setTvScoreVisible(v: Int) {
    }

    /**
     * onOptionClick receives attachment and document taps as described by ClickType, and
     * onAudioClick receives the QuesAudios behind a tapped audio row.
     */
    interface OptionClickListener {
        fun onOptionClick(type: ClickType, target: String, all: ArrayList<String>)
        fun onAudioClick(audios: QuesAudios)
    }
}
