package com.norroza.online.edu.widget

import android.annotation.SuppressLint
import android.content.Context
import android.text.Editable
import android.text.Html
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.SingleQues
import com.norroza.online.edu.api.bean.response.work.QuesAudios
import com.norroza.online.edu.api.bean.response.work.QuesFile
import com.norroza.online.edu.base.BaseOption
import com.norroza.online.edu.base.MyApplication
import com.norroza.online.edu.common.adapter.work.OptionAudioAdapter
import com.norroza.online.edu.common.adapter.work.QuesFilesAdapter
import com.norroza.online.edu.common.adapter.work.QuesImgAdapter
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.widget.ques_bank.QuesBankFilesView
import org.json.JSONArray
import org.json.JSONObject
import unnamed.AppConfig
import unnamed.DensityUtil
import unnamed.TextStyleUtils
import unnamed.ToastUtils
import unnamed.addFilesView
import unnamed.parsePaperFiles
import unnamed.txtRes

/**
 * Shows one question with a row of editable blanks, attachment tabs and an answer-comparison
 * section. Nothing is bound until initContent is given a SingleQues.
 */
class ComplementQuesView : LinearLayout {
    /**
     * Stays null until initContent runs. The answer getter, setParse and the text watchers
     * dereference it with !!, so they must not run before binding.
     */
    private var question: SingleQues? = null
    /**
     * Receives image and file taps, audio taps, and one ANSWERCHANGE call for every edit of any
     * blank.
     */
    private var onOptionClick: OptionClickListener? = null
    private var onAiAnalysisClick: ((String) -> Unit)? = null
    /**
     * Read by initView on each inflation. setLayoutId swaps it and re-inflates, so the replacement
     * layout must contain every view id looked up in this class.
     */
    private var layoutId: Int = R.layout.question_complment_layout

    /**
     * Filled from question.titleUrl. Each tab reads from it by calling getFiles with the type
     * "images", "docs" or "zips".
     */
    private val quesFile = ArrayList<QuesFile>()
    private val audioFile = ArrayList<QuesAudios>()
    /**
     * Read when a blank's EditText is built and when the score is shown. A change therefore takes
     * effect only after setEnable triggers a rebind.
     */
    private var isEnable: Boolean = true
    /**
     * Kept so that setParse can remove the files view it added last time before it adds a new one.
     */
    private var answerFilesView: QuesBankFilesView? = null

    /**
     * Every constructor inflates and wires the views right away, so the findViewById calls in
     * later methods find their targets.
     */
    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initView()
    }

    /**
     * Returns the JSON text that the blank watchers rewrite on every edit. It throws if
     * initContent has not been called yet.
     */
    val answer: String
        get() = question!!.answer

    private fun initView() {
        LayoutInflater.from(context).inflate(layoutId, this, true)
        // Sends questionId if present, otherwise id, otherwise an empty string (also when no
        // question is bound).
        findViewById<ImageView>(R.id.ivAiAnalysis).setOnClickListener {
            val id = question?.questionId ?: question?.id
            onAiAnalysisClick?.invoke(id?.toString() ?: "")
        }
        // The four tab checkboxes act as a radio group. Checking one unchecks the other three,
        // whose listeners then ignore isChecked = false. Unchecking a tab by hand changes nothing,
        // so the list keeps its last contents.
        findViewById<CheckBox>(R.id.rdAudio).setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                findViewById<RecyclerView>(R.id.rvList).visibility = VISIBLE
                findViewById<CheckBox>(R.id.rdDocument).isChecked = false
                findViewById<CheckBox>(R.id.rdPicture).isChecked = false
                findViewById<CheckBox>(R.id.rdZip).isChecked = false
                // Of the four tabs, only the zip tab shows tvDesc. Every other tab hides it.
                findViewById<TextView>(R.id.tvDesc).visibility = GONE
                setQuesAudioAdapter()
            }
        }
        findViewById<CheckBox>(R.id.rdPicture).setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                findViewById<RecyclerView>(R.id.rvList).visibility = VISIBLE
                findViewById<CheckBox>(R.id.rdDocument).isChecked = false
                findViewById<CheckBox>(R.id.rdAudio).isChecked = false
                findViewById<CheckBox>(R.id.rdZip).isChecked = false
                findViewById<TextView>(R.id.tvDesc).visibility = GONE
                // Only files whose type is exactly "images" are shown, in a four-column grid.
                val images = getFiles("images", quesFile)
                setQuesImgAdapter(images)
            }
        }
        findViewById<CheckBox>(R.id.rdDocument).setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                findViewById<RecyclerView>(R.id.rvList).visibility = VISIBLE
                findViewById<CheckBox>(R.id.rdAudio).isChecked = false
                findViewById<CheckBox>(R.id.rdPicture).isChecked = false
                findViewById<CheckBox>(R.id.rdZip).isChecked = false
                findViewById<TextView>(R.id.tvDesc).visibility = GONE
                // Document and zip tabs share setQuesFileAdapter and differ only in the type
                // filter.
                val image = getFiles("docs", quesFile)
                setQuesFileAdapter(image)
            }
        }
        findViewById<CheckBox>(R.id.rdZip).setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                findViewById<RecyclerView>(R.id.rvList).visibility = VISIBLE
                findViewById<CheckBox>(R.id.rdDocument).isChecked = false
                findViewById<CheckBox>(R.id.rdPicture).isChecked = false
                findViewById<CheckBox>(R.id.rdAudio).isChecked = false
                findViewById<TextView>(R.id.tvDesc).visibility = VISIBLE
                val zips = getFiles("zips", quesFile)
                setQuesFileAdapter(zips)
            }
        }
    }

    /**
     * Discards all children and re-runs initView, which re-attaches the tab listeners. Bound
     * content is not redrawn, so initContent must be called again afterward.
     */
    fun setLayoutId(layoutId: Int) {
        this.layoutId = layoutId
        removeAllViews()
        initView()
    }

    @SuppressLint("SetTextI18n")
    fun initContent(question: SingleQues) {
        this.question = question
        try {
            // Eight non-breaking-space entities go in front of the title so that its first line is
            // indented.
            TextStyleUtils.setHtmlIntoTextView("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;".plus(question.title), findViewById(R.id.tvTitle))
            findViewById<TextView>(R.id.tvType).txtRes(R.string.填空题)
            // Must come after this.question is set, because refreshScore reads that field.
            refreshScore()
            // An answer longer than one character is taken as a saved list of blanks, which
            // restores earlier input. An answer that is null, empty or one character long falls
            // back to the options template.
            question.baseOptions = when {
                (question.answer?.length ?: 0) > 1 -> {
                    GsonUtil.parseList(question.answer, BaseOption::class.java)
                }

                else -> {
                    GsonUtil.parseList(question.options, BaseOption::class.java)
                }

            }
            findViewById<LinearLayout>(R.id.qs_ckg_group).removeAllViews()
            for (i in question.baseOptions.indices) {
                // Ids are renumbered to their positions, since initEdtItem copies option.id into
                // the EditText tag. For example, the third blank gets id 2.
                question.baseOptions[i].id = i
                findViewById<LinearLayout>(R.id.qs_ckg_group).addView(initEdtItem(question.baseOptions[i], i), i)
            }
            // the attachment lists are rebuilt on every call
            audioFile.clear()
            quesFile.clear()
            if (question.tworkQuestionAudioList != null)
                audioFile.addAll(question.tworkQuestionAudioList)
            if (!question.titleUrl.isNullOrEmpty())
            // If the parse returns null, the !! throws, and the catch below turns that into the
            // data-error toast.
            quesFile.addAll(GsonUtil.parseList(question.titleUrl, QuesFile::class.java)!!)
            // A tab is visible only when its category has at least one file.
            findViewById<CheckBox>(R.id.rdAudio).visibility = if (audioFile.isEmpty()) GONE else VISIBLE
            findViewById<CheckBox>(R.id.rdPicture).visibility = if (getFiles("images", quesFile).isEmpty()) GONE else VISIBLE
            findViewById<CheckBox>(R.id.rdDocument).visibility = if (getFiles("docs", quesFile).isEmpty()) GONE else VISIBLE
            findViewById<CheckBox>(R.id.rdZip).visibility = if (getFiles("zips", quesFile).isEmpty()) GONE else VISIBLE

            // Picks the first non-empty category in the order audio, images, zips, docs. Checking
            // that tab fires its listener, which fills rvList. With no attachments, no tab is
            // checked and rvList is left untouched.
            if (audioFile.isNotEmpty()) findViewById<CheckBox>(R.id.rdAudio).isChecked = true
            else if (getFiles("images", quesFile).isNotEmpty()) findViewById<CheckBox>(R.id.rdPicture).isChecked = true
            else if (getFiles("zips", quesFile).isNotEmpty()) findViewById<CheckBox>(R.id.rdZip).isChecked = true
            else if (getFiles("docs", quesFile).isNotEmpty()) findViewById<CheckBox>(R.id.rdDocument).isChecked = true

            // Runs last so that the answer comparison reads the baseOptions and answer set above.
            setParse()
        } catch (e: Exception) {
            e.printStackTrace()
            ToastUtils.showResToast(R.string.题目数据异常)
        }
    }

    /**
     * Matches type by exact string equality and keeps the order of total. The result is a new
     * list, so callers cannot alter quesFile through it.
     */
    private fun getFiles(type: String, total: ArrayList<QuesFile>): ArrayList<QuesFile> {
        val data = ArrayList<QuesFile>()
        total.forEach {
            if (type == it.type) {
                data.add(it)
            }
        }
        return data
    }

    /**
     * The adapter is given audioFile itself, and taps index into that same list. The list must
     * therefore not be cleared while the adapter is showing.
     */
    private fun setQuesAudioAdapter() {
        findViewById<RecyclerView>(R.id.rvList).layoutManager = LinearLayoutManager(context)
        val optionAudioAdapter = OptionAudioAdapter(audioFile, context)
        optionAudioAdapter.setOnItemClickListener(object : OptionAudioAdapter.OnAudioItemClickListener {
            override fun onItemClicked(pos: Int, type: Int) {
                onOptionClick?.onAudioClick(audioFile[pos])
            }
        })
        optionAudioAdapter.setEditable(false)
        findViewById<RecyclerView>(R.id.rvList).adapter = optionAudioAdapter
    }

    private fun setQuesFileAdapter(fls: ArrayList<QuesFile>) {
        findViewById<RecyclerView>(R.id.rvList).layoutManager = LinearLayoutManager(context)
        val quesFilesAdapter = QuesFilesAdapter(fls)
        quesFilesAdapter.setOnItemClickListener(object : QuesFilesAdapter.OnFileItemClickListener {
            override fun onItemClicked(pos: Int, data: QuesFile) {
                // Sends the tapped URL along with every URL of the same filtered list, in adapter
                // order.
                onOptionClick?.onOptionClick(ClickType.TYPE_FILE, data.fileUrl, this@ComplementQuesView.getStrings(fls))
            }
        })
        findViewById<RecyclerView>(R.id.rvList).adapter = quesFilesAdapter
    }

    private fun setQuesImgAdapter(pictures: ArrayList<QuesFile>) {
        // A four-column grid. The click listener is attached after the adapter is assigned.
        findViewById<RecyclerView>(R.id.rvList).layoutManager = GridLayoutManager(context, 4)
        val quesImgAdapter = QuesImgAdapter(pictures, context)
        findViewById<RecyclerView>(R.id.rvList).adapter = quesImgAdapter
        quesImgAdapter.setOnItemClickListener(object : QuesImgAdapter.OnImgItemClickListener {
            override fun onItemClicked(pos: Int, data: QuesFile) {
                onOptionClick?.onOptionClick(ClickType.SEE_IMG, data.fileUrl, this@ComplementQuesView.getStrings(pictures))
            }
        })
    }

    /**
     * Keeps the same order as files, so the tapped URL's position in the result matches its
     * adapter position.
     */
    private fun getStrings(files: ArrayList<QuesFile>): ArrayList<String> {
        val images = ArrayList<String>()
        files.forEach {
            images.add(it.fileUrl)
        }
        return images
    }

    private fun setImgHtml(txt: String, view: TextView) {
        if (txt.contains("<img")) {
            val replace = txt.replace("<img".toRegex(), "\n<img")
            TextStyleUtils.setHtmlText(replace, view, context)
        } else { //style标签内容也会影响解析需去掉
            var text = txt
            if (text.contains("<style")) {
                val begin = text.indexOf("<style")
                val end = text.indexOf("</style>") + 8
                val style = text.substring(begin, end)
                text = text.replace(style, "")
            }
            val spannedString = Html.fromHtml(text)
            view.text = spannedString
        }
    }

    /**
     * Builds two strings from JSON arrays: the stored answer and sanswer. Each element adds a
     * space, then its key, then its val. For example,
     * [{"key":"1","val":"cat"},{"key":"2","val":"dog"}] becomes " 1cat 2dog".
     */
    private fun setParse() {
        val sb = StringBuffer()
        val sb2 = StringBuffer()
        try {
            if (question!!.answer.length > 0) {
                val jsonArray = JSONArray(question!!.answer)
                var i = 0
                val size = jsonArray.length()
                while (i < size) {
                    // An element that is not a JSON object throws here. The catch stops both loops
                    // but keeps whatever text was built before the failure.
                    val `object` = jsonArray.get(i) as JSONObject
                    sb.append(" " + `object`.optString("key") + `object`.optString("val"))
                    i++
                }
            }
            if (question!!.sanswer.length > 0) {
                val jsonArray = JSONArray(question!!.sanswer)
                var i = 0
                val size = jsonArray.length()
                while (i < size) {
                    val `object` = jsonArray.get(i) as JSONObject
                    sb2.append(" " + `object`.optString("key") + `object`.optString("val"))
                    i++
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Uses the R.string.您的答案值 label when the user's type or isDouble equals AppConfig.typeTwo.
        // All other users get R.string.学生答案值.
        TextStyleUtils.setHtmlIntoTextView(when {
            (MyApplication.getInstance()?.userInfo?.type == AppConfig.typeTwo) -> context.getString(R.string.您的答案值, sb)
            (MyApplication.getInstance()?.userInfo?.isDouble == AppConfig.typeTwo) -> context.getString(R.string.您的答案值, sb)
            else -> context.getString(R.string.学生答案值, sb)
        }, findViewById<TextView>(R.id.tvYours))
        TextStyleUtils.setHtmlIntoTextView(context.getString(R.string.正确答案值, sb2), findViewById<TextView>(R.id.tvAnswer))
        // Without removing the old view first, each rebind would add one more files view to
        // llParse.
        answerFilesView?.let { findViewById<LinearLayout>(R.id.llParse)?.removeView(it) }
        // Keeps the new view for the next call to remove. The result is null when llParse is
        // missing.
        answerFilesView = findViewById<LinearLayout>(R.id.llParse)?.let { addFilesView(it, parsePaperFiles(question?.answerUrl), 10) }
    }

    /**
     * Builds one blank row. The label is 1-based, so position 0 shows "1". The option's key
     * becomes the hint, and its val fills the field.
     */
    private fun initEdtItem(option: BaseOption, pos: Int): View {
        val ll = LayoutInflater.from(context).inflate(R.layout.item_complement_option, null, true)
        ll.findViewById<TextView>(R.id.rdItem).text = "" + (pos + 1)
        val edt = ll.findViewById<EditText>(R.id.tvItem)
        // Focus and editing are fixed when the row is built, which is why setEnable rebuilds every
        // row.
        edt.isFocusable = isEnable
        edt.isEnabled = isEnable
        ll.tag = pos
        // The EditText's view id is its position (0, 1, 2, …), so these ids repeat across rows
        // only in value, not within one row.
        edt.id = pos
        edt.tag = option.id
        edt.hint = option.key
        edt.textSize = 12f
        // The text is filled in before the watcher is attached, so the initial value does not
        // trigger an ANSWERCHANGE.
        TextStyleUtils.setHtmlIntoTextView(option.`val`, edt)
        edt.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            // Writes the edit into the shared BaseOption and reserializes every blank into
            // question.answer. It then sends that same JSON with an empty URL list.
            override fun afterTextChanged(s: Editable) {
                option.`val` = s.toString()
                question!!.answer = GsonUtil.toJson(question!!.baseOptions)
                if (onOptionClick != null) {
                    onOptionClick!!.onOptionClick(ClickType.ANSWERCHANGE, GsonUtil.toJson(question!!.baseOptions), ArrayList())
                }
            }
        })
        edt.setTextColor(context.resources.getColor(R.color.base_text_color2))
        edt.visibility = View.VISIBLE
        // Adds 10 dp of padding above and below the row, converted to pixels for this screen.
        ll.setPadding(0, DensityUtil.dp2px(context, 10f), 0, DensityUtil.dp2px(context, 10f))
        return ll
    }

    /**
     * Does nothing when the value is unchanged. Otherwise it rebinds through initContent. Because
     * the watchers keep question.answer current, text typed so far comes back in the rebuilt rows.
     */
    fun setEnable(enable: Boolean) {
        if (enable == isEnable) return
        isEnable = enable
        question?.let {
            initContent(it)
        }
    }

    /**
     * Treats a disabled view as the teacher's view. For example, with isEnable = false and
     * questionScore = 5, both the question's value and the awarded score are shown. With
     * questionScore = 0, both are hidden.
     */
    private fun refreshScore() {
        question?.let {
            val teacherTest = !isEnable
            val resultScore = TextStyleUtils.formatFloatMinDecimals(it.score)
            findViewById<TextView>(R.id.tvScore).text = context.getString(R.string.分值, TextStyleUtils.formatFloatMinDecimals(it.questionScore))
            findViewById<TextView>(R.id.tvScore).visibility = if (it.questionScore > 0) VISIBLE else GONE
            findViewById<TextView>(R.id.tvQuesScore).text = TextStyleUtils.highlightText(context.getString(R.string.评分值, resultScore), resultScore, AppConfig.colorGreen, 1.1f)
            findViewById<TextView>(R.id.tvQuesScore).visibility = if (teacherTest && it.questionScore > 0) VISIBLE else GONE
        }
    }

    /**
     * Takes a View visibility constant such as VISIBLE or GONE.
     */
    fun setParseShow(v: Int) {
        findViewById<LinearLayout>(R.id.llParse).visibility = v

    }

    /**
     * Both callbacks run on the UI thread from adapter clicks or text edits.
     */
    interface OptionClickListener {
        fun onOptionClick(type: ClickType, target: String, all: ArrayList<String>)
        fun onAudioClick(audios: QuesAudios)
    }

    /**
     * SEE_IMG comes from the image grid, TYPE_FILE from the document and zip list, and
     * ANSWERCHANGE from blank edits.
     */
    enum class ClickType {
        SEE_IMG, TYPE_FILE, ANSWERCHANGE
    }

    /**
     * Replaces any earlier listener. Only one listener is held at a time.
     */
    fun setOnOptionClick(onOptionClick: OptionClickListener) {
        this.onOptionClick = onOptionClick
    }

    /**
     * Replaces any earlier handler. It is called with the question id string when ivAiAnalysis is
     * tapped.
     */
    fun setOnAiAnalysisClick(listener: (String) -> Unit) {
        this.onAiAnalysisClick = listener
    }

    fun isChecked(): Boolean {
        return false
    }

    companion object {
        private const val TAG = "ComplmentView"
    }
}
