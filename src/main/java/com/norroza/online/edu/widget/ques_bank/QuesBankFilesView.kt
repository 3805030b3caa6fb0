/*
 * Builds a vertical panel with a row of up to four category tabs (audio, picture, document,
 * archive) above a RecyclerView of paper files. The constructor creates all views once and leaves
 * the tabs detached. initTab must then be called with the file list: it attaches only the tabs
 * that have matching files and wires their listeners. Checking a tab unchecks the other three and
 * swaps in a new adapter and layout manager built from that category's files, so the list always
 * shows the single checked tab.
 */
package com.norroza.online.edu.widget.ques_bank

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.CheckBox
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.R
import com.norroza.online.edu.view.activity.online_ques_bank.adapter.PaperAudioAdapter
import com.norroza.online.edu.view.activity.online_ques_bank.adapter.PaperFilesAdapter
import com.norroza.online.edu.view.activity.online_ques_bank.adapter.PaperImgAdapter
import com.norroza.online.edu.view.activity.online_ques_bank.model.PaperFile
import unnamed.isAudio
import unnamed.isDocument
import unnamed.isPicture
import unnamed.isZip
import unnamed.leftRes
import unnamed.txtRes

@SuppressLint("ResourceType", "UseCompatLoadingForDrawables")
class QuesBankFilesView : LinearLayoutCompat {

    /**
     * Horizontal tab row, cleared and refilled by each initTab call.
     */
    private var quesFileTab: LinearLayoutCompat? = null
    private var quesFiles: RecyclerView? = null//文件列表
    /**
     * The four tab check boxes are created once in the constructor and reused across initTab
     * calls; their listeners make them behave as a single-choice group.
     */
    private var ckAudio: CheckBox? = null
    private var ckPicture: CheckBox? = null
    private var ckDocument: CheckBox? = null
    private var ckZip: CheckBox? = null

    /**
     * 文件列表分类
     */
    fun initTab(filter: List<PaperFile>) {

        // The old tabs must be removed first because the same CheckBox objects are added again,
        // and adding a view that still has a parent throws IllegalStateException.
        quesFileTab?.removeAllViews()
        // A tab is added only if at least one file passes its suffix test, always in the order
        // audio, picture, document, archive. For example, two audio files and one picture give
        // just those two tabs. With weightSum 4, each shown tab keeps a quarter of the width, so
        // absent tabs leave empty space at the end. An empty list shows no tabs.
        if (filter.filter {
                it.fileSuffix.isAudio()
            }.isNotEmpty()) quesFileTab?.addView(ckAudio)
        if (filter.filter {
                it.fileSuffix.isPicture()
            }.isNotEmpty()) quesFileTab?.addView(ckPicture)
        if (filter.filter {
                it.fileSuffix.isDocument()
            }.isNotEmpty()) quesFileTab?.addView(ckDocument)
        if (filter.filter {
                it.fileSuffix.isZip()
            }.isNotEmpty()) quesFileTab?.addView(ckZip)

        // Clears the previous list, so nothing is shown until a tab is checked.
        quesFiles?.removeAllViews()
        quesFiles?.adapter = null
        // Unchecking happens while the previous call's listeners are still attached; they ignore
        // unchecked events, so no adapter is rebuilt here.
        ckAudio?.isChecked = false
        ckPicture?.isChecked = false
        ckDocument?.isChecked = false
        ckZip?.isChecked = false
        // Each listener acts only on checked events. It unchecks the other tabs, whose listeners
        // then fire with false and do nothing, and loads its category from the filter list
        // captured by this initTab call. Unchecking the active tab itself leaves the current list
        // in place.
        ckAudio?.setOnCheckedChangeListener { _, checked ->
            if (checked) {
                ckDocument?.isChecked = false
                ckPicture?.isChecked = false
                ckZip?.isChecked = false
                setQuesFileAdapter(filter.filter { it.fileSuffix.isAudio() })
            }
        }
        ckPicture?.setOnCheckedChangeListener { _, checked ->
            if (checked) {
                ckDocument?.isChecked = false
                ckAudio?.isChecked = false
                ckZip?.isChecked = false
                // Pictures are the only category routed to the grid-based image adapter.
                setQuesImgAdapter(filter.filter { it.fileSuffix.isPicture() })
            }
        }
        ckDocument?.setOnCheckedChangeListener { _, checked ->
            if (checked) {
                ckAudio?.isChecked = false
                ckPicture?.isChecked = false
                ckZip?.isChecked = false
                setQuesFileAdapter(filter.filter { it.fileSuffix.isDocument() })
            }
        }
        ckZip?.setOnCheckedChangeListener { _, checked ->
            if (checked) {
                ckDocument?.isChecked = false
                ckPicture?.isChecked = false
                ckAudio?.isChecked = false
                setQuesFileAdapter(filter.filter { it.fileSuffix.isZip() })
            }
        }
    }

    //************************************************文件
    private fun setQuesFileAdapter(fls: List<PaperFile>) {
        // The layout manager is reset on each call because the picture tab may have left a grid in
        // place.
        quesFiles?.layoutManager = LinearLayoutManager(context)
        // The adapter gets its own ArrayList copy of the filtered elements, and its mListener is
        // set to an empty lambda.
        val list = ArrayList<PaperFile>()
        list.addAll(fls)
        quesFiles?.adapter = PaperFilesAdapter(list).apply { mListener = {} }
    }

    //**************************************************************************************************    图片
    private fun setQuesImgAdapter(pictures: List<PaperFile>) {
        // Pictures are laid out in four columns; for example, nine pictures fill three rows.
        quesFiles?.layoutManager = GridLayoutManager(context, 4)
        val list = ArrayList<PaperFile>()
        list.addAll(pictures)
        quesFiles?.adapter = PaperImgAdapter(list).apply { mListener = {} }
    }

    //****************************************************************************************音频
    private fun setQuesAudioAdapter(fls: List<PaperFile>) {
        quesFiles?.layoutManager = GridLayoutManager(context, 4)
        val list = ArrayList<PaperFile>()
        list.addAll(fls)
        quesFiles?.adapter = PaperAudioAdapter(list).apply { mListener = {} }
    }

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
        orientation = VERTICAL
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the tab row fills the width and wraps
        // its height.
        quesFileTab = LinearLayoutCompat(context).apply {
            layoutParams = LayoutParams(-1, -2).apply {
                gravity = Gravity.START
            }
            weightSum = 4f
            orientation = HORIZONTAL
            id = 1
        }
        this.quesFiles = RecyclerView(context)
            .apply {
                layoutParams = LayoutParams(-1, -2)
                id = 2
            }

        this.ckAudio = CheckBox(context).apply {
            layoutParams = LayoutParams(-2, -2).apply { weight = 1f }
            // Clearing the button drawable hides the standard check box button, leaving the left
            // drawable and the text as the tab's face.
            buttonDrawable = null
            compoundDrawablePadding = 3
            textSize = 10f
            setTextColor(context.getColorStateList(R.color.main_navigation_rd_color))
            leftRes(R.drawable.selector_work_audio)
            txtRes(R.string.audio)
            id = 17
        }

        this.ckPicture = CheckBox(context).apply {
            layoutParams = LayoutParams(-2, -2).apply { weight = 1f }
            buttonDrawable = null
            compoundDrawablePadding = 3
            textSize = 10f
            setTextColor(context.getColorStateList(R.color.main_navigation_rd_color))
            leftRes(R.drawable.selector_work_picture)
            txtRes(R.string.picture)
            id = 18
        }

        this.ckDocument = CheckBox(context).apply {
            layoutParams = LayoutParams(-2, -2).apply { weight = 1f }
            buttonDrawable = null
            compoundDrawablePadding = 3
            textSize = 10f
            setTextColor(context.getColorStateList(R.color.main_navigation_rd_color))
            leftRes(R.drawable.selector_work_document)
            txtRes(R.string.document)
            id = 19
        }

        this.ckZip = CheckBox(context).apply {
            layoutParams = LayoutParams(-2, -2).apply { weight = 1f }
            buttonDrawable = null
            compoundDrawablePadding = 3
            textSize = 10f
            setTextColor(context.getColorStateList(R.color.main_navigation_rd_color))
            leftRes(R.drawable.selector_work_zip)
            txtRes(R.string.zip)
            id = 20
        }

        // Only the tab row and the list are attached here; the check boxes stay detached until
        // initTab adds them.
        addView(quesFileTab)
        addView(quesFiles)
    }
}
