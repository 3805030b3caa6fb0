/*
 * Renders one choice question from a SingleQues inside a LinearLayout, handling single choice,
 * multiple choice, indefinite choice and the judgment fallback. It shows the title, scores, the
 * student and correct answers, one checkbox row per option with that option's files, a tabbed list
 * of question audio, images, docs and zips, and answer-analysis files. initQues builds everything.
 * setEnable and setParseShow must be called before it, because option rows and the analysis block
 * read isEnable and isParse only while they are built. Checking options rewrites question.answer.
 * The multi-select types also report the sorted answer through OptionClickListener as
 * ANSWERCHANGE.
 */
package com.norroza.online.edu.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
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
import com.norroza.online.edu.common.adapter.ImgAdapter
import com.norroza.online.edu.common.adapter.work.OptionAudioAdapter
import com.norroza.online.edu.common.adapter.work.QuesFilesAdapter
import com.norroza.online.edu.common.adapter.work.QuesImgAdapter
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.activity.online_ques_bank.model.PaperFile
import com.norroza.online.edu.widget.ques_bank.QuesBankFilesView
import unnamed.AppConfig
import unnamed.DensityUtil
import unnamed.addFilesView
import unnamed.TextStyleUtils
import unnamed.ImageLoader2
import unnamed.parsePaperFiles
import unnamed.show
import unnamed.ToastUtils

/**
 * 描述　:多选控件
 */
class MultipleQuesView : LinearLayout {
    private val TAG = javaClass.name
    private val pic = ArrayList<String>()
    private val MAX = 6
    private var question: SingleQues? = null
    /**
     * Position of the checked option for single-select types, or -1 when none is checked. Because
     * each option's checkbox uses its position as its view id, this value also locates that
     * checkbox inside llItem.
     */
    private var checkId = -1
    /**
     * Question attachments parsed from titleUrl, later split by their type string ("images",
     * "docs", "zips") for the tabs.
     */
    private val quesFile: ArrayList<QuesFile> = ArrayList()
    private val audioFile: ArrayList<QuesAudios> = ArrayList()

    private var adapter: ImgAdapter? = null
    /**
     * Read only when option rows and analysis files are built, so a change needs a later initQues
     * to show.
     */
    private var isEnable = true
    private var isAll = false
    private var onOptionClick: OptionClickListener? = null
    //标准答案输出
    private var answerFilesView: QuesBankFilesView? = null
    //是否解析
    private var isParse = false
    //ai解析
    private var onAiAnalysisClick: ((String) -> Unit)? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    init {
        init(context)
    }


    /**
     * The four attachment checkboxes act as mutually exclusive tabs sharing rvList: checking one
     * unchecks the other three and swaps in its adapter. Listeners ignore unchecking, so the
     * cascade from the other boxes does nothing and rvList keeps the last adapter. Only the zips
     * tab shows tvDesc.
     */
    private fun init(context: Context) {
        LayoutInflater.from(context).inflate(R.layout.ques_multiple_layout, this, true)
        findViewById<ImageView>(R.id.ivAiAnalysis).setOnClickListener {
            // questionId is preferred and id is the fallback; an empty string is passed when both
            // are null.
            val id = question?.questionId ?: question?.id
            onAiAnalysisClick?.invoke(id?.toString() ?: "")
        }
        findViewById<CheckBox>(R.id.rdAudio).setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                findViewById<RecyclerView>(R.id.rvList).visibility = View.VISIBLE
                findViewById<CheckBox>(R.id.rdDocument).isChecked = false
                findViewById<CheckBox>(R.id.rdPicture).isChecked = false
                findViewById<CheckBox>(R.id.rdZip).isChecked = false
                findViewById<TextView>(R.id.tvDesc).visibility = View.GONE
                setQuesAudioAdapter()
            }
        }
        findViewById<CheckBox>(R.id.rdPicture).setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                findViewById<RecyclerView>(R.id.rvList).visibility = View.VISIBLE
                findViewById<CheckBox>(R.id.rdDocument).isChecked = false
                findViewById<CheckBox>(R.id.rdAudio).isChecked = false
                findViewById<CheckBox>(R.id.rdZip).isChecked = false
                findViewById<TextView>(R.id.tvDesc).visibility = View.GONE
                setQuesImgAdapter(getFiles("images", quesFile))
            }
        }
        findViewById<CheckBox>(R.id.rdDocument).setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                findViewById<RecyclerView>(R.id.rvList).visibility = View.VISIBLE
                findViewById<CheckBox>(R.id.rdAudio).isChecked = false
                findViewById<CheckBox>(R.id.rdPicture).isChecked = false
                findViewById<CheckBox>(R.id.rdZip).isChecked = false
                findViewById<TextView>(R.id.tvDesc).visibility = View.GONE

                setQuesFileAdapter(getFiles("docs", quesFile))

            }
        }
        findViewById<CheckBox>(R.id.rdZip).setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                findViewById<RecyclerView>(R.id.rvList).visibility = View.VISIBLE
                findViewById<CheckBox>(R.id.rdDocument).isChecked = false
                findViewById<CheckBox>(R.id.rdAudio).isChecked = false
                findViewById<CheckBox>(R.id.rdPicture).isChecked = false

                setQuesFileAdapter(getFiles("zips", quesFile))
                findViewById<TextView>(R.id.tvDesc).visibility = View.VISIBLE
            }
        }
    }

    fun initQues(ques: SingleQues) {
        this.question = ques
        try {
            if (question != null) {
                TextStyleUtils.setHtmlIntoTextView("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;${ques.title}", findViewById<TextView>(R.id.tvTitle))
                // Types 1, 2 and 11 get their own label; every other value, unknown ones included,
                // is labelled as a judgment question.
                findViewById<TextView>(R.id.tvType).text = when (ques.type) {
                    1 -> context.getString(R.string.单选题)
                    2 -> context.getString(R.string.多选题)
                    11 -> context.getString(R.string.不定项选择)
                    else -> context.getString(R.string.判断题)
                }
                findViewById<TextView>(R.id.tvScore).text = context.getString(R.string.分值, TextStyleUtils.formatFloatMinDecimals(ques.questionScore))
                findViewById<TextView>(R.id.tvScore).visibility = if (ques.questionScore > 0) View.VISIBLE else View.GONE
                //题目的学生得分
                val myScoreStr = context.getString(R.string.评分值, TextStyleUtils.formatFloatMinDecimals(ques.score))
                findViewById<TextView>(R.id.tvQuesScore).text = TextStyleUtils.highlightText(myScoreStr, TextStyleUtils.formatFloatMinDecimals(ques.score), AppConfig.colorGreen, 1.1f)
                // The student's own score shows only in read-only mode and only when the question
                // carries a positive score.
                findViewById<TextView>(R.id.tvQuesScore).visibility = if (!isEnable && ques.questionScore > 0) View.VISIBLE else View.GONE
                //答案
                val myAnswer = if (MyApplication.getInstance()?.userInfo?.type == AppConfig.typeTwo) {
                    context.getString(R.string.您的答案值, ques.answer)
                } else if (MyApplication.getInstance()?.userInfo?.isDouble == AppConfig.typeTwo) {
                    context.getString(R.string.您的答案值, ques.answer)
                } else {
                    context.getString(R.string.学生答案值, ques.answer)
                }
                findViewById<TextView>(R.id.tvYours).text = TextStyleUtils.highlightText(myAnswer, ques.answer, "#FF0000", 1.1f)
                val rightAnswer = context.getString(R.string.正确答案值, ques.sanswer)
                findViewById<TextView>(R.id.tvAnswer).text = TextStyleUtils.highlightText(rightAnswer, ques.sanswer, AppConfig.colorGreen, 1.1f)

                // Options come from the JSON in ques.options and are stored back on the question,
                // where the checkbox listeners later index them by position.
                ques.baseOptions = GsonUtil.parseList(ques.options, BaseOption::class.java)
                findViewById<LinearLayout>(R.id.llItem).removeAllViews()
                // Reset before rows are rebuilt; initOption sets it again for each pre-checked
                // row, so the last pre-checked option wins.
                checkId = -1
                val filesList: List<PaperFile> = parsePaperFiles(ques.optionUrl)

                ques.baseOptions.forEachIndexed { index, baseOption ->
                    baseOption.id = ques.baseOptions.indexOf(baseOption)
                    // Pre-checking is a substring test on the stored answer, e.g. answer "A,C"
                    // checks the rows keyed A and C.
                    val check = !ques.answer.isNullOrEmpty() && ques.answer?.contains(baseOption.key) ?: false
                    val view = initOption(baseOption, baseOption.id, check)
                    findViewById<LinearLayout>(R.id.llItem).addView(view)
                    // Files whose optionKey matches this option are added to llItem right after
                    // its row.
                    addFilesView(findViewById<ViewGroup>(R.id.llItem),filesList.filter { it.optionKey == baseOption.key },10,DensityUtil.dp2px(context,15f))
                }
                //加载音频、图片、文件
                audioFile.clear()
                quesFile.clear()
                if (ques.tworkQuestionAudioList != null)
                    // The audio list is round-tripped through JSON to turn it into QuesAudios
                    // objects.
                    audioFile.addAll(GsonUtil.parseList(GsonUtil.toJson(ques.tworkQuestionAudioList), QuesAudios::class.java))
                if (!ques.titleUrl.isNullOrEmpty())
                    quesFile.addAll(GsonUtil.parseList(ques.titleUrl, QuesFile::class.java))

                findViewById<LinearLayout>(R.id.llCheck).show(!ques.titleUrl.isNullOrEmpty())
                findViewById<CheckBox>(R.id.rdAudio).visibility = if (audioFile.isNotEmpty()) View.VISIBLE else View.GONE
                findViewById<CheckBox>(R.id.rdPicture).visibility = if (getFiles("images", quesFile).isNotEmpty()) View.VISIBLE else View.GONE
                findViewById<CheckBox>(R.id.rdDocument).visibility = if (getFiles("docs", quesFile).isNotEmpty()) View.VISIBLE else View.GONE
                findViewById<CheckBox>(R.id.rdZip).visibility = if (getFiles("zips", quesFile).isNotEmpty()) View.VISIBLE else View.GONE
                // The default tab follows the order audio, images, zips, docs. Setting isChecked
                // fires that box's listener, which loads the list.
                if (audioFile.isNotEmpty())
                    findViewById<CheckBox>(R.id.rdAudio).isChecked = true
                else if (getFiles("images", quesFile).isNotEmpty()) {
                    findViewById<CheckBox>(R.id.rdPicture).isChecked = true
                } else if (getFiles("zips", quesFile).isNotEmpty()) {
                    findViewById<CheckBox>(R.id.rdZip).isChecked = true
                } else if (getFiles("docs", quesFile).isNotEmpty()) {
                    findViewById<CheckBox>(R.id.rdDocument).isChecked = true
                }

                //答案解析
                answerFilesView?.let {
                    removeView(it)
                }
                answerFilesView = null
              // Analysis files appear in read-only mode or in parse mode.
              if (!isEnable || isParse){
                  answerFilesView = addFilesView(this@MultipleQuesView,parsePaperFiles(ques.answerUrl),20)
              }
            }
        } catch (e: Exception) {
            // Any failure while binding is logged and reported with a toast, leaving whatever was
            // already bound on screen.
            e.printStackTrace()
            ToastUtils.showResToast(R.string.题目数据异常)
        }

    }

    /**
     * Builds one option row. pos becomes the row tag and the checkbox view id, and item.id becomes
     * the checkbox tag. The checked state is applied before the change listener is attached, so
     * the initial state does not rewrite the answer.
     */
    private fun initOption(item: BaseOption, pos: Int, checked: Boolean): View {
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.item_ques_multiple_option, null, true)
        val rdItem = view.findViewById<CheckBox>(R.id.rdItem)
        val tvItem = view.findViewById<TextView>(R.id.tvItem)
        val ivOption = view.findViewById<ImageView>(R.id.ivOption)
        //设置行间距
        val params = LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        params.setMargins(0,0,0,10)
        view.layoutParams = params
        if (!item.img.isNullOrEmpty()){
            ImageLoader2.loadImageWithCache(context, ivOption, item.img)
        }
        rdItem.isEnabled = isEnable
        // Tapping the option text toggles the box only in editable, non-parse mode.
        if (isEnable && !isParse) {
            tvItem.setOnClickListener {
                rdItem.isChecked = !rdItem.isChecked
            }
        }
        ivOption.setOnClickListener {
            onOptionClick?.onOptionClick(ClickType.SEE_IMG, item.img, arrayListOf(item.img))
        }
        ivOption.visibility = if (item.img.isNullOrEmpty()) View.GONE else View.VISIBLE
        view.tag = pos
        rdItem.id = pos
        rdItem.tag = item.id
        rdItem.isChecked = checked
        view.isSelected = checked
        rdItem.text = item.key
        if (checked) {
            checkId = pos
        }
        tvItem.textSize = 12f
        tvItem.setTextColor(context.resources.getColor(R.color.base_text_color))
        tvItem.visibility = View.VISIBLE
        TextStyleUtils.setHtmlIntoTextView(item.`val`, tvItem)
        rdItem.setOnCheckedChangeListener { buttonView, isChecked ->
            view.isSelected = isChecked
            //答案变改
            try {
                question?.apply {
                    var ans = this.answer
                    val id = buttonView.id
                    // Single-select path. Example: with A (id 0) checked, checking B (id 1) finds
                    // checkbox 0 and unchecks it. Its listener sees checkId 0 equal to its own id,
                    // clears the answer and sets checkId to -1. Back here, checkId becomes 1 and
                    // answer becomes "B". This path writes answer directly and does not notify the
                    // listener.
                    if (type != 2 && type != 11) {
                        val itemId = buttonView.id
                        if (isChecked) {
                            if (checkId != -1) {
                                val checkView = findViewById<LinearLayout>(R.id.llItem)
                                    .findViewById<View>(checkId) as CompoundButton
                                checkView.isChecked = false
                            }
                            checkId = itemId
                            answer = baseOptions[itemId].key
                        } else if (!isChecked) {
                            // The answer is cleared only when the box being unchecked is the
                            // current single choice.
                            if (checkId == itemId)
                                answer = ""
                            checkId = -1
                        }
                    } else {
                        // Multi-select path. Checking appends ",key", or sets just the key when
                        // the answer is empty. Unchecking removes ",key" first, or the bare key
                        // otherwise. For example, unchecking A from "A,B" leaves ",B", which
                        // setAnswerStr turns into "B".
                        if (isChecked) {
                            ans = if (ans.isNullOrEmpty()) {
                                baseOptions?.get(id)?.key
                            } else {
                                "$ans,${baseOptions?.get(id)?.key}"
                            }
                        } else {
                            if (ans?.contains(",${baseOptions?.get(id)?.key}") == true) {
                                ans = ans!!.replace(",${baseOptions?.get(id)?.key}", "")
                            } else if (ans?.contains("${baseOptions[id].key}") == true) {
                                ans = ans!!.replace(baseOptions[id].key, "")
                            }
                        }
                        setAnswerStr(ans!!)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // In parse or read-only mode the checkbox is disabled. Checked rows are also disabled and
        // get the red background to mark the chosen answer.
        if (isParse || !isEnable) {
            //试卷详情
            rdItem.isEnabled = false
            if (checked) {
                view.isEnabled = false
                rdItem.setBackgroundColor(Color.parseColor(AppConfig.colorRed))
            }
        }
        return view
    }


    /**
     * Keeps the attachments whose type string equals the given tab name exactly, in their original
     * order.
     */
    private fun getFiles(type: String, total: ArrayList<QuesFile>): ArrayList<QuesFile> {
        val list = ArrayList<QuesFile>()
        total.forEach {
            if (type == it.type)
                list.add(it)
        }
        return list
    }

    private fun setQuesAudioAdapter() {
        findViewById<RecyclerView>(R.id.rvList).layoutManager = LinearLayoutManager(context)
        // Only audios with type 1 are listed.
        val adapter = OptionAudioAdapter(getAudios(1, audioFile), context)
        adapter.setOnItemClickListener(object : OptionAudioAdapter.OnAudioItemClickListener {
            override fun onItemClicked(pos: Int, type: Int) {
                // The clicked position indexes a fresh getAudios(1, …) result, which has the same
                // order as the adapter's list.
                onOptionClick?.onAudioClick(getAudios(1, audioFile)[pos])
            }
        })
        adapter.setEditable(false)
        findViewById<RecyclerView>(R.id.rvList).adapter = adapter

    }

    private fun setQuesFileAdapter(files: ArrayList<QuesFile>) {
        findViewById<RecyclerView>(R.id.rvList).layoutManager = LinearLayoutManager(context)
        val adapter = QuesFilesAdapter(files)
        adapter.setOnItemClickListener(object : QuesFilesAdapter.OnFileItemClickListener {
            override fun onItemClicked(pos: Int, data: QuesFile) {
                // The listener receives the clicked file's URL plus the URLs of every file in this
                // tab.
                onOptionClick?.onOptionClick(ClickType.TYPE_FILE, data.fileUrl, getStrings(files))
            }
        })
        findViewById<RecyclerView>(R.id.rvList).adapter = adapter
    }

    private fun setQuesImgAdapter(pictures: ArrayList<QuesFile>) {
        // Images are laid out four per row.
        findViewById<RecyclerView>(R.id.rvList).layoutManager = GridLayoutManager(context, 4)
        val adapter = QuesImgAdapter(pictures, context)
        findViewById<RecyclerView>(R.id.rvList).adapter = adapter
        adapter.setOnItemClickListener(object : QuesImgAdapter.OnImgItemClickListener {
            override fun onItemClicked(pos: Int, data: QuesFile) {
                onOptionClick?.onOptionClick(ClickType.SEE_IMG, data.fileUrl, getStrings(pictures))
            }
        })
    }

    private fun getStrings(files: ArrayList<QuesFile>): ArrayList<String> {
        val str = ArrayList<String>()
        files.forEach {
            str.add(it.fileUrl)
        }
        return str
    }

    private fun getAudios(type: Int, total: ArrayList<QuesAudios>): ArrayList<QuesAudios> {
        val list = ArrayList<QuesAudios>()
        total.forEach {
            if (type == it.type)
                list.add(it)
        }

        return list
    }

    private fun setAnswerStr(ans: String) {
        var ans1 = ans
        // Finds the last non-empty segment, so trailing empty segments after it are dropped.
        val sub = ans1.split(",").indexOfLast { it.isNotEmpty() }
        val sub1 = if (sub >=0 ) ans1.split(",").subList(0, sub + 1) else arrayListOf<String>()
        // With two or more segments, they are sorted lexicographically and rejoined. Leading empty
        // segments vanish because the join skips the comma while the result is still empty. For
        // example, "C,A" gives "A,C", and ",B" splits to ["", "B"] and gives "B".
        if (sub1.size > 1) {
            val sorted = sub1.sortedBy { it }
            ans1 = ""
            for (i in sorted.indices) {
                ans1 = if (ans1.isEmpty()) sorted[i] else ans1 + "," + sorted[i]
            }
            onOptionClick?.onOptionClick(ClickType.ANSWERCHANGE, ans1, arrayListOf())
            question?.answer = ans1
        } else {
            // With zero or one segment the string is passed on as is. Unchecking the last key
            // leaves "", whose split yields no non-empty segment, so the answer becomes "".
            onOptionClick?.onOptionClick(ClickType.ANSWERCHANGE, ans1, arrayListOf())
            question?.answer = ans1
        }
    }

    /**
     * Only stores the flag; rows already built keep their old enabled state until initQues runs
     * again.
     */
    fun setEnable(isEnable: Boolean) {
        if (isEnable != this.isEnable) {
            this.isEnable = isEnable
        }
    }

    /**
     * 解析展示切换
     */
    fun setParseShow(isParse:Boolean) {
        // The answer labels update at once, but the flag affects option rows and analysis files
        // only on the next initQues.
        this.isParse = isParse
        findViewById<TextView>(R.id.tvYours).visibility = if (isParse) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.tvAnswer).visibility = if (isParse) View.VISIBLE else View.GONE
    }


    fun setOnOptionClick(onOptionClick: OptionClickListener) {
        this.onOptionClick = onOptionClick
    }

    fun setOnAiAnalysisClick(listener: (String) -> Unit){
        onAiAnalysisClick = listener
    }

    /**
     * Sets the same view that setParseShow toggles, so whichever is called last decides its
     * visibility.
     */
    fun setStudentAnswer(visible: Int) {
        findViewById<TextView>(R.id.tvYours).visibility = visible
    }

    /**
     * For ANSWERCHANGE, target is the new answer string and the list is empty. For SEE_IMG and
     * TYPE_FILE, target is the clicked URL and the list holds the URLs shown alongside it; an
     * option image passes just its own URL.
     */
    interface OptionClickListener {
        fun onOptionClick(type: ClickType, target: String, all: ArrayList<String>)

        fun onAudioClick(audios: QuesAudios)
    }

    enum class ClickType {
        SEE_IMG,
        TYPE_FILE,
        ANSWERCHANGE
    }
}
