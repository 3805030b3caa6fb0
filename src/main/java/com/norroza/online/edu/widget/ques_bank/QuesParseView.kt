/*
 * Renders the answer, analysis, difficulty, knowledge points and attached files of one question
 * bank item inside a RelativeLayout. The constructor builds every child once and stacks them with
 * BELOW rules that refer to fixed numeric ids. initParse then fills those children from a
 * QuesBankDetails and can be called again for another question, since the chip row is cleared each
 * time. The correct-answer text is built from JSON in correctAnswer, and its format depends on
 * questionType.
 */
package com.norroza.online.edu.widget.ques_bank

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout
import android.widget.TextView
import com.norroza.online.edu.R
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.activity.online_ques_bank.model.PaperOptions
import com.norroza.online.edu.view.activity.online_ques_bank.model.QuesBankDetails
import com.norroza.online.edu.widget.AutoFlowLayout
import unnamed.AppConfig
import unnamed.DensityUtil
import unnamed.keyValue
import unnamed.show
import unnamed.txtColor
import unnamed.visible
import unnamed.toCircledNumber

/**
 * @ClassName QuesParseView
 * 试题解析视图
 */
@SuppressLint("ResourceType")
class QuesParseView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : RelativeLayout(context, attrs, defStyleAttr) {

    /**
     * Child views are created in init and never replaced, so the nullable types only cover the
     * time before init runs; initParse reaches them with safe calls.
     */
    private var answerTxt: QuesKVView? = null
    private var parseTxt: QuesKVView? = null
    private var difficultTxt: QuesKVView? = null
    private var quesFiles: QuesBankFilesView? = null
    private var answerFiles: QuesBankFilesView? = null
    private var pointTxt: TextView? = null
    private var pointView: AutoFlowLayout? = null


    /**
     * Vertical order comes from the RelativeLayout rules, not the addView order: answerTxt (1),
     * answerFiles (7), parseTxt (2), quesFiles (6), difficultTxt (3), then pointTxt (4) with
     * pointView (5) to its right. Changing an id means updating every rule that refers to it.
     */
    init {
        // The base padding is 10dp. Children use half of it on the sides and a third on top and
        // bottom, about 5dp by 3dp.
        val padding = DensityUtil.dp2px(context, 10f)
        // -2 is WRAP_CONTENT and -1 is MATCH_PARENT, so the file lists span the full width while
        // the text rows wrap their content.
        val answerTxtLp = LayoutParams(-2, -2)
        answerTxtLp.addRule(ALIGN_PARENT_TOP)
        answerTxt = QuesKVView(context).apply {
            layoutParams = answerTxtLp
            id = 1
            setPadding(padding / 2, padding / 3, padding / 2, padding / 3)
        }
        val answerFileLp = LayoutParams(-1, -2).apply {
            addRule(RelativeLayout.BELOW, 1)
            // This 20 margin is in raw pixels and does not use dp2px, so its size varies with
            // screen density.
            setMargins(20, 0, 0, 0)
        }
        answerFiles = QuesBankFilesView(context).apply {
          id = 7
            layoutParams = answerFileLp
        }
        val parseTxtLp = LayoutParams(-2, -2).apply {
            addRule(RelativeLayout.BELOW,7)
        }
        parseTxt = QuesKVView(context).apply {
            layoutParams = parseTxtLp
            id = 2
            setPadding(padding / 2, padding / 3, padding / 2, padding / 3)
        }
        val quesFileLp = LayoutParams(-1, -2).apply {
            addRule(RelativeLayout.BELOW, 2)
            setMargins(20, 0, 0, 0)
        }
        quesFiles = QuesBankFilesView(context).apply {
            id = 6
            layoutParams = quesFileLp
        }
        val difficultTxtLp = LayoutParams(-2, -2).apply {
            addRule(RelativeLayout.BELOW, 6)
        }
        difficultTxt = QuesKVView(context).apply {
            layoutParams = difficultTxtLp
            id = 3
            setPadding(padding / 2, padding / 3, padding / 2, padding / 3)
        }
        val pointTxtLp = LayoutParams(-2, -2).apply {
            addRule(RelativeLayout.BELOW, 3)
            addRule(ALIGN_PARENT_START)
        }
        pointTxt = TextView(context).apply {
            layoutParams = pointTxtLp
            id = 4
            setPadding(padding / 2, padding / 3, padding / 2, padding / 3)
        }
        val pointViewLp = LayoutParams(-2, -2).apply {
            addRule(RelativeLayout.BELOW, 3)
            addRule(RelativeLayout.RIGHT_OF, 4)
        }
        pointView = AutoFlowLayout(context).apply {
            layoutParams = pointViewLp
            id = 5
            setPadding(padding / 2, padding / 3, padding / 2, padding / 3)
        }

        addView(answerTxt)
        addView(answerFiles)
        addView(parseTxt)
        addView(difficultTxt)
        addView(pointTxt)
        addView(pointView)
        addView(quesFiles)
    }


    /**
     * A null question leaves every child as it was.
     */
    fun initParse(ques: QuesBankDetails?) {
        ques?.let {
            quesFiles?.show(it.fileInfoList.isNotEmpty())
            quesFiles?.initTab(it.fileInfoList.filter { f -> f.dataType == 3 })
            // answerFiles is visible only when some file has dataType 4, and its tabs get only
            // those files. Files with dataType 3 go to quesFiles.
            answerFiles?.visible(it.fileInfoList.any { f -> f.dataType == 4 })
            answerFiles?.initTab(it.fileInfoList.filter { f -> f.dataType == 4 })
            // List toString gives "[a, b]", and the chained replace calls strip the brackets to
            // leave "a, b". Any brackets inside option text are stripped as well.
            val optionList = GsonUtil.parseList(it.correctAnswer, PaperOptions::class.java)
            when (it.questionType) {
                4 -> {
                    // With options {A, x} and {B, y}, type 4 shows "A.x, B.y" and type 7 shows the
                    // same under R.string.参考答案. Type 5 shows "x —— A, y —— B", type 6 shows "x,
                    // y", and other types show keys only, "A, B".
                    answerTxt?.initKeyValue(R.string.正确答案, optionList.map { s -> "${s.key}.${s.value}" }.toString().replace("[", "").replace("]", ""))
                }
                5 -> {
                    answerTxt?.initKeyValue(R.string.正确答案, optionList.map { s -> "${s.value} —— ${s.key}" }.toString().replace("[", "").replace("]", ""))
                }
                6 -> {
                    answerTxt?.initKeyValue(R.string.正确答案, optionList.map { s -> s.value }.toString().replace("[", "").replace("]", ""))
                }
                7 -> {
                    answerTxt?.initKeyValue(R.string.参考答案, optionList.map { s -> "${s.key}.${s.value}" }.toString().replace("[", "").replace("]", ""))
                }
                8 -> {
                    // each option's value holds a nested option list whose keys form the answer
                    val detailsList = optionList.map { s ->
                        val vl = GsonUtil.parseList(s.value, PaperOptions::class.java)
                        // A key of "1" whose nested list has keys A and C becomes the pair ("1",
                        // "A, C"). Its key is later passed through toInt, so a non-numeric key
                        // throws NumberFormatException.
                        s.key to vl.map { v -> v.key }.toString().replace("[", "").replace("]", "")
                    }
                    answerTxt?.initKeyValue(R.string.正确答案, detailsList.map { fm ->
                        fm.first.toInt().toCircledNumber() + "." + fm.second
                    }.toString().replace("[", "").replace("]", ""))
                }
                else -> {
                    answerTxt?.initKeyValue(R.string.正确答案, optionList.map { s -> s.key }.toString().replace("[", "").replace("]", ""))
                }
            }
            parseTxt?.initKeyValue(R.string.quesParse, it.analysis ?: "")
            // A difficulty of 1 maps to R.string.中等 and 2 to R.string.難. Any other value,
            // including 0, falls back to R.string.易.
            val difficult = when (it.difficulty) {
                1 -> context.getString(R.string.中等)
                2 -> context.getString(R.string.难)
                else -> context.getString(R.string.易)
            }
            difficultTxt?.initKeyValue(R.string.难度, difficult)

            // Only the label is set here. The points appear as chips in pointView, and a null
            // knowledgePointList leaves the label with no chips.
            pointTxt?.keyValue(R.string.知识点, "")
            // The old chips are removed first so that repeated calls do not pile up chips from
            // earlier questions.
            pointView?.removeAllViews()
            it.knowledgePointList?.forEach { knowledge ->
                val knowledgeView = TextView(context)
                knowledgeView.text = knowledge.knowledgeName
                // The chip takes the knowledge point's id. These chips belong to AutoFlowLayout,
                // so their ids are separate from the ids 1–7 used by the layout rules above.
                knowledgeView.id = knowledge.id
                knowledgeView.setBackgroundResource(R.drawable.round_small_view_bg)
                knowledgeView.txtColor(AppConfig.COLOR_GRAY2)
                knowledgeView.textSize = 12f
                val k = DensityUtil.dp2px(context, 8f)
                val v = DensityUtil.dp2px(context, 4f)
                knowledgeView.setPadding(k, v, k, v)
                pointView?.addView(knowledgeView)
            }
        }
    }

}
