/*
 * Shows one question-bank question in read-only form: a correction badge, an HTML title with an
 * order number and a type label, attached files, option rows with the correct answers already
 * checked, and an analysis panel that can be opened and closed. The constructor builds the six
 * children once and stacks them vertically using fixed ids 1 to 6 and BELOW rules. initQuesView
 * then fills them from a QuesBankDetails, parsing the JSON strings in options and correctAnswer
 * into PaperOptions lists and building each row through initOption. A tap on the badge is passed
 * out through onCallBack.
 */
package com.norroza.online.edu.widget.ques_bank

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import com.norroza.online.edu.R
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.activity.online_ques_bank.model.PaperOptions
import com.norroza.online.edu.view.activity.online_ques_bank.model.QuesBankDetails
import unnamed.AppConfig
import unnamed.DensityUtil
import unnamed.LogUtil
import unnamed.TextStyleUtils
import unnamed.show
import unnamed.txtColor
import unnamed.toCircledNumber

/**
 * The children get plain literal ids 1 to 6 so that each BELOW rule can name the view above it;
 * changing one id means changing the rule that points at it.
 */
@SuppressLint("ResourceType")
class PaperQuesView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    private var correctionTxt: TextView? = null
    private var quesTitleTxt: TextView? = null
    private var quesFiles: QuesBankFilesView? = null
    /**
     * This holds a QuesBankFilesView, so that type is a LinearLayoutCompat; it is emptied and
     * refilled with option rows on each initQuesView call.
     */
    private var optionLinear: LinearLayoutCompat? = null
    private var more: TextView? = null
    private var parseView: QuesParseView? = null
    /**
     * Position of the last option row that initOption built as checked; it starts at -1 and
     * initQuesView does not reset it.
     */
    private var checkId = 0

    /**
     * The listener is attached in initQuesView, so while this is null a tap on the badge does
     * nothing.
     */
    var onCallBack: (() -> Unit)? = null

    init {
        val margin = DensityUtil.dp2px(context, 10.0f)
        setPadding(margin, margin, margin, margin)
        //纠错
        correctionTxt = TextView(context).apply {
            // -2 is WRAP_CONTENT and -1 is MATCH_PARENT; with only ALIGN_PARENT_START the badge
            // sits in the top-left corner.
            layoutParams = LayoutParams(-2, -2).apply {
                addRule(ALIGN_PARENT_START)
            }
            setPadding(15, 5, 15, 5)
            txtColor(AppConfig.colorWhite)
            setBackgroundResource(R.drawable.circle_green_bg)
            id = 1
            text = context.getString(R.string.纠错)
        }


        //问题题目
        quesTitleTxt = TextView(context).apply {
            // The full-width title shares the top row with the badge; the non-breaking-space
            // indent added in initQuesView keeps the title text clear of it.
            layoutParams = LayoutParams(-1, -2).apply {
                addRule(ALIGN_PARENT_TOP)
                addRule(CENTER_HORIZONTAL)
            }
            id = 2
            setPadding(margin / 2, 5, margin / 2, 5)
        }


        //问题图片
        quesFiles = QuesBankFilesView(context).apply {
            setId(3)
            layoutParams = LayoutParams(-1, -2).apply {
                // Placed under the title by id; the options, the more text and the analysis view
                // continue the chain below ids 3, 4 and 5.
                addRule(BELOW, 2)
                setMargins(20, 0, 0, 0)
            }
        }


        //问题选项
        optionLinear = QuesBankFilesView(context).apply {
            id = 4
            layoutParams = LayoutParams(-1, -2).apply {
                addRule(BELOW, 3)
                setMargins(0, 5, 0, 0)
            }
            setPadding(margin / 2, margin / 2, margin / 2, margin / 2)
        }

        //查看更多/收起
        more = TextView(context).apply {
            id = 5
            layoutParams = LayoutParams(-1, -2).apply {
                addRule(BELOW, 4)
            }
            gravity = Gravity.CENTER
            text = context.getString(R.string.openLineValue, context.getString(R.string.seeMore))
            setPadding(margin / 2, margin / 2, margin / 2, margin / 2)

        }

        //解析视图
        parseView = QuesParseView(context).apply {
            id = 6
            layoutParams = LayoutParams(-1, -2).apply {
                addRule(BELOW, 5)
            }
            visibility = View.GONE
        }

        addView(correctionTxt)
        addView(quesTitleTxt)
        addView(quesFiles)
        addView(optionLinear)
        addView(more)
        addView(parseView)

        checkId = -1

    }


    /**
     * Fills every child from ques. For example, order 3 on a single-choice question renders the
     * indent, then "3.(", the label, ")" and the question text as HTML.
     */
    @SuppressLint("SetTextI18n")
    fun initQuesView(ques: QuesBankDetails, order: Int) {
        //标题缩进
        val space = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;"
        //图片
        quesFiles?.show(ques.fileInfoList.isNotEmpty())
        // The files view is shown when there is any file at all, but only dataType 1 files go into
        // it; dataType 2 files are attached to options further down.
        quesFiles?.initTab(ques.fileInfoList.filter { it.dataType == 1 })
        correctionTxt?.setOnClickListener { onCallBack?.invoke() }
        //查看更多
        more?.setOnClickListener {
            // Each tap flips the analysis panel's visibility, and the label of the more text stays
            // the same either way.
            if (parseView!!.visibility == View.VISIBLE) parseView!!.show(false)
            else parseView!!.show(true)
        }
        //解析
        parseView?.initParse(ques)
        //选项
        optionLinear?.removeAllViews()
        when (ques.questionType) {
            // Fill-in questions (type 4) and short-answer questions (type 7) only set the title,
            // and their option area stays empty.
            4 -> {//填空题：questionType=4
                quesTitleTxt?.let { TextStyleUtils.setHtmlIntoTextView(space + order + "." + "(" + context.getString(R.string.填空题) + ")" + ques.questionText, it) }
            }
            8 -> {//完形题：questionType=8
                quesTitleTxt?.let { TextStyleUtils.setHtmlIntoTextView(space + order + ".(" + context.getString(R.string.ques_cloze) + ")" + ques.questionText, it) }
                LogUtil.error("ques files=" + GsonUtil.toJson(ques.fileInfoList))
                // Cloze data is nested: each options entry is one blank whose value is itself a
                // JSON list of choices, and correctAnswer has the same shape.
                val optionList = GsonUtil.parseList(ques.options, PaperOptions::class.java)
                val ansList = GsonUtil.parseList(ques.correctAnswer, PaperOptions::class.java)
                val optionByteList = ques.fileInfoList.filter { it.dataType == 2 }
                val ansKeyList = arrayListOf<String>()
                // Keys from all answer entries go into one flat list in order, so an entry with
                // two keys moves every later blank's key along by one.
                ansList.forEach {
                    val ans = GsonUtil.parseList(it.value, PaperOptions::class.java)
                    ansKeyList.addAll(ans.map { an ->
                        an.key
                    })
                }
                optionList.forEachIndexed { index, option ->
                    val storeOption = GsonUtil.parseList(option.value, PaperOptions::class.java)
                    optionLinear?.addView(TextView(context).apply {
                        // The key is turned into an Int for toCircledNumber, so a blank key that
                        // is not an integer string throws NumberFormatException.
                        text = option.key.toInt().toCircledNumber()
                        setPadding(0, 10, 0, 10)
                    })
                    storeOption.forEach {
                        it.id = optionList.indexOf(it)
                        // ansKeyList is indexed by blank position, so correctAnswer must give at
                        // least one key per blank in the same order as options. A blank with no
                        // answer key shows no checked choice.
                        val isCheck = !ques.correctAnswer.isNullOrEmpty() && (ansKeyList.getOrNull(index)?.contains(it.key) == true)
                        // Type 1 is passed in, so cloze choices get the radio background.
                        optionLinear?.addView(initOption(it, it.id, isCheck, 1))
                        val optionBytes =
                            QuesBankFilesView(context).apply {
                                val layoutParams = LinearLayout.LayoutParams(-1, -2)
                                layoutParams.setMargins(20, 0, 0, 0)
                                setLayoutParams(layoutParams)
                                // Cloze attachments are matched on the blank key and the choice
                                // key joined by a dash, e.g. "3-B"; a files view is added after
                                // every choice even when nothing matches.
                                initTab(optionByteList.filter { byte -> byte.optionKey == "${option.key}-${it.key}" })
                            }
                        optionLinear?.addView(optionBytes)
                    }
                }
            }
            7 -> {//简写题：questionType=7
                quesTitleTxt?.let { TextStyleUtils.setHtmlIntoTextView(space + order + ".(" + context.getString(R.string.ques_explain) + ")" + ques.questionText, it) }
            }
            else -> {//单选题：questionType=1 多选题：questionType=2 连线题：questionType=5 排序题：questionType=6 其他：判断题
                // Any type other than 1, 2, 5 and 6 that reaches this point gets the true/false
                // label.
                quesTitleTxt?.let { TextStyleUtils.setHtmlIntoTextView("$space$order" + ".(" + when (ques.questionType) {
                        1 -> context.getString(R.string.单选题)
                        2 -> context.getString(R.string.多选题)
                        5 -> context.getString(R.string.ques_link)
                        6 -> context.getString(R.string.ques_sort)
                        else -> context.getString(R.string.判断题)
                    } + ")" + ques.questionText
                , it) }
                val optionBytes = ques.fileInfoList.filter { it.dataType == 2 }
                val optionList = GsonUtil.parseList(ques.options, PaperOptions::class.java)
                val ansList = GsonUtil.parseList(ques.correctAnswer, PaperOptions::class.java)
                // Outside cloze, correctAnswer is one flat list and only its keys are used.
                val ansKeyList = ansList.map { it.key }
                if (ques.questionType == 5) {//连线题
                    // Options whose key starts with an uppercase ASCII letter go into the first
                    // group and all others into the second; an empty key throws here.
                    val group1 = optionList.filter { it.key[0] in 'A'..'Z' }
                    val group2 = optionList.filter { it.key[0] !in 'A'..'Z' }
                    //分组标题
                    optionLinear?.addView(TextView(context).apply {
                        text = context.getString(R.string.group1)
                        setPadding(0, 10, 0, 10)
                    })
                    // Link rows are never shown as checked, and each group numbers its rows from 0
                    // by position within that group.
                    group1.forEach {
                        it.id = group1.indexOf(it)
                        optionLinear?.addView(initOption(it, it.id, false, ques.questionType))
                        // A files view is added only when some dataType 2 file has exactly this
                        // option key.
                        if (optionBytes.any { p -> p.optionKey == it.key }) {
                            val optionByte = QuesBankFilesView(context).apply {
                                initTab(optionBytes.filter { p -> p.optionKey == it.key })
                            }
                            optionLinear?.addView(optionByte)
                        }
                    }
                    //分组标题
                    optionLinear?.addView(TextView(context).apply {
                        text = context.getString(R.string.group2)
                        setPadding(0, 10, 0, 10)
                    })
                    group2.forEach {
                        it.id = group2.indexOf(it)
                        optionLinear?.addView(initOption(it, it.id, false, ques.questionType))
                        if (optionBytes.any { p -> p.optionKey == it.key }) {
                            val optionByte = QuesBankFilesView(context).apply {
                                initTab(optionBytes.filter { p -> p.optionKey == it.key })
                            }
                            optionLinear?.addView(optionByte)
                        }
                    }
                } else {
                    optionList.forEach {
                        it.id = optionList.indexOf(it)
                        // Sort questions (type 6) never show a checked row. For other types every
                        // key listed in correctAnswer is checked, so a multiple-choice answer of A
                        // and C checks two rows.
                        val isCheck = !ques.correctAnswer.isNullOrEmpty()
                                && (ansKeyList.contains(it.key) && (ques.questionType != 6))
                        optionLinear?.addView(initOption(it, it.id, isCheck, ques.questionType))
                        if (optionBytes.any { p -> p.optionKey == it.key }) {
                            val optionByte = QuesBankFilesView(context).apply {
                                initTab(optionBytes.filter { p -> p.optionKey == it.key })
                            }
                            optionLinear?.addView(optionByte)
                        }
                    }
                }
            }
        }

    }

    /**
     * Builds one display-only option row. pos becomes the row tag and the check box id, and
     * option.id becomes the check box tag. Type 2 uses the checkbox background and every other
     * type uses the radio background.
     */
    private fun initOption(option: PaperOptions, pos: Int, isCheck: Boolean, type: Int): View {
        // With a null root the attach flag has no effect and the inflated row itself is returned.
        val optionView = LayoutInflater.from(context).inflate(R.layout.item_paper_option, null, true).apply {
            val rdItem = findViewById<CheckBox>(R.id.rdItem)
            val tvItem = findViewById<TextView>(R.id.tvItem)
            val ivOption = findViewById<ImageView>(R.id.ivOption)
            layoutParams = LinearLayout.LayoutParams(-1, -2)
            // Disabled so the reader cannot change the answer that is shown.
            rdItem.setEnabled(false)
            ivOption.setOnClickListener { }
            ivOption.show(false)
            tag = pos
            rdItem.id = pos
            rdItem.tag = option.id
            rdItem.isChecked = isCheck
            rdItem.text = option.key
            rdItem.setBackgroundResource(if (type == 2) R.drawable.selector_checkbox_bg else R.drawable.selector_radio_bg)
            // Later checked rows overwrite this, so on a multi-answer question it ends at the last
            // checked position.
            if (isCheck) checkId = pos
            tvItem.textSize = 12f
            tvItem.visibility = View.VISIBLE
            TextStyleUtils.setHtmlIntoTextView(option.value, tvItem)
            // The listener below is attached after isChecked is set, so it does not fire for the
            // starting state; the text is marked selected by hand here, while the row's own
            // selected state only follows later changes.
            tvItem.isSelected = isCheck
            rdItem.setOnCheckedChangeListener { _, isChecked ->
                this.isSelected = isChecked
                tvItem.isSelected = isChecked
            }
        }
        return optionView
    }
}
