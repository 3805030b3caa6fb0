/*
 * Builds every pop-up dialog the app shows, as factory methods on one stateless object. Each
 * factory inflates a layout with no parent, looks up its widgets, fills them from the arguments,
 * attaches named handler objects and returns a PopupWindow that is not yet shown, so the caller
 * must position and display it. The handlers are given the PopupWindow itself, along with the
 * widgets and caller listener they need, so a single tap can reach both the result callback and
 * the window. Results travel back through the small callback interfaces declared at the end. The
 * only shared mutable state is caller data passed in, such as the Labels tree that the type picker
 * resets and reselects.
 */
package com.norroza.online.edu.utils

import android.content.Context
import android.graphics.Color
import android.graphics.RectF
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AnimationUtils
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RatingBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.Approver
import com.norroza.online.edu.api.bean.response.Labels
import com.norroza.online.edu.api.bean.response.ResTeachClass
import com.norroza.online.edu.api.bean.response.ResTeacher
import com.norroza.online.edu.api.bean.response.SingleQues
import com.norroza.online.edu.api.bean.response.class_schedule.TClassSchedule
import com.norroza.online.edu.api.bean.response.morality.ResMoralityItem
import com.norroza.online.edu.base.MyApplication
import com.norroza.online.edu.common.Type2RootAdapter
import com.norroza.online.edu.common.adapter.SimpleStringAdapter
import com.norroza.online.edu.common.adapter.TypeItemAdapter
import com.norroza.online.edu.common.adapter.attendance.ChoiceApproverAdapter
import com.norroza.online.edu.common.adapter.attendance.ChoiceTeacherAdapter
import com.norroza.online.edu.common.adapter.morality_evaluate.MoralityItemAdapter
import com.norroza.online.edu.widget.CustomTitleBar
import com.norroza.online.edu.widget.IOSSwitchView
import com.norroza.online.edu.widget.MaskView
import com.norroza.online.edu.widget.WheelView
import com.norroza.online.edu.widget.mRadioGroup

import java.util.Calendar

import kotlin.jvm.internal.Ref

import unnamed.AppConfig
import unnamed.DensityUtil
import unnamed.StatusBarUtil
import unnamed.StringListAdapter
import unnamed.keyValue
import unnamed.txtRes

//popWindow 工具
object PopWindowUtil {
    /**
     * Builds a full-screen question entry window that is not yet shown. The caller's listener is
     * reached only through the confirm handler, which receives the EditText, the listener and the
     * window together.
     */
    fun getQuesInput(con: Context, listener: InputResultListener): PopupWindow {
        //设置layout
        val inflater = con.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.pop_input_layout, null)
        val ques: EditText = view.findViewById(R.id.content)
        // The hint is set in code, so it overrides whatever hint the layout defines for this
        // field.
        ques.hint = "请输入你的问题.."
        val confirm: Button = view.findViewById(R.id.btConfirm)
        val cancel: Button = view.findViewById(R.id.btCancel)
        // MATCH_PARENT on both axes makes the inflated root cover the whole window. Taps around
        // the dialog card therefore land on the root view, whose click handler is set just below
        // with the window.
        val pop = PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
        val bm = con.resources.getDrawable(R.drawable.transparent)
        // Handler on the root view. Taps on the area around the form reach it. Taps on child
        // widgets that handle clicks themselves do not reach it.
        view.setOnClickListener(QuesInputDismissClickListener(pop))
        //确定
        confirm.setOnClickListener(QuesInputConfirmClickListener(ques, listener, pop))
        cancel.setOnClickListener(QuesInputCancelClickListener(pop))
        // A background drawable is set because PopupWindow on older platform versions handles the
        // back key and outside touches only when it has one. It is a transparent drawable, so the
        // layout's own look shows through.
        pop.setBackgroundDrawable(bm)
        // Focusable lets the EditText take keyboard input and routes the back key to the window.
        // Outside touches are off, and since the window fills the screen there is almost nothing
        // outside it anyway.
        pop.isFocusable = true
        pop.isOutsideTouchable = false
        return pop
    }

    /**
     * Empty note form on pop_add_note_layout. The submit handler holds the EditText, so it sees
     * the text as it stands when tapped, not as it was when the window was built.
     */
    fun getNoteInput(con: Context, listener: InputResultListener): PopupWindow {
        //设置layout
        val inflater = con.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.pop_add_note_layout, null)
        val note: EditText = view.findViewById(R.id.content)
        val confirm: Button = view.findViewById(R.id.btConfirm)
        val cancel: Button = view.findViewById(R.id.btCancel)
        val pop = PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
        val bm = con.resources.getDrawable(R.drawable.transparent)
        confirm.setOnClickListener(NoteInputSubmitClickListener(note, listener, pop))
        //取消添加
        cancel.setOnClickListener(NoteInputCancelClickListener(pop))
        view.setOnClickListener(NoteInputCloseClickListener(pop))
        pop.setBackgroundDrawable(bm)
        pop.isFocusable = true
        pop.isOutsideTouchable = false
        return pop
    }

    //课程笔记
    fun getLessonNoteInput(con: Context, listener: InputResultListener): PopupWindow {
        //设置layout
        val inflater = con.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Lesson-note variant with the same wiring as getNoteInput. It inflates
        // pop_input_note_layout and uses its own confirm, cancel and backdrop handler classes.
        val view = inflater.inflate(R.layout.pop_input_note_layout, null)
        val note: EditText = view.findViewById(R.id.content)
        val confirm: Button = view.findViewById(R.id.btConfirm)
        val cancel: Button = view.findViewById(R.id.btCancel)
        val pop = PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
        val bm = con.resources.getDrawable(R.drawable.transparent)
        confirm.setOnClickListener(LessonNoteInputConfirmClickListener(note, listener, pop))
        //取消添加
        cancel.setOnClickListener(LessonNoteInputCancelClickListener(pop))
        view.setOnClickListener(LessonNoteInputCloseClickListener(pop))
        pop.setBackgroundDrawable(bm)
        pop.isFocusable = true
        pop.isOutsideTouchable = false
        return pop
    }

    /**
     * Overload of getNoteInput that starts the field with str, so an existing note is edited in
     * place rather than retyped.
     */
    fun getNoteInput(con: Context, listener: InputResultListener, str: String): PopupWindow {
        //设置layout
        val inflater = con.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.pop_add_note_layout, null)
        val note: EditText = view.findViewById(R.id.content)
        val confirm: Button = view.findViewById(R.id.btConfirm)
        val cancel: Button = view.findViewById(R.id.btCancel)
        note.setText(str)
        val pop = PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
        val bm = con.resources.getDrawable(R.drawable.transparent)
        confirm.setOnClickListener(NoteInputConfirmClickListener(note, listener, pop))
        //取消添加
        cancel.setOnClickListener(NoteInputExitClickListener(pop))
        view.setOnClickListener(NoteInputBackClickListener(pop))
        pop.setBackgroundDrawable(bm)
        pop.isFocusable = true
        pop.isOutsideTouchable = false
        return pop
    }

    /**
     * Error-report window with four fixed reason checkboxes plus a free-text field. All of them go
     * to the submit handler together with the listener and the window, so their state is read at
     * the moment of submission.
     */
    fun showErrWindow(con: Context, listener: ErrorResultListener): PopupWindow {
        val inflater = con.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.pop_just_err, null)
        val err: EditText = view.findViewById(R.id.edErr)
        val ck1: CheckBox = view.findViewById(R.id.ckErr1)
        val ck2: CheckBox = view.findViewById(R.id.ckErr2)
        val ck3: CheckBox = view.findViewById(R.id.ckErr3)
        val ck4: CheckBox = view.findViewById(R.id.ckErr4)
        val submit: Button = view.findViewById(R.id.btSubmit)
        val cancel: Button = view.findViewById(R.id.btCancel)
        val pop = PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)

        // Unlike the other factories, this one uses the platform's dark translucent screen
        // background instead of the app's transparent drawable. The full-screen window is
        // therefore tinted behind the form.
        val bm = con.resources.getDrawable(android.R.drawable.screen_background_dark_transparent)
        submit.setOnClickListener(ErrorSubmitClickListener(ck1, ck2, ck3, ck4, err, listener, pop))
        //取消添加
        cancel.setOnClickListener(ErrWindowDismissListener2(pop))
        view.setOnClickListener(ErrWindowDismissListener3(pop))
        pop.setBackgroundDrawable(bm)
        pop.isOutsideTouchable = false
        pop.isFocusable = true
        return pop
    }

    /**
     * 课程评价
     */
    fun showCommentWindow(contentView: View, listener: StringResultListener, title: String) {
        // Works on a view already in the caller's hierarchy rather than creating a PopupWindow.
        // Nothing is returned, and beyond this first VISIBLE the caller owns showing and hiding
        // it.
        contentView.visibility = View.VISIBLE
        val input: EditText = contentView.findViewById(R.id.content)
        val ck1: CheckBox = contentView.findViewById(R.id.ckComments1)
        val rt: RatingBar = contentView.findViewById(R.id.rvScore)
        val submit: Button = contentView.findViewById(R.id.btComment)
        val ck2 = contentView.findViewById<CheckBox>(R.id.rdComment)
        val tv: TextView = contentView.findViewById(R.id.tvRate)
        val tips_score = contentView.findViewById<TextView>(R.id.tv_score)
        val score = contentView.findViewById<TextView>(R.id.tvTitle)
        // The title text goes into tvTitle, held in a variable named score. The rating text view
        // tvRate is a different view, which the rating listener is given together with tips_score
        // and the first checkbox.
        score.text = title
        rt.onRatingBarChangeListener = CommentRatingListener(tv, tips_score, ck1)
        // One StringBuffer is shared by the submit button and the keyboard action handler, so both
        // paths work on the same buffer. Each call to showCommentWindow creates a fresh one.
        val sb = StringBuffer()
        // The button and the keyboard action key are wired to identical inputs, so submitting by
        // either route reads the same field, rating text and checkboxes.
        submit.setOnClickListener(CommentSubmitClickListener(input, tv, sb, ck1, ck2, listener))
        input.setOnEditorActionListener(CommentEditorActionListener(input, tv, sb, ck1, ck2, listener))
    }

    /**
     * Reply bar with only a send button and a backdrop handler. This form has no cancel button.
     */
    fun getReComment(con: Context, listener: InputResultListener): PopupWindow {
        //设置layout
        val inflater = con.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.pop_comment_layout, null)
        val comments: EditText = view.findViewById(R.id.content)
        val send: Button = view.findViewById(R.id.btConfirm)
        val pop = PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
        val bm = con.resources.getDrawable(R.drawable.transparent)
        view.setOnClickListener(ReCommentDismissClickListener(pop))
        send.setOnClickListener(ReCommentConfirmClickListener(comments, listener, pop))
        pop.setBackgroundDrawable(bm)
        pop.isFocusable = true
        pop.isOutsideTouchable = false
        return pop
    }

    /**
     * Compact list menu, 120 dp wide and as tall as its content. The title bar of the shared
     * recycler layout is hidden so only the rows show.
     */
    fun getSimpleListPop(con: Context, listener: InputResultListener, list: ArrayList<String>): PopupWindow {
        //设置layout
        val inflater = con.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.recycler_layout, null)
        val title: CustomTitleBar = view.findViewById(R.id.title)
        title.visibility = View.GONE
        val recyclerView: RecyclerView = view.findViewById(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(con)
        val adapter = SimpleStringAdapter(list)
        // Row text is forced to white in this RecyclerView list. The ListView-based pops below use
        // StringListAdapter instead.
        adapter.setTextColor("#FFFFFF")
        recyclerView.adapter = adapter

        val pop = PopupWindow(view, DensityUtil.dp2px(con, 120f), LinearLayout.LayoutParams.WRAP_CONTENT)
        val bm = con.resources.getDrawable(R.drawable.transparent)
        view.setOnClickListener(SimpleListDismissClickListener(pop))
        // The item handler gets both the caller's listener and the window, so a row tap reaches
        // both.
        adapter.setOnItemClickListener(SimpleListItemClickListener(listener, pop))
        pop.setBackgroundDrawable(bm)
        pop.isFocusable = true
        pop.isOutsideTouchable = false
        return pop
    }

    /**
     * ListView menu spanning the full width with content height. Besides the clicked position, the
     * item handler receives the list itself, so the clicked string is available to it.
     */
    fun getWhiteSimpleListPop(con: Context, listener: InputResultListener, list: ArrayList<String>): PopupWindow {
        //设置layout
        val inflater = con.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.listview_layout, null)
        val listView = view.findViewById<ListView>(R.id.lvList)
        val pop = PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        val bm = con.resources.getDrawable(R.drawable.transparent)
        val adapter = StringListAdapter(con, list)
        listView.adapter = adapter
        listView.setOnItemClickListener(WhiteListItemClickListener(listener, list, pop))
        view.setOnClickListener(WhiteListDismissClickListener(pop))
        pop.setBackgroundDrawable(bm)
        pop.isOutsideTouchable = false
        pop.isFocusable = true
        return pop
    }

    /**
     * Same as getWhiteSimpleListPop, except each row uses the centred-text layout
     * base_txt_center_item through setLayoutRes.
     */
    fun getWhiteSimpleListPop2(con: Context, listener: InputResultListener, list: ArrayList<String>): PopupWindow {
        //设置layout
        val inflater = con.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.listview_layout, null)
        val listView = view.findViewById<ListView>(R.id.lvList)
        val pop = PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        val bm = con.resources.getDrawable(R.drawable.transparent)
        val adapter = StringListAdapter(con, list)
        adapter.setLayoutRes(R.layout.base_txt_center_item)
        listView.adapter = adapter
        listView.setOnItemClickListener(WhiteSimpleList2ItemClickListener(listener, list, pop))
        view.setOnClickListener(WhiteSimpleList2DismissClickListener(pop))
        pop.setBackgroundDrawable(bm)
        pop.isOutsideTouchable = false
        pop.isFocusable = true
        return pop
    }

    /**
     * Fixed-size side list, 120 dp wide, with the height computed on the next line.
     */
    fun getWhiteListPop(con: Context, listener: InputResultListener, list: ArrayList<String>): PopupWindow {//白色
        //设置layout
        val inflater = con.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.listview_layout, null)
        val listView = view.findViewById<ListView>(R.id.lvList)
        // Height is the second entry of getScreenSize less 75 dp in pixels. For example, 1920 with
        // a dp2px factor of 3 gives 1920 - 225 = 1695.
        val listHeight = DensityUtil.getScreenSize(con)[1] - DensityUtil.dp2px(con, 75f)
        val pop = PopupWindow(view, DensityUtil.dp2px(con, 120f), listHeight)
        val bm = con.resources.getDrawable(R.drawable.transparent)
        val simpleAdapter = StringListAdapter(con, list)
        listView.adapter = simpleAdapter
        listView.setOnItemClickListener(WhiteSimpleListItemClickListener(listener, list, pop))
        view.setOnClickListener(WhiteSimpleListDismissClickListener(pop))
        pop.setBackgroundDrawable(bm)
        pop.isOutsideTouchable = false
        pop.isFocusable = true
        return pop
    }

    /**
     * Single-question quiz window. The radio group is bound to the question only when its title
     * has text, and the answer button starts disabled.
     */
    fun getQuesPop(con: Context, listener: InputResultListener, question: SingleQues): PopupWindow {
        //设置layout
        val inflater = con.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.pop_ques, null)
        val rg: mRadioGroup = view.findViewById(R.id.rg)
        val confirm = view.findViewById<Button>(R.id.btnAnswer)
        // A null, empty or whitespace-only title skips binding and leaves the group as the layout
        // defines it. The click handlers below are still attached in that case.
        if (!question.title.isNullOrBlank()) {
            rg.bindQuestion(question)
        }
        // Starts disabled. The option handler is given this button, and no other code here enables
        // it again.
        confirm.isEnabled = false
        val pop = PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
        val bm = con.resources.getDrawable(R.drawable.transparent)
        rg.setOnOptionClick(QuesOptionClickListener(question, confirm))
        // Both handlers hold the same SingleQues object, so state either one writes on it is
        // visible to the other.
        confirm.setOnClickListener(QuesAnswerClickListener(listener, question, pop))
        pop.setBackgroundDrawable(bm)
        pop.isOutsideTouchable = false
        pop.isFocusable = true
        return pop
    }

    /**
     * Two-pane category picker: the left RecyclerView lists root Labels and the right one lists
     * children. The window height is the second getScreenSize entry less 105 dp.
     */
    fun getTypePop(con: Context, listener: LabelSelectListener, dataList: ArrayList<Labels>): PopupWindow {
        //设置layout
        val inflater = con.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.fragment_type, null)
        val rRV = view.findViewById<RecyclerView>(R.id.rv)
        val iRV = view.findViewById<RecyclerView>(R.id.irv)
        rRV.layoutManager = LayoutManager().createVerticalLayoutManager(con)
        iRV.layoutManager = LayoutManager().createVerticalLayoutManager(con)
        val screenSize = DensityUtil.getScreenSize(con)
        val pop = PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, screenSize[1] - DensityUtil.dp2px(con, 105f))
        val bm = con.resources.getDrawable(R.drawable.transparent)
        // Order matters here. checkIt first clears select on every Labels at every depth, then
        // setRoot marks only the first root, so a tree reused from an earlier opening ends with
        // exactly one flagged node.
        checkIt(dataList)
        setRoot(dataList, rRV, iRV, con, listener, pop)
        pop.setBackgroundDrawable(bm)
        pop.isOutsideTouchable = false
        pop.isFocusable = true
        return pop
    }

    /**
     * Walks the tree depth first and sets select to false on each node. A null or empty
     * childCategoryList ends the recursion on that branch. The caller's objects are changed in
     * place, and the recursion goes one call deeper per tree level.
     */
    private fun checkIt(dataList: ArrayList<Labels>) {
        for (i in dataList) {
            i.select = false
            val child = i.childCategoryList
            if (!child.isNullOrEmpty()) {
                checkIt(child)
            }
        }
    }

    private fun setRoot(
        list: ArrayList<Labels>,
        rv: RecyclerView,
        irv: RecyclerView,
        con: Context,
        listener: LabelSelectListener,
        pop: PopupWindow
    ) {
        //根分类
        for (item in list) {
            item.select = false
        }
        // On an empty list nothing is flagged and the adapter starts empty. Otherwise index 0 is
        // the default selection.
        if (list.isNotEmpty()) {
            list.first().select = true
        }
        // Only the left pane gets an adapter here. The right pane irv is handed to the root click
        // handler along with the window and listener, and nothing in this method fills it up
        // front.
        val adapter = Type2RootAdapter(list)
        rv.adapter = adapter
        adapter.setOnItemClickListener(RootItemClickListener(pop, listener, irv, con))
    }

    /**
     * Fills the right pane with the children of one root label. It is internal rather than private
     * so that the root click handler, which lives outside this object, can call it.
     */
    internal fun setItem(
        i: Int,
        label: Labels,
        irv: RecyclerView,
        con: Context,
        listener: LabelSelectListener,
        pop: PopupWindow
    ) {
        // A null child list is replaced with an empty ArrayList stored back on the label.
        // TypeItemAdapter therefore always gets a list, and later calls see that same instance.
        if (label.childCategoryList == null) {
            label.childCategoryList = arrayListOf()
        }
        val adapter = TypeItemAdapter(label.childCategoryList, con)
        irv.adapter = adapter
        // Each call builds a new adapter and handler that replace the previous ones on irv, so
        // only the latest root's children respond to taps.
        adapter.setOnItemClickListener(LabelItemClickListener(listener, pop))
    }

    /**
     * Contact window with a call button tied to the given phone number. con is nullable in the
     * signature, but a null value makes the safe call yield null and the cast to LayoutInflater
     * throw, so a live context is required.
     */
    fun getQrCodePop(con: Context?, phone: String): PopupWindow {
        //设置layout
        val inflater = con?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.pop_qr_code, null)
        val btCall: Button = view.findViewById(R.id.btCall)
        val pop = PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
        val bm = con.resources.getDrawable(R.drawable.transparent)
        // The call handler is built from the phone string alone; it is not given the window.
        btCall.setOnClickListener(QrCodeOpenClickListener(phone))
        view.setOnClickListener(QrCodeDismissClickListener(pop))
        pop.setBackgroundDrawable(bm)
        pop.isOutsideTouchable = false
        pop.isFocusable = true
        return pop
    }

    /**
     * Small menu sized to its content, for placing next to an anchor view. It uses the
     * transparent0 drawable rather than transparent. The same null-context rule as getQrCodePop
     * applies.
     */
    fun getHomePopMenu(context: Context?, listener: StringResultListener): PopupWindow {
        //设置layout
        val inflater = context?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.pop_home_menu, null)
        val tvScan = view.findViewById<TextView>(R.id.tvScan)
        val tvDifficult = view.findViewById<TextView>(R.id.tvDifficult)
        val tvInput = view.findViewById<TextView>(R.id.tvInput)
        val pop = PopupWindow(view, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        val bm = context.resources.getDrawable(R.drawable.transparent0)
        // Three rows get three separate handler classes, each with the same listener and the
        // window. The listener carries only a string, so the handler class is the only thing that
        // tells the rows apart.
        tvScan.setOnClickListener(HomePopMenuClickListener1(listener, pop))
        tvDifficult.setOnClickListener(HomePopMenuClickListener2(listener, pop))
        tvInput.setOnClickListener(HomePopMenuClickListener3(listener, pop))
        view.setOnClickListener(HomePopMenuCloseClickListener(pop))
        pop.setBackgroundDrawable(bm)
        pop.isOutsideTouchable = false
        pop.isFocusable = true
        return pop
    }

    //协议 isUserAgreement 是否是用户协议
    fun getAgreement(isUserAgreement: Boolean, context: Context?, listener: StringResultListener): PopupWindow {
        //设置layout
        val inflater = context?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Agreement viewer. The checkbox is hidden, the description line gets two coloured
        // clickable ranges, and the WebView loads one of two pages chosen by isUserAgreement.
        val view = inflater.inflate(R.layout.pop_agreement, null)
        val btClose: Button = view.findViewById(R.id.btCancel)
        val tvTitle: TextView = view.findViewById(R.id.tvTitle)
        val tvContent: TextView = view.findViewById(R.id.tvDesc)
        val btConfirm: Button = view.findViewById(R.id.btSubmit)
        val wvContent: WebView = view.findViewById(R.id.wvAgreement)
        view.findViewById<View>(R.id.ckCheck).visibility = View.GONE
        val pop = PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
        val bm = context.resources.getDrawable(R.drawable.transparent)
        // The span offsets below are fixed character positions in the clickAgreement string. That
        // resource text, in every locale, must be at least 33 characters long or setSpan throws
        // IndexOutOfBoundsException. Changing the text means counting the offsets again.
        val content = context.getString(R.string.clickAgreement)
        val ss1 = SpannableString(content)
        val csColor1 = ForegroundColorSpan(Color.parseColor("#09AD85"))
        // Characters 14 to 21 get the highlight colour, since end index 22 is exclusive. The next
        // span over the same range is a clickable span given the WebView and the agreement page
        // address.
        ss1.setSpan(csColor1, 14, 22, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        // 协议
        val cs1 = RegAgreementSpan(wvContent, "https://www.app.example/appstatic/help/userAgreement.html")
        ss1.setSpan(cs1, 14, 22, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        // Copying into a new SpannableString carries the first pair of spans over, so ss ends up
        // with all four spans. Characters 23 to 32 get the second pair, for the privacy page.
        val ss = SpannableString(ss1)
        val csColor2 = ForegroundColorSpan(Color.parseColor("#09AD85"))
        ss.setSpan(csColor2, 23, 33, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        val cs2 = PrivacyAgreementSpan(wvContent, "https://www.app.example/appstatic/help/Privacy.html")
        ss.setSpan(cs2, 23, 33, Spannable.SPAN_INCLUSIVE_INCLUSIVE)

        tvContent.text = ss
        // LinkMovementMethod is what delivers taps to the clickable spans. Without it the text
        // would look coloured but ignore touches.
        tvContent.movementMethod = LinkMovementMethod.getInstance()
        val webSettings = wvContent.settings
        webSettings.javaScriptEnabled = true
        webSettings.savePassword = false
        // 移除 WebView 中可能存在的恶意 JavaScript 接口
        try {
            // Each removal sits in its own try block, so a failure on one name does not skip the
            // others.
            wvContent.removeJavascriptInterface("searchBoxJavaBridge_")
        } catch (e: Exception) {
            // 忽略移除失败的异常
        }

        try {
            wvContent.removeJavascriptInterface("accessibility")
        } catch (e: Exception) {
            // 忽略移除失败的异常
        }

        try {
            wvContent.removeJavascriptInterface("accessibilityTraversal")
        } catch (e: Exception) {
            // 忽略移除失败的异常
        }

        wvContent.webViewClient = SslBypassWebViewClient()
        // File access is switched off here, while getSafeBook switches it on for its WebView.
        webSettings.allowFileAccess = false
        // The first page loaded is chosen by the flag, independent of which span the user later
        // taps.
        if (isUserAgreement) {
            wvContent.loadUrl("https://www.app.example/appstatic/help/userAgreement.html")
        } else {
            wvContent.loadUrl("https://www.app.example/appstatic/help/Privacy.html")
        }
        wvContent.webChromeClient = WebChromeClient()
        // Close and confirm are the only buttons. Confirm gets the caller's StringResultListener
        // and the window; close gets only the window.
        btClose.setOnClickListener(AgreementDismissListener(pop))
        btConfirm.setOnClickListener(AgreementConfirmListener(listener, pop))
        pop.setBackgroundDrawable(bm)
        pop.isOutsideTouchable = false
        pop.isFocusable = true
        return pop
    }

    /**
     * Three-wheel date and time picker titled by title. It never sets isFocusable, so the window
     * keeps PopupWindow's default of not focusable.
     */
    fun getWheelViewPop(con: Context, listener: TimeSelectListener, year: ArrayList<String>, hour: ArrayList<String>, min: ArrayList<String>, title: String): PopupWindow {
        //设置layout
        val inflater = con.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.pop_choice_date, null)
        val yearWV = view.findViewById<WheelView>(R.id.wvDate1)
        val hourWV = view.findViewById<WheelView>(R.id.wvDate2)
        val minWV = view.findViewById<WheelView>(R.id.wvDate3)
        val cancel = view.findViewById<Button>(R.id.btCancel)
        val confirm = view.findViewById<Button>(R.id.btSubmit)
        val titleView = view.findViewById<TextView>(R.id.tvTitle)
        titleView.text = title
        val pop = PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
        val bm = con.resources.getDrawable(R.drawable.transparent)
        val c = Calendar.getInstance()
        yearWV.setData(year)
        hourWV.setData(hour)
        minWV.setData(min)
        // Wheels are centred by index, not by value: the first wheel on entry 0, the hour wheel on
        // the current hour and the minute wheel on the current minute. At 14:37 that is index 14
        // and index 37, which land on 14 and 37 only if hour runs 00 to 23 and min runs 00 to 59
        // in order.
        yearWV.setCenterItem(0)
        hourWV.setCenterItem(c.get(Calendar.HOUR_OF_DAY))
        minWV.setCenterItem(c.get(Calendar.MINUTE))
        cancel.setOnClickListener(WheelViewDismissClickListener(pop))
        // The confirm handler receives the wheel views, not the lists, so it works from whatever
        // each wheel shows when tapped.
        confirm.setOnClickListener(WheelViewConfirmClickListener(listener, yearWV, hourWV, minWV, pop))
        pop.setBackgroundDrawable(bm)
        pop.isOutsideTouchable = false
        return pop
    }

    /**
     * Phone-change confirmation with one confirm control and a backdrop handler. A live context is
     * required, as in getQrCodePop.
     */
    fun getModifyPhone(context: Context?, listener: StringResultListener): PopupWindow {
        //设置layout
        val inflater = context?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.pop_confirm_phone, null)
        val confirm = view.findViewById<TextView>(R.id.btSubmit)
        val pop = PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
        val bm = context.resources.getDrawable(R.drawable.transparent)
        confirm.setOnClickListener(ModifyPhoneConfirmClickListener(listener, pop))
        //取消修改手机号
        view.setOnClickListener(ModifyPhoneCloseClickListener(pop))
        pop.setBackgroundDrawable(bm)
        pop.isOutsideTouchable = false
        pop.isFocusable = true
        return pop
    }

    /**
     * Two-option leave-type picker on pop_attendance_type. Any type containing 事假 preselects the
     * first row. Every other value, including an empty one, preselects the second row.
     */
    fun getAttendanceType(context: Context?, type: String, listener: StringResultListener): PopupWindow {
        //设置layout
        val inflater = context?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.pop_attendance_type, null)
        val ll1 = view.findViewById<LinearLayout>(R.id.ll1)
        val ll2 = view.findViewById<LinearLayout>(R.id.ll2)
        val tv1 = view.findViewById<TextView>(R.id.tv1)
        val tv2 = view.findViewById<TextView>(R.id.tv2)
        val rd1 = view.findViewById<RadioButton>(R.id.rd1)
        val rd2 = view.findViewById<RadioButton>(R.id.rd2)
        val pop = PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
        val bm = context.resources.getDrawable(R.drawable.transparent)
        // Preselection happens before the checked-change listeners are attached below, so setting
        // the initial state does not fire them or reach the caller.
        if (type.contains("事假")) {
            rd1.isChecked = true
            tv1.isSelected = true
        } else {
            rd2.isChecked = true
            tv2.isSelected = true
        }
        // A tap anywhere in a row goes to that row's handler, which holds only that row's radio
        // button.
        ll1.setOnClickListener(AttendanceRd1Listener(rd1))
        ll2.setOnClickListener(AttendanceRd2Listener(rd2))
        // Each radio's checked-change handler is given the opposite radio, its own label, the
        // listener and the window, so each side can reach the other side's state.
        rd1.setOnCheckedChangeListener(AttendanceRd2CheckListener(rd2, tv1, listener, pop))
        rd2.setOnCheckedChangeListener(AttendanceRd1CheckListener(rd1, tv2, listener, pop))
        view.setOnClickListener(AttendanceDismissListener(pop))
        pop.setBackgroundDrawable(bm)
        pop.isOutsideTouchable = false
        pop.isFocusable = true
        return pop
    }

    /**
     * Same two-row layout relabelled in code. A type containing 离校 selects the first row; anything
     * else selects the second.
     */
    fun getLeaveSchoolType(context: Context?, type: String, listener: StringResultListener): PopupWindow {
        //设置layout
        val inflater = context?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.pop_attendance_type, null)
        val ll1 = view.findViewById<LinearLayout>(R.id.ll1)
        val ll2 = view.findViewById<LinearLayout>(R.id.ll2)
        val tv1 = view.findViewById<TextView>(R.id.tv1)
        val tv2 = view.findViewById<TextView>(R.id.tv2)
        val rd1 = view.findViewById<RadioButton>(R.id.rd1)
        val rd2 = view.findViewById<RadioButton>(R.id.rd2)
        tv1.text = "离校"
        tv2.text = "留校"
        val pop = PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
        val bm = context.resources.getDrawable(R.drawable.transparent)
        if (type.contains("离校")) {
            rd1.isChecked = true
            tv1.isSelected = true
        } else {
            rd2.isChecked = true
            tv2.isSelected = true
        }
        ll1.setOnClickListener(LeaveSchoolTypeClickListener1(rd1))
        ll2.setOnClickListener(LeaveSchoolTypeClickListener2(rd2))
        rd1.setOnCheckedChangeListener(LeaveSchoolTypeCheckListener1(rd2, tv1, listener, pop))
        rd2.setOnCheckedChangeListener(LeaveSchoolTypeCheckListener2(rd1, tv2, listener, pop))
        view.setOnClickListener(LeaveSchoolTypeCloseClickListener(pop))
        pop.setBackgroundDrawable(bm)
        pop.isOutsideTouchable = false
        pop.isFocusable = true
        return pop
    }

    /**
     * Generic two-option picker whose row labels come from array[0] and array[1]. The array needs
     * at least two entries, or indexing throws.
     */
    fun getType2Pop(context: Context?, type: String, listener: StringResultListener, array: Array<String>): PopupWindow {
        //设置layout
        val inflater = context?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.pop_attendance_type, null)
        val ll1 = view.findViewById<LinearLayout>(R.id.ll1)
        val ll2 = view.findViewById<LinearLayout>(R.id.ll2)
        val tv1 = view.findViewById<TextView>(R.id.tv1)
        val tv2 = view.findViewById<TextView>(R.id.tv2)
        tv1.text = array[0]
        tv2.text = array[1]
        val rd1 = view.findViewById<RadioButton>(R.id.rd1)
        val rd2 = view.findViewById<RadioButton>(R.id.rd2)
        val pop = PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
        val bm = context.resources.getDrawable(R.drawable.transparent)
        // Three cases by exact match. An empty type leaves both rows unchecked, a value equal to
        // array[0] checks the first row, and anything else checks the second. For example, with
        // array A and B, type C checks B.
        if (type == "") {
            rd1.isChecked = false
            rd2.isChecked = false
        } else if (type == array[0]) {
            rd1.isChecked = true
            tv1.isSelected = true
        } else {
            rd2.isChecked = true
            tv2.isSelected = true
        }
        ll1.setOnClickListener(Type2Rd1ClickListener(rd1))
        ll2.setOnClickListener(Type2Rd2ClickListener(rd2))
        rd1.setOnCheckedChangeListener(Type2Tv1CheckedListener(rd2, tv1, listener, pop))
        rd2.setOnCheckedChangeListener(Type2Tv2CheckedListener(rd1, tv2, listener, pop))
        view.setOnClickListener(Type2DismissClickListener(pop))
        pop.setBackgroundDrawable(bm)
        pop.isOutsideTouchable = false
        pop.isFocusable = true
        return pop
    }

    /**
     * Convenience overload that passes an empty title and singleChoice false.
     */
    fun getChoiceTeacher(con: Context, teacher: ArrayList<ResTeacher>, listener: PositionListener, classVisible: Int): PopupWindow {
        return getChoiceTeacher(con, teacher, listener, classVisible, "", false)
    }

    /**
     * Teacher picker list. classVisible and singleChoice configure the adapter. The confirm
     * handler is given the adapter, the original list, classVisible and title as well as the
     * listener and window. Like getWheelViewPop, it leaves the window non-focusable.
     */
    fun getChoiceTeacher(con: Context, teacher: ArrayList<ResTeacher>, listener: PositionListener, classVisible: Int, title: String, singleChoice: Boolean): PopupWindow {
        //设置layout
        val inflater = con.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.pop_choice_teacher_layout, null)
        val rv = view.findViewById<RecyclerView>(R.id.recyclerView)
        val cancel = view.findViewById<TextView>(R.id.btCancel)
        val titleTV = view.findViewById<TextView>(R.id.tvTitle)
        val confirm = view.findViewById<TextView>(R.id.btConfirm)
        // An empty title keeps whatever the layout's tvTitle already shows.
        if (title.isNotEmpty()) titleTV.text = title
        val pop = PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
        val bm = con.resources.getDrawable(R.drawable.transparent)
        rv.layoutManager = LinearLayoutManager(con)
        val adapter = ChoiceTeacherAdapter(teacher, con)
        adapter.setClassVisible(classVisible)
        adapter.setSingleChoice(singleChoice)
        rv.adapter = adapter
        cancel.setOnClickListener(TeacherCancelListener(pop))
        confirm.setOnClickListener(TeacherConfirmListener(adapter, listener, teacher, pop,classVisible,title))
        //内容以外地方退出
        view.setOnClickListener(TeacherDismissListener(pop))
        pop.setBackgroundDrawable(bm)
        pop.isOutsideTouchable = false
        return pop
    }

    /**
     * Approver picker on the teacher layout, also non-focusable. The cancel handler receives the
     * adapter as well as the window, and the item handler is built with no arguments.
     */
    fun getChoiceApprover(con: Context, teacher: ArrayList<Approver>, listener: PositionListener): PopupWindow {
        //设置layout
        val inflater = con.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.pop_choice_teacher_layout, null)
        val rv = view.findViewById<RecyclerView>(R.id.recyclerView)
        val cancel = view.findViewById<TextView>(R.id.btCancel)
        val confirm = view.findViewById<TextView>(R.id.btConfirm)
        val pop = PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
        val bm = con.resources.getDrawable(R.drawable.transparent)
        rv.layoutManager = LinearLayoutManager(con)
        val adapter = ChoiceApproverAdapter(teacher, con)
        rv.adapter = adapter
        adapter.setOnItemClickListener(ApproverChoiceListener( ))
        cancel.setOnClickListener(ChoiceApproverClearListener(adapter,pop))
        confirm.setOnClickListener(ChoiceApproverConfirmListener(adapter,listener,pop))
        //内容以外地方退出
        view.setOnClickListener(ChoiceApproverDismissListener(pop))
        pop.setBackgroundDrawable(bm)
        pop.isOutsideTouchable = false
        return pop
    }

    /**
     * Sign-in type chooser. Each value 1, 2 or 3 in array makes the matching radio visible. Other
     * values are ignored, and repeated values are harmless.
     */
    fun getChoiceSignType(array: IntArray, con: Context, listener: InputResultListener): PopupWindow {
        //设置layout
        val inflater = con.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.pop_set_sign_type, null)
        val cancel = view.findViewById<Button>(R.id.btCancel)
        val confirm = view.findViewById<Button>(R.id.btSubmit)
        val switchBT = view.findViewById<IOSSwitchView>(R.id.iosSwitchView)
        val group = view.findViewById<RadioGroup>(R.id.rgSignType)
        val rd1 = view.findViewById<RadioButton>(R.id.type1)
        val rd2 = view.findViewById<RadioButton>(R.id.type2)
        val rd3 = view.findViewById<RadioButton>(R.id.type3)
        val rlAuto = view.findViewById<RelativeLayout>(R.id.rlAuto)
        // The four-argument constructor makes the window focusable from the start; isFocusable is
        // set again below with the same value.
        val pop = PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, true)
        //处理签到类型的显示隐藏
        for (i in array) {
            when (i) {
                1 -> rd1.visibility = View.VISIBLE
                2 -> rd2.visibility = View.VISIBLE
                3 -> rd3.visibility = View.VISIBLE
            }
        }
        val bm = con.resources.getDrawable(R.drawable.transparent)
        // The group handler receives rlAuto and the confirm button; besides the window and
        // listener, these are the only views it can reach.
        group.setOnCheckedChangeListener(SignTypeCheckedListener(rlAuto, confirm, listener, pop))
        // Confirm holds the group and the IOSSwitchView, so the chosen type and switch state are
        // read when it is tapped.
        confirm.setOnClickListener(SignTypeConfirmListener(group, listener, switchBT, pop))
        pop.isOutsideTouchable = false
        pop.isFocusable = true
        cancel.setOnClickListener(SignTypeCloseListener(pop))
        view.setOnClickListener(SignTypeDismissListener(pop))
        pop.setBackgroundDrawable(bm)
        pop.isOutsideTouchable = false
        return pop
    }

    /**
     * Reason input form. Confirm, cancel and backdrop each get their own handler, and only confirm
     * holds the EditText and listener.
     */
    fun getApproveInput(con: Context, listener: InputResultListener): PopupWindow {
        //设置layout
        val inflater = con.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.pop_add_reason_layout, null)
        val ll = view.findViewById<LinearLayout>(R.id.ll)
        val input: EditText = view.findViewById(R.id.content)
        val confirm = view.findViewById<TextView>(R.id.btConfirm)
        val cancel = view.findViewById<TextView>(R.id.btCancel)
        val pop = PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
        val bm = con.resources.getDrawable(R.drawable.transparent)
        confirm.setOnClickListener(ApproveInputConfirmListener(input, listener, pop))
        //点击事件不退出
        ll.setOnClickListener(ApproveInputNoopListener)
        cancel.setOnClickListener(ApproveInputCancelListener(pop))
        view.setOnClickListener(ApproveInputCloseListener(pop))
        pop.setBackgroundDrawable(bm)
        pop.isFocusable = true
        pop.isOutsideTouchable = false
        return pop
    }

    /**
     * Four-box sign code entry. Each box's watcher gets its own holder and the next box, while the
     * last watcher gets all four holders and the listener.
     */
    fun getInputSignCode(con: Context, listener: StringResultListener): PopupWindow {
        //设置layout
        val inflater = con.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.pop_input_sign_code, null)
        val edv1 = view.findViewById<EditText>(R.id.edvCode1)
        val edv2 = view.findViewById<EditText>(R.id.edvCode2)
        val edv3 = view.findViewById<EditText>(R.id.edvCode3)
        val edv4 = view.findViewById<EditText>(R.id.edvCode4)
        val cancel = view.findViewById<TextView>(R.id.btCancel)
        val pop = PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
        val bm = con.resources.getDrawable(R.drawable.transparent)
        // 每位验证码共享给各个监听器，最后一位输入时拼接
        val code1 = Ref.ObjectRef<String>()
        code1.element = ""
        val code2 = Ref.ObjectRef<String>()
        code2.element = ""
        val code3 = Ref.ObjectRef<String>()
        code3.element = ""
        val code4 = Ref.ObjectRef<String>()
        code4.element = ""
        edv1.addTextChangedListener(InputSignCodeWatcher1(code1, edv2))
        edv2.addTextChangedListener(InputSignCodeWatcher2(code2, edv3))
        edv3.addTextChangedListener(InputSignCodeWatcher3(code3, edv4))
        // Watchers are chained 1 to 2 to 3 by passing the next EditText. Only the fourth watcher
        // holds the listener, so the caller hears nothing from this form until the last box
        // changes.
        edv4.addTextChangedListener(InputSignCodeWatcher4(code4, code1, code2, code3, listener))
        // Each box gets a focus handler that holds only that box.
        edv1.setOnFocusChangeListener(InputSignCodeFocusListener1(edv1))
        edv2.setOnFocusChangeListener(InputSignCodeFocusListener2(edv2))
        edv3.setOnFocusChangeListener(InputSignCodeFocusListener3(edv3))
        edv4.setOnFocusChangeListener(InputSignCodeFocusListener4(edv4))
        cancel.setOnClickListener(InputSignCodeCloseClickListener(pop))
        view.setOnClickListener(InputSignCodeDismissListener(pop))
        pop.setBackgroundDrawable(bm)
        pop.isFocusable = true
        pop.isOutsideTouchable = false
        return pop
    }

    /**
     * Two-row picker labelled from the 已签 and 请假 string resources. Unlike the similar pickers, the
     * root click handler here is given both radios, both labels and the listener, not just the
     * window.
     */
    fun getResignType(context: Context?, type: String, listener: StringResultListener): PopupWindow {
        val inflater = context?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.pop_attendance_type, null)
        val ll1 = view.findViewById<LinearLayout>(R.id.ll1)
        val ll2 = view.findViewById<LinearLayout>(R.id.ll2)
        val tv1 = view.findViewById<TextView>(R.id.tv1)
        val tv2 = view.findViewById<TextView>(R.id.tv2)
        val rd1 = view.findViewById<RadioButton>(R.id.rd1)
        val rd2 = view.findViewById<RadioButton>(R.id.rd2)
        tv1.txtRes(R.string.已签)
        tv2.txtRes(R.string.请假)
        val pop = PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
        val bm = context.resources.getDrawable(R.drawable.transparent)
        // The match uses getString, so it compares against the same localized text set as the
        // first label just above.
        if (type.contains(context.getString(R.string.已签))) {
            rd1.isChecked = true
            tv1.isSelected = true
        } else {
            rd2.isChecked = true
            tv2.isSelected = true
        }
        ll1.setOnClickListener(ResignFirstClickListener(rd1))
        ll2.setOnClickListener(ResignSecondClickListener(rd2))
        rd1.setOnCheckedChangeListener(ResignFirstCheckedChangeListener(rd2, tv1, listener, pop))
        rd2.setOnCheckedChangeListener(ResignSecondCheckedChangeListener(rd1, tv2, listener, pop))
        view.setOnClickListener(ResignTypeClickListener(rd1, listener, tv1, rd2, tv2, pop))
        pop.setBackgroundDrawable(bm)
        pop.isOutsideTouchable = false
        pop.isFocusable = true
        return pop
    }

    //审批的各种状态 type是区分签到状态和请假状态的
    fun getSignStatus(context: Context?, type: String, listener: PositionListener): PopupWindow {
        // Thirteen status radios in one RadioGroup, trimmed by the type string.
        val inflater = context?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.pop_sign_status_type, null)
        val group = view.findViewById<RadioGroup>(R.id.rgStatus)
        val rd1 = view.findViewById<RadioButton>(R.id.rd1)
        val rd2 = view.findViewById<RadioButton>(R.id.rd2)
        val rd3 = view.findViewById<RadioButton>(R.id.rd3)
        val rd4 = view.findViewById<RadioButton>(R.id.rd4)
        val rd5 = view.findViewById<RadioButton>(R.id.rd5)
        val rd6 = view.findViewById<RadioButton>(R.id.rd6)
        val rd7 = view.findViewById<RadioButton>(R.id.rd7)
        val rd8 = view.findViewById<RadioButton>(R.id.rd8)
        val rd9 = view.findViewById<RadioButton>(R.id.rd9)
        val rd10 = view.findViewById<RadioButton>(R.id.rd10)
        val rd11 = view.findViewById<RadioButton>(R.id.rd11)
        val rd12 = view.findViewById<RadioButton>(R.id.rd12)
        val rd13 = view.findViewById<RadioButton>(R.id.rd13)
        // approve is tested first, so a type containing both words takes this branch. approve
        // leaves rd1, rd5 and rd6 visible, and attendance leaves only rd3. Any other type hides
        // nothing, so all thirteen keep their layout visibility.
        if (type.contains("approve")) {
            rd2.visibility = View.GONE
            rd3.visibility = View.GONE
            rd4.visibility = View.GONE
            rd7.visibility = View.GONE
            rd8.visibility = View.GONE
            rd9.visibility = View.GONE
            rd10.visibility = View.GONE
            rd11.visibility = View.GONE
            rd12.visibility = View.GONE
            rd13.visibility = View.GONE
        } else if (type.contains("attendance")) {
            //出勤
            rd1.visibility = View.GONE
            rd2.visibility = View.GONE
            rd4.visibility = View.GONE
            rd5.visibility = View.GONE
            rd6.visibility = View.GONE
            rd7.visibility = View.GONE
            rd8.visibility = View.GONE
            rd9.visibility = View.GONE
            rd10.visibility = View.GONE
            rd11.visibility = View.GONE
            rd12.visibility = View.GONE
            rd13.visibility = View.GONE
        }
        val pop = PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
        val bm = context.resources.getDrawable(R.drawable.transparent)
        // Every check change in the group goes to one handler with the listener and window. Radios
        // set to GONE cannot be tapped, so only visible ones can trigger it from touch.
        group.setOnCheckedChangeListener(SignStatusCheckedListener(listener, pop))
        view.setOnClickListener(SignStatusDismissClickListener(pop))
        pop.setBackgroundDrawable(bm)
        pop.isOutsideTouchable = false
        pop.isFocusable = true
        return pop
    }

    /**
     * Two-wheel hour and minute picker. Unlike getWheelViewPop, it starts at fixed indices
     * whatever the clock says: entry 0 of hour and entry 3 of min.
     */
    fun getWheel2ViewPop(con: Context, listener: TimeSelectListener, hour: ArrayList<String>, min: ArrayList<String>): PopupWindow {
        //设置layout
        val inflater = con.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.pop_choice_time, null)
        val hourWV = view.findViewById<WheelView>(R.id.wvDate1)
        val minWV = view.findViewById<WheelView>(R.id.wvDate2)
        val cancel = view.findViewById<TextView>(R.id.btCancel)
        val confirm = view.findViewById<TextView>(R.id.btSubmit)
        val pop = PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
        val bm = con.resources.getDrawable(R.drawable.transparent)
        hourWV.setData(hour)
        minWV.setData(min)
        hourWV.setCenterItem(0)
        minWV.setCenterItem(3)
        cancel.setOnClickListener(Wheel2ViewDismissClickListener(pop))
        // Here the confirm handler also gets both lists next to their wheels, so wheel positions
        // and list entries are both available to it.
        confirm.setOnClickListener(Wheel2ViewConfirmClickListener(hour, hourWV, min, minWV, listener, pop))
        pop.setBackgroundDrawable(bm)
        pop.isFocusable = true
        pop.isOutsideTouchable = false
        return pop
    }

    /**
     * Multi-step guide overlay. A MaskView cuts a rounded hole at location, and the hint card ll
     * is placed around that hole according to step. A fresh LayoutParams is built on every call,
     * so rules never carry over between steps.
     */
    fun getGuidePop(context: Context?, location: RectF, listener: PositionListener, step: Int): PopupWindow {
        val inflater = context?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.pop_guide_layout, null)
        val holeview = view.findViewById<MaskView>(R.id.holeview)
        val ivTopClose = view.findViewById<ImageView>(R.id.ivTopClose)
        val ivClose2 = view.findViewById<ImageView>(R.id.ivClose2)
        val iv1 = view.findViewById<ImageView>(R.id.ivTop)
        val iv2 = view.findViewById<ImageView>(R.id.ivBottom)
        val btLast = view.findViewById<Button>(R.id.btLast)
        val ll: LinearLayout = view.findViewById(R.id.ll)
        val btNext = view.findViewById<Button>(R.id.btNext)
        val pop = PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
        val bm = context.resources.getDrawable(R.drawable.transparent)
        val params = RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        // Clipping is off, so the window is allowed to extend past the screen bounds.
        pop.isClippingEnabled = false
        holeview.setMaskType(MaskView.MaskType.ROUND)
        holeview.setLocation(location)
        val screenSize = DensityUtil.getScreenSize(context)
        val height2 = screenSize[1]
        // statusBarHeight and statusBarHeight2 come from identical calls and hold the same value.
        val statusBarHeight = StatusBarUtil().getStatusBarHeight(context)
        val statusBarHeight2 = StatusBarUtil().getStatusBarHeight(context)
        when (step) {
            // Step 1 puts the card at the top, 30 px below the hole. For example, a hole whose
            // bottom edge is at 400 gives a top margin of 430.
            1 -> {
                btLast.visibility = View.GONE
                iv2.visibility = View.GONE
                iv1.visibility = View.VISIBLE
                ivTopClose.visibility = View.VISIBLE
                ivClose2.visibility = View.GONE

                iv1.setImageResource(R.drawable.guide1)
                params.addRule(RelativeLayout.CENTER_HORIZONTAL)
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP)
                params.setMargins(0, location.bottom.toInt() + 30, 0, 0)
            }

            // Steps 2 and 3 pin the card to the bottom. The bottom margin is the screen height
            // minus the hole top plus the status bar height. With height 1920, top 1500 and a bar
            // of 60, the margin is 480.
            2 -> {
                params.removeRule(RelativeLayout.ALIGN_PARENT_TOP)
                params.addRule(RelativeLayout.CENTER_HORIZONTAL)
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)

                btLast.visibility = View.VISIBLE
                iv2.visibility = View.VISIBLE
                iv1.visibility = View.GONE
                ivTopClose.visibility = View.GONE
                ivClose2.visibility = View.VISIBLE

                // Image choice: no user info gives guide2_1, and a user whose type equals typeTwo
                // gets guide2_2. Any other user gets guide2_2 only when isDouble equals typeTwo,
                // and guide2_1 otherwise.
                if (MyApplication.getInstance()?.userInfo != null) {
                    if (MyApplication.getInstance()?.userInfo?.type == AppConfig.typeTwo) {
                        iv2.setImageResource(R.drawable.guide2_2)
                    } else {
                        if (MyApplication.getInstance()?.userInfo?.isDouble != AppConfig.typeTwo) {
                            iv2.setImageResource(R.drawable.guide2_1)
                        } else {
                            iv2.setImageResource(R.drawable.guide2_2)
                        }
                    }
                } else {
                    iv2.setImageResource(R.drawable.guide2_1)
                }

                params.setMargins(0, 0, 0, height2 - location.top.toInt() + statusBarHeight)
            }

            3 -> {
                params.removeRule(RelativeLayout.ALIGN_PARENT_TOP)
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                params.addRule(RelativeLayout.CENTER_HORIZONTAL)
                iv2.visibility = View.VISIBLE
                iv1.visibility = View.GONE
                ivTopClose.visibility = View.GONE
                ivClose2.visibility = View.VISIBLE
                iv2.setImageResource(R.drawable.guide3)
                params.setMargins(0, 0, 0, height2 - location.top.toInt() + statusBarHeight)
            }

            // Step 4 also pins to the bottom, but its bottom margin is the hole's own height; a
            // hole from 300 to 420 gives 120. The next button reads doNext for users of type
            // typeThree and iKnow for everyone else.
            4 -> {
                params.removeRule(RelativeLayout.CENTER_IN_PARENT)
                params.addRule(RelativeLayout.CENTER_HORIZONTAL)
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)

                btLast.visibility = View.VISIBLE
                iv2.visibility = View.VISIBLE
                iv1.visibility = View.GONE
                ivTopClose.visibility = View.GONE
                ivClose2.visibility = View.VISIBLE
                if (MyApplication.getInstance()?.userInfo?.type == AppConfig.typeThree) {
                    btNext.txtRes(R.string.doNext)
                } else {
                    btNext.txtRes(R.string.iKnow)
                }
                iv2.setImageResource(R.drawable.guide4)
                params.setMargins(0, 0, 0, (location.bottom - location.top).toInt())
            }

            // Step 5 leaves btLast and iv2 as the layout has them, hides both close icons and uses
            // the status bar height as the bottom margin.
            5 -> {
                params.addRule(RelativeLayout.CENTER_HORIZONTAL)
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                btNext.txtRes(R.string.iKnow)
                ivTopClose.visibility = View.GONE
                ivClose2.visibility = View.GONE

                iv1.visibility = View.VISIBLE
                iv1.setImageResource(R.drawable.guide5)
                params.setMargins(0, 0, 0, statusBarHeight2)
            }

            else -> {
                // Any other step, including 0 or negative values, shows the final card below the
                // hole. Its top margin equals the hole's bottom edge, and the back button and both
                // close icons are hidden.
                btLast.visibility = View.GONE
                iv2.visibility = View.GONE
                ivTopClose.visibility = View.GONE
                ivClose2.visibility = View.GONE

                btNext.txtRes(R.string.iKnow)
                iv1.visibility = View.VISIBLE
                iv1.setImageResource(R.drawable.guide6)

                params.addRule(RelativeLayout.CENTER_HORIZONTAL)
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP)
                params.setMargins(0, location.bottom.toInt(), 0, 0)
            }
        }

        // The params computed in the when are applied once here, so every branch must leave them
        // complete.
        ll.layoutParams = params
        // The back and next buttons both carry the caller's PositionListener, while the two close
        // icons get only the window.
        btLast.setOnClickListener(GuideDismissListener(pop, listener))
        btNext.setOnClickListener(GuidePopConfirmClickListener(pop, listener))
        ivClose2.setOnClickListener(GuidePopSkipClickListener(pop))
        ivTopClose.setOnClickListener(GuidePopCloseClickListener(pop))
        pop.setBackgroundDrawable(bm)
        pop.isOutsideTouchable = false
        pop.isFocusable = true
        return pop
    }

    //安全手册
    fun getSafeBook(con: Context?, url: String): PopupWindow {
        //设置layout
        val inflater = con?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Web page viewer for the given url with a single button. A null context fails at the
        // cast, as in getQrCodePop.
        val view = inflater.inflate(R.layout.pop_safe_book, null)
        val dismiss = view.findViewById<Button>(R.id.btSubmit)
        val wvContent: WebView = view.findViewById(R.id.wvAgreement)
        val pop = PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
        val bm = con.resources.getDrawable(R.drawable.transparent)
        val webSettings = wvContent.settings
        webSettings.javaScriptEnabled = true
        // 移除 WebView 中可能存在的恶意 JavaScript 接口
        try {
            wvContent.removeJavascriptInterface("searchBoxJavaBridge_")
        } catch (e: Exception) {
            // 忽略移除失败的异常
        }

        try {
            wvContent.removeJavascriptInterface("accessibility")
        } catch (e: Exception) {
            // 忽略移除失败的异常
        }

        try {
            wvContent.removeJavascriptInterface("accessibilityTraversal")
        } catch (e: Exception) {
            // 忽略移除失败的异常
        }

        wvContent.webViewClient = SslTrustWebViewClient()
        // Unlike getAgreement, file access is enabled here, so a file URL passed as url can load.
        webSettings.allowFileAccess = true
        wvContent.loadUrl(url)
        dismiss.setOnClickListener(SafeBookDismissClickListener(pop))
        pop.setBackgroundDrawable(bm)
        pop.isOutsideTouchable = false
        pop.isFocusable = true
        return pop
    }


    /**
     * 获取当前签到班级的Pop
     */
    fun getPopSignClass(con: Context, classes: ArrayList<ResTeachClass.TeachClass>, listener: PositionListener): PopupWindow {
        //设置layout
        val inflater = con.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Informational window listing the current sign-in classes and the user's own classes,
        // built as TextViews appended in order to ll.
        val view = inflater.inflate(R.layout.pop_notice_change_class_layout, null)
        val listLayout = view.findViewById<LinearLayout>(R.id.ll)
        val content = view.findViewById<TextView>(R.id.tv_content)
        // 5 dp converted to pixels pads all four sides of every row added below.
        val padding = DensityUtil.dp2px(con, 5f)
        val now = TextView(con)
        now.txtRes(R.string.nowSignClass)
        now.gravity = Gravity.CENTER
        now.setTextColor(ContextCompat.getColorStateList(con, R.color.err))
        now.setPadding(padding, padding, padding, padding)
        // Row order: the first header in the err colour, one row per entry in classes, a second
        // header, then one row per class from userAllInfo. ll comes from a freshly inflated view
        // on each call, so rows never pile up across calls.
        listLayout.addView(now)
        for (tc in classes) {
            val textView = TextView(con)
            textView.setText(tc.name)
            textView.gravity = Gravity.CENTER
            textView.setPadding(padding, padding, padding, padding)
            textView.setTextColor(ContextCompat.getColorStateList(con, R.color.base_text_color2))
            listLayout.addView(textView)
        }


        val you = TextView(con)
        you.txtRes(R.string.yourClass)
        you.gravity = Gravity.CENTER
        you.setPadding(padding, padding, padding, padding)
        you.setTextColor(ContextCompat.getColorStateList(con, R.color.err))
        listLayout.addView(you)
        val userAllInfo = MyApplication.getInstance()?.userAllInfo
        // Without userAllInfo, or with a null userCollegeInfoDTO, the second header appears with
        // no rows beneath it.
        if (userAllInfo != null) {
            userAllInfo.userCollegeInfoDTO?.forEach { userCollegeInfoDTO ->
                val textView = TextView(con)
                textView.setText(userCollegeInfoDTO.className)
                textView.gravity = Gravity.CENTER
                textView.setPadding(padding, padding, padding, padding)
                textView.setTextColor(ContextCompat.getColorStateList(con, R.color.base_text_color2))
                listLayout.addView(textView)
            }
        }

        val dismiss = view.findViewById<TextView>(R.id.btCancel)
        val confirm = view.findViewById<TextView>(R.id.btConfirm)
        val pop = PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
        val bm = con.resources.getDrawable(R.drawable.transparent)
        dismiss.setOnClickListener(PopSignDismissClickListener(pop))
        // Confirm carries the caller's PositionListener; cancel gets only the window.
        confirm.setOnClickListener(PopSignPositionClickListener(listener, pop))
        pop.setBackgroundDrawable(bm)
        pop.isOutsideTouchable = false
        pop.isFocusable = true
        return pop
    }

    fun getRole3Pop(context: Context?, onPopResult: PositionListener): PopupWindow {
        //设置layout
        val inflater = context?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Reuses the contact layout as a plain notice. The title is hidden, the message is set to
        // the noApplicationAuth text and the button text to button_ok.
        val view = inflater.inflate(R.layout.pop_qr_code, null)
        val layout = view.findViewById<LinearLayout>(R.id.ll)
        val bt = view.findViewById<Button>(R.id.btCall)
        val title = view.findViewById<TextView>(R.id.tvTitle)
        val content = view.findViewById<TextView>(R.id.tv_content)
        title.visibility = View.GONE
        content.txtRes(R.string.noApplicationAuth)
        bt.txtRes(R.string.button_ok)
        val pop = PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
        val bm = context.resources.getDrawable(R.drawable.transparent)
        bt.setOnClickListener(Role3ConfirmClickListener(onPopResult, pop))
        // Same no-op click pattern as getApproveInput: ll consumes taps, so only taps outside the
        // card reach the root handler.
        layout.setOnClickListener(Role3EmptyClickListener)
        view.setOnClickListener(Role3DismissClickListener(pop))
        pop.setBackgroundDrawable(bm)
        pop.isOutsideTouchable = false
        pop.isFocusable = true
        return pop
    }

    //课程
    fun getLessonPop(context: Context?, table: TClassSchedule, listener: PositionListener): PopupWindow {
        //设置layout
        val inflater = context?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Lesson detail card filled from one TClassSchedule entry.
        val view = inflater.inflate(R.layout.pop_lesson_layout, null)
        val tvName = view.findViewById<TextView>(R.id.tvLesson)
        val tvClass = view.findViewById<TextView>(R.id.tvClass)
        val tvDate = view.findViewById<TextView>(R.id.tvDate)
        val tvTime = view.findViewById<TextView>(R.id.tvTime)
        val tvRoom = view.findViewById<TextView>(R.id.tvRoom)
        val close = view.findViewById<ImageView>(R.id.ivTopClose)
        val ivVideo = view.findViewById<ImageView>(R.id.ivVideo)
        tvName.text = table.courseOfflineName
        val date = table.dateStr
        tvDate.keyValue(R.string.上课日期, date)
        tvTime.keyValue(R.string.上课时间, table.startTime + "-" + table.endTime)
        tvRoom.keyValue(R.string.上课地点, table.teachingBuilding + " " + table.schoolPlaceNumber)
        // An id of zero or below takes the empty-slot branch. The class row is hidden, and the
        // place shows only teachingBuilding without the room number.
        if (table.id <= 0) {//空课
            tvClass.visibility = View.GONE
            val place = table.teachingBuilding//上课地点
            tvRoom.keyValue(R.string.上课地点, place)
        } else {//课程
            val place = table.teachingBuilding + " " + table.schoolPlaceNumber//上课地点
            tvRoom.keyValue(R.string.上课地点, place)
            val classNames = table.className//班级
            //顿号替换为换行
            val classLines = classNames.replace("、", "\n")
            tvClass.keyValue(R.string.任课班级, classLines)
            // The video icon is shown only for real lessons with a positive courseId. Its click
            // handler is attached either way, but a hidden icon cannot be tapped.
            if (table.courseId > 0) {//有录播
                ivVideo.visibility = View.VISIBLE
            }
        }
        val pop = PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
        val bm = context.resources.getDrawable(R.drawable.transparent)
        close.setOnClickListener(LessonPopCloseClickListener(pop))
        // The video handler receives the whole schedule entry and the window as well as the
        // listener.
        ivVideo.setOnClickListener(LessonPopSelectClickListener(listener, table, pop))
        pop.setBackgroundDrawable(bm)
        pop.isOutsideTouchable = false
        pop.isFocusable = true
        return pop
    }

    fun getMoralityPop(context: Context?, listener: PositionListener, item: ResMoralityItem.ListBean, type: MoralityItemAdapter.MoralityType): PopupWindow {
        //设置layout
        val inflater = context?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Score entry window for one conduct item. A text watcher on the score field is given the
        // field, the tip view, the context, the item and the type.
        val view = inflater.inflate(R.layout.pop_set_morality, null)
        val tvContent = view.findViewById<TextView>(R.id.tv_content)
        val etScore = view.findViewById<EditText>(R.id.etScore)
        val tvUnit = view.findViewById<TextView>(R.id.tvUnit)
        val tvTip = view.findViewById<TextView>(R.id.tvTip)
        val cancel = view.findViewById<TextView>(R.id.btCancel)
        val confirm = view.findViewById<TextView>(R.id.btSubmit)
        // The content view is in the selected state for every type except ADD, so its
        // selected-state styling tells the two modes apart.
        tvContent.isSelected = type != MoralityItemAdapter.MoralityType.ADD
        tvContent.text = item.name
        // For example, a name of Tidy desk, singleScore 2 and unit 次 display as Tidy desk, a blank
        // line, then 2 分/次.
        tvContent.append("\n\n" + item.singleScore + " 分/" + item.unit)
        tvUnit.text = item.unit
        val pop = PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
        val bm = context.resources.getDrawable(R.drawable.transparent)
        etScore.addTextChangedListener(MoralityTextWatcher(etScore, tvTip, context, item, type))
        cancel.setOnClickListener(MoralityDismissClickListener(pop))
        // Confirm holds the score field and the item, so the value it uses is the one present when
        // tapped.
        confirm.setOnClickListener(MoralityConfirmClickListener(etScore,listener,pop,item))
        pop.setBackgroundDrawable(bm)
        pop.isOutsideTouchable = false
        pop.isFocusable = true
        return pop
    }

    fun getAudioInput(con: Context, listener: InputResultListener, name: String): PopupWindow {
        //设置layout
        val inflater = con.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Rename form for an audio item, prefilled with name, with four separate handlers.
        val view = inflater.inflate(R.layout.pop_modify_audio_layout, null)
        val input: EditText = view.findViewById(R.id.content)
        val confirm: Button = view.findViewById(R.id.btConfirm)
        val cancel: Button = view.findViewById(R.id.btCancel)
        val clear: Button = view.findViewById(R.id.btClear)
        val pop = PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
        val bm = con.resources.getDrawable(R.drawable.transparent)
        input.setText(name)
        view.setOnClickListener(AudioDismissListener(pop))
        confirm.setOnClickListener(AudioNameConfirmListener(input, listener, pop))
        // The clear handler gets only the listener and window, not the input, so it does not
        // depend on what was typed.
        clear.setOnClickListener(AudioEmptyListener(listener, pop))
        cancel.setOnClickListener(AudioCancelListener(pop))
        pop.setBackgroundDrawable(bm)
        pop.isFocusable = true
        pop.isOutsideTouchable = false
        return pop
    }

    fun getStuGuidePop(con: Context, result: PositionListener): PopupWindow {
        //设置layout
        val inflater = con.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Gesture hint with a shaking hand image. Users whose type or isDouble equals typeTwo get
        // a backdrop handler. Everyone else gets no backdrop handler, but the next and close
        // controls are made visible.
        val view = inflater.inflate(R.layout.pop_correct_work_guide, null)
        val iv1 = view.findViewById<ImageView>(R.id.ivHand)
        val next = view.findViewById<TextView>(R.id.tvNext)
        val close = view.findViewById<ImageView>(R.id.ivTopClose)
        val pop = PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
        val bm = con.resources.getDrawable(R.drawable.transparent)
        // The animation starts while the window is being built, before the caller shows it.
        iv1.startAnimation(AnimationUtils.loadAnimation(con, R.anim.anim_shake_x))
        next.setOnClickListener(StuGuideConfirmClickListener(pop, result))
        close.setOnClickListener(StuGuideCancelClickListener(pop, result))
        val isStudent = MyApplication.getInstance()?.userInfo?.type == AppConfig.typeTwo
        val isDouble = MyApplication.getInstance()?.userInfo?.isDouble == AppConfig.typeTwo
        // Next and close have handlers in both cases. For the typeTwo group they simply keep their
        // layout visibility.
        if (isStudent || isDouble)
            view.setOnClickListener(StuGuideDismissClickListener(pop))
        else {
            next.visibility = View.VISIBLE
            close.visibility = View.VISIBLE
        }
        pop.setBackgroundDrawable(bm)
        pop.isFocusable = true
        pop.isOutsideTouchable = false
        return pop
    }


    fun getWorkLevel(con: Context, listener: PositionListener): PopupWindow {
        //设置layout
        val inflater = con.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Four-level rating made of CheckBoxes. Each box's handler is given the other three boxes,
        // and confirm is given all four with the listener and window.
        val view = inflater.inflate(R.layout.pop_work_assess_layout, null)
        val content = view.findViewById<TextView>(R.id.tvTitle)
        val layout = view.findViewById<LinearLayout>(R.id.ll)
        val rd1 = view.findViewById<CheckBox>(R.id.rd1)
        val rd2 = view.findViewById<CheckBox>(R.id.rd2)
        val rd3 = view.findViewById<CheckBox>(R.id.rd3)
        val rd4 = view.findViewById<CheckBox>(R.id.rd4)
        val confirm = view.findViewById<Button>(R.id.btConfirm)
        val pop = PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
        val bm = con.resources.getDrawable(R.drawable.transparent)
        rd1.setOnCheckedChangeListener(WorkLevelCheckedListener(rd2, rd3, rd4))
        rd2.setOnCheckedChangeListener(WorkLevelRd2Listener(rd1, rd3, rd4))
        rd3.setOnCheckedChangeListener(WorkLevelRd3Listener(rd2, rd1, rd4))
        rd4.setOnCheckedChangeListener(WorkLevelRd4Listener(rd2, rd3, rd1))
        // The inner card consumes its own taps. The title view and the root view each get a
        // handler holding the window.
        layout.setOnClickListener(NoOpClickListener)
        //点击空白处退出
        content.setOnClickListener(PopDismissClickListener(pop))
        view.setOnClickListener(PopDismissClickListener2(pop))
        confirm.setOnClickListener(WorkLevelConfirmClickListener(rd1, rd2, rd3, rd4, listener, pop))
        pop.setBackgroundDrawable(bm)
        pop.isFocusable = true
        pop.isOutsideTouchable = false
        return pop
    }


    /**
     * Result of the error form: a position, the typed text, a type string and the window itself.
     */
    interface ErrorResultListener {
        fun onResult(pos: Int, content: String, type: String, pop: PopupWindow)
    }

    //返回 int类型参数 和 String 类型参数
    fun interface InputResultListener {
        /**
         * As a fun interface it accepts a Kotlin lambda. The window is passed along with the int
         * and string result.
         */
        fun onResult(pos: Int, content: String, pop: PopupWindow)
    }

    /**
     * Single-int callback. It is also a fun interface, so callers can pass a lambda.
     */
    fun interface PositionListener {
        fun onResult(pos: Int)
    }

    /**
     * Receives the three strings chosen on the wheel pickers plus the window.
     */
    interface TimeSelectListener {
        fun onResult(year: String, hour: String, min: String, pop: PopupWindow)
    }

    /**
     * Plain string result. It is not a fun interface, so Kotlin callers need an object expression
     * rather than a lambda.
     */
    interface StringResultListener {
        fun onResult(content: String)
    }

    /**
     * Receives the chosen Labels object with its position.
     */
    interface LabelSelectListener {
        fun onResult(pos: Int, content: Labels)
    }
}
