/*
 * Builds a question card for a free-text (explanation) question, shown either in answering mode or
 * in read-only review mode depending on `isEnable`. `initQues` fills the card from a `SingleQues`
 * and splits its data into shared lists: `pic` for answer media, `audioFile` for question audios
 * (type 1) and answer recordings (type 2), `quesFile` for the question's attachments, and
 * `answerFile` for answer docs and zips. Every later edit (typing, adding or deleting pictures,
 * recording) rebuilds `question.answer` or `question.tworkQuestionAudioList`, and the host learns
 * of it through `OnOptionClickListener`. `setEnable` must come before `initQues`, because most of
 * the layout is chosen there from `isEnable`.
 */
package com.norroza.online.edu.widget

import android.content.Context
import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.AnswerBean
import com.norroza.online.edu.api.bean.response.SingleQues
import com.norroza.online.edu.api.bean.response.work.QuesAudios
import com.norroza.online.edu.api.bean.response.work.QuesFile
import com.norroza.online.edu.base.MyApplication
import com.norroza.online.edu.common.adapter.ImgAdapter
import com.norroza.online.edu.common.adapter.work.OptionAudioAdapter
import com.norroza.online.edu.common.adapter.work.QuesFilesAdapter
import com.norroza.online.edu.common.adapter.work.QuesImgAdapter
import com.norroza.online.edu.utils.FileUtil
import com.norroza.online.edu.utils.GsonUtil
import org.json.JSONObject
import unnamed.AppConfig
import unnamed.TextStyleUtils
import unnamed.ToastUtils
import unnamed.txtRes

/**
 * 说明题
 */
class ExplainQuesView : LinearLayout {
    private val TAG = javaClass.name
    /**
     * Answer media paths in display order. Index 0 holds the "drawable/pic_add.png" placeholder
     * tile while the answer is editable and fewer than `MAX` real paths are present.
     */
    val pic = ArrayList<String>()
    private var adapter: ImgAdapter? = null
    /**
     * Picture limit shown as the denominator of `tvNum`.
     */
    private val MAX = 6
    private val AUDIO_MAX = 10  //音频最大数量为10条
    /**
     * True means answering mode, false means read-only review mode. `initQues` reads it, so it
     * must be set before that call.
     */
    private var isEnable = true
    private var onOptionClick: OnOptionClickListener? = null
    /**
     * The question's attachments, parsed from `titleUrl` and filtered by the type strings
     * "images", "docs" and "zips".
     */
    private val quesFile = ArrayList<QuesFile>()
    private val answerFile = ArrayList<QuesFile>()
    /**
     * Holds both question audios (type 1) and the user's recordings (type 2). `addAudioAnswer`
     * copies the whole list, both types, back into the question.
     */
    private val audioFile = ArrayList<QuesAudios>()
    private var allFlag = false
    /**
     * Set to true when the record button is tapped, and read back by the host through
     * `isRecord()`.
     */
    private var isRecord = false
    private var question: SingleQues? = null
    private var onAiAnalysisClick: ((String) -> Unit)? = null

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context)
    }

    private fun init(context: Context) {
        LayoutInflater.from(context).inflate(R.layout.ques_explain_layout, this, true)
        // Passes `questionId`, falls back to `id`, and passes "" when both are null.
        findViewById<ImageView>(R.id.ivAiAnalysis).setOnClickListener {
            val questionId = question?.questionId ?: question?.id
            onAiAnalysisClick?.invoke(questionId?.toString() ?: "")
        }
        // `rvPic` shows answer pictures three per row. `rvList`, by contrast, gets its layout
        // manager reset by each adapter setter because the four attachment tabs share it.
        findViewById<RecyclerView>(R.id.rvPic).layoutManager = GridLayoutManager(context, 3)
        findViewById<RecyclerView>(R.id.rvAudio).layoutManager = LinearLayoutManager(context)
        // The four checkboxes act as one radio group: checking one unchecks the other three. Those
        // unchecks re-enter the listeners with isChecked false, which they ignore, so only the
        // newly checked tab loads `rvList`.
        findViewById<CheckBox>(R.id.rdAudio).setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                findViewById<RecyclerView>(R.id.rvList).visibility = VISIBLE
                findViewById<CheckBox>(R.id.rdDocument).isChecked = false
                findViewById<CheckBox>(R.id.rdPicture).isChecked = false
                findViewById<CheckBox>(R.id.rdZip).isChecked = false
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
                setQuesImgAdapter(getFiles("images", quesFile))
            }
        }
        findViewById<CheckBox>(R.id.rdDocument).setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                findViewById<RecyclerView>(R.id.rvList).visibility = VISIBLE
                findViewById<CheckBox>(R.id.rdAudio).isChecked = false
                findViewById<CheckBox>(R.id.rdPicture).isChecked = false
                findViewById<CheckBox>(R.id.rdZip).isChecked = false
                findViewById<TextView>(R.id.tvDesc).visibility = GONE
                setQuesFileAdapter(getFiles("docs", quesFile), findViewById(R.id.rvList))
            }
        }
        // Only the zip tab shows `tvDesc`; each of the other three tabs hides it.
        findViewById<CheckBox>(R.id.rdZip).setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                findViewById<RecyclerView>(R.id.rvList).visibility = VISIBLE
                findViewById<CheckBox>(R.id.rdDocument).isChecked = false
                findViewById<CheckBox>(R.id.rdPicture).isChecked = false
                findViewById<CheckBox>(R.id.rdAudio).isChecked = false
                setQuesFileAdapter(getFiles("zips", quesFile), findViewById(R.id.rvList))
                findViewById<TextView>(R.id.tvDesc).visibility = VISIBLE
            }
        }

        findViewById<NoPasteEditTextView>(R.id.edtInput).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            // Rebuilds the stored answer on every edit. The "pic_add" placeholder is never saved
            // as an image. When text and every file list are empty, the answer becomes ""
            // rather than a JSON object. Requires initQues to have run first, or question!!
            // throws.
            override fun afterTextChanged(s: Editable) {
                val bean = AnswerBean()
                // Trimming with `it <= ' '` strips spaces and control characters from both ends.
                bean.content = findViewById<NoPasteEditTextView>(R.id.edtInput).text.toString().trim { it <= ' ' }
                for (s in pic) {
                    val util = FileUtil()
                    // The image test is a separate `if`, while video, audio and document form one
                    // else-if chain. A path can therefore land in `imgs` and also in at most one
                    // of the other three lists.
                    if (util.isImage(s) && !s.contains("pic_add"))
                        bean.imgs.add(s)
                    if (FileUtil().isVideo(s))
                        bean.videos.add(s)
                    else if (util.isAudio(s))
                        bean.audio.add(s)
                    else if (util.isDocument(s))
                        bean.txts.add(s)
                }
                question!!.answer = if (bean.content.isNullOrEmpty() && bean.imgs.isNullOrEmpty() && bean.videos.isNullOrEmpty() && bean.audio.isNullOrEmpty() && bean.txts.isNullOrEmpty()) "" else GsonUtil.toJson(bean)
            }
        })
        // Does nothing in review mode. `isRecord` is raised before the host receives ADD_AUDIO
        // with an empty `QuesAudios`.
        findViewById<ImageView>(R.id.ivAudio).setOnClickListener {
            if (isEnable) {
                setIsRecord(true)
                onOptionClick?.onAudioClick(ClickType.ADD_AUDIO, QuesAudios())
            }
        }
    }

    fun initQues(ques: SingleQues) {
        this.question = ques
        // All three lists are cleared here because they are refilled below from the new question.
        // `pic` is cleared later, just before `getAnswers` refills it.
        answerFile.clear()
        audioFile.clear()
        quesFile.clear()
        try {
            question?.let {
                // Eight non-breaking spaces are placed before the title HTML.
                TextStyleUtils.setHtmlIntoTextView("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;${it.title}", findViewById(R.id.tvTitle))
                findViewById<TextView>(R.id.tvType).txtRes(R.string.ques_explain)
                refreshScore()
                this.allFlag = it.isAll()
                pic.clear()
                findViewById<NoPasteEditTextView>(R.id.edtInput).isEnabled = isEnable
                // Its `setText` fires the TextWatcher, which rewrites `question.answer` from the
                // text and from `pic` as they stand at that moment.
                getAnswers()
                // Review branch: counters and the record button are hidden and the headings turn
                // green. The wording depends on the viewer: if `user.type` or `user.isDouble`
                // equals `AppConfig.typeTwo`, the labels are first person; otherwise they are
                // student labels.
                if (!isEnable) {
                    findViewById<TextView>(R.id.tvNum).visibility = GONE
                    findViewById<TextView>(R.id.tvPicDesc).visibility = GONE
                    findViewById<TextView>(R.id.tvForCamera).setTextColor(Color.parseColor(AppConfig.colorGreen))
                    findViewById<TextView>(R.id.tvForText).setTextColor(Color.parseColor(AppConfig.colorGreen))
                    findViewById<TextView>(R.id.tvForAudio).setTextColor(Color.parseColor(AppConfig.colorGreen))
                    findViewById<TextView>(R.id.tvForFile).setTextColor(Color.parseColor(AppConfig.colorGreen))
                    findViewById<TextView>(R.id.tvAudioDesc).visibility = GONE
                    findViewById<TextView>(R.id.tvAudio).visibility = GONE
                    findViewById<ImageView>(R.id.ivAudio).visibility = GONE
                    findViewById<TextView>(R.id.tvForText).visibility = GONE
                    findViewById<LinearLayout>(R.id.llFile).visibility = VISIBLE
                    val user = MyApplication.getInstance()?.userInfo
                    if (user != null && (user.type == AppConfig.typeTwo ||
                                    user.isDouble == AppConfig.typeTwo)) {
                        findViewById<TextView>(R.id.tvForAudio).txtRes(R.string.我的音频列表)
                        findViewById<TextView>(R.id.tvForCamera).txtRes(R.string.我上传的图片)
                        findViewById<TextView>(R.id.tvForFile).txtRes(R.string.我上传的文件列表)
                    } else {
                        findViewById<TextView>(R.id.tvForAudio).txtRes(R.string.学生上传的音频列表)
                        findViewById<TextView>(R.id.tvForCamera).txtRes(R.string.学生上传的图片)
                        findViewById<TextView>(R.id.tvForFile).txtRes(R.string.学生上传的文件列表)
                    }
                    setStuAnswerTitle()
                    // Answer docs and zips appear in `rvFile` only in review mode. An empty list
                    // hides `llFile` even though it was made visible above.
                    if (answerFile.isNotEmpty()) {
                        findViewById<LinearLayout>(R.id.llFile).visibility = VISIBLE
                        setQuesFileAdapter(answerFile, findViewById(R.id.rvFile))
                    } else {
                        findViewById<LinearLayout>(R.id.llFile).visibility = GONE
                        findViewById<TextView>(R.id.tvForFile).txtRes(R.string.学生上传的文件列表)
                    }
                    findViewById<TextView>(R.id.tvForText).visibility = VISIBLE
                } else {
                    findViewById<LinearLayout>(R.id.llFile).visibility = GONE
                    // Answering branch: the placeholder goes in front so the grid offers an add
                    // tile.
                    if (pic.size < MAX) pic.add(0, "drawable/pic_add.png")
                }
                // An answer containing the substring "content" is read as JSON and only its
                // `content` field is shown. Any other answer is shown as HTML as it is.
                if (it.answer.contains("content")) {
                    val jsonObject = JSONObject(it.answer)
                    TextStyleUtils.setHtmlIntoTextView(jsonObject.optString("content"), findViewById(R.id.edtInput))
                } else {
                    TextStyleUtils.setHtmlIntoTextView(it.answer, findViewById(R.id.edtInput))
                }
                // The placeholder is not counted. For example, pic = [pic_add, a, b] shows "2/6".
                findViewById<TextView>(R.id.tvNum).text = String.format("%d/%d", if (pic.isNotEmpty() && pic[0].contains("pic_add")) pic.size - 1 else pic.size, MAX)
                if (it.tworkQuestionAudioList != null)
                    audioFile.addAll(it.tworkQuestionAudioList)
                if (!it.titleUrl.isNullOrEmpty())
                    quesFile.addAll(GsonUtil.parseList(it.titleUrl, QuesFile::class.java))
                setAnswerAdapter()
                setAnswerAudioAdapter()
                // A tab is shown only when it has matching entries.
                findViewById<CheckBox>(R.id.rdAudio).visibility = if (getAudios(1, audioFile).isEmpty()) GONE else VISIBLE
                findViewById<CheckBox>(R.id.rdPicture).visibility = if (getFiles("images", quesFile).isEmpty()) GONE else VISIBLE
                findViewById<CheckBox>(R.id.rdDocument).visibility = if (getFiles("docs", quesFile).isEmpty()) GONE else VISIBLE
                findViewById<CheckBox>(R.id.rdZip).visibility = if (getFiles("zips", quesFile).isEmpty()) GONE else VISIBLE
                // Default tab priority is audio, then images, then zips, then docs. Setting
                // `isChecked` fires the listener only when the state actually changes, and that
                // listener is what loads `rvList`.
                if (getAudios(1, audioFile).isNotEmpty()) {
                    findViewById<CheckBox>(R.id.rdAudio).isChecked = true
                } else if (getFiles("images", quesFile).isNotEmpty()) {
                    findViewById<CheckBox>(R.id.rdPicture).isChecked = true
                } else if (getFiles("zips", quesFile).isNotEmpty()) {
                    findViewById<CheckBox>(R.id.rdZip).isChecked = true
                } else if (getFiles("docs", quesFile).isNotEmpty()) {
                    findViewById<CheckBox>(R.id.rdDocument).isChecked = true
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            ToastUtils.showResToast(R.string.题目数据异常)
        }
    }

    /**
     * Parses the stored answer as an `AnswerBean`. Images, videos, audio and txts are appended to
     * `pic` in that order, while docs and zips go to `answerFile`. An empty or null answer leaves
     * both lists untouched.
     */
    private fun getAnswers() {
        val b = question?.answer
        if (!b.isNullOrEmpty()) {
            val bean = GsonUtil.fromJson(b, AnswerBean::class.java) as AnswerBean
            pic.addAll(bean.imgs)
            pic.addAll(bean.videos)
            pic.addAll(bean.audio)
            pic.addAll(bean.txts)
            answerFile.addAll(bean.docs)
            answerFile.addAll(bean.zips)
            findViewById<NoPasteEditTextView>(R.id.edtInput).setText(bean.content)
            // Drops a leading placeholder once the list has reached `MAX` entries.
            if (pic.size >= MAX) if (pic[0].contains("pic_add")) pic.removeAt(0)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    /**
     * The adapter is created once on `pic`, and later calls only notify it. The click listener is
     * set again on every call.
     */
    private fun setAnswerAdapter() {
        if (adapter != null) adapter?.notifyDataSetChanged() else {
            adapter = ImgAdapter(pic, context)
            findViewById<RecyclerView>(R.id.rvPic).adapter = adapter
        }
        if (!isEnable) adapter?.setEditable(View.GONE)
        //图片点击的回调
        adapter?.setOnItemClickListener(object : ImgAdapter.OnItemClickListener {
            override fun onItemClicked(pos: Int, data: String) {
                // Clicks are routed by the item's data. The placeholder asks the host to add
                // images (answering mode only). Data containing "del" deletes the item at `pos`.
                // Anything else opens the image viewer with every image URL found in the current
                // answer.
                if (data.contains("pic_add")) {
                    if (isEnable) onOptionClick?.onOptionClick(ClickType.ADD_IMG, "", ArrayList())
                } else if (data.contains("del")) {
                    pic.removeAt(pos)
                    // After a delete, the placeholder is restored at the front unless the list is
                    // now empty. For example, [a, b, c, d, e, f] minus c becomes [pic_add, a, b,
                    // d, e, f], shown as 5/6.
                    if (pic.size > 0) if (!pic[0].contains("pic_add")) {
                        pic.add(0, "drawable/pic_add.png")
                    }
                    showNum()
                    adapter?.notifyDataSetChanged()
                    question?.answer = getAnswerStr()
                } else onOptionClick?.onOptionClick(ClickType.SEE_IMG, data, TextStyleUtils.extractImageUrls(question?.answer))
            }
        })
        // In review mode, a card with no answer pictures hides the whole picture block.
        if (adapter!!.itemCount < 1 && !isEnable) {
            findViewById<LinearLayout>(R.id.llPic).visibility = GONE
        }
    }

    /**
     * Builds the answer string and reports it to the host as ANSWERCHANGE before returning it.
     * Callers assign the result to `question.answer`.
     */
    private fun getAnswerStr(): String {
        val sendStr = getAnswerBean()
        onOptionClick?.onOptionClick(ClickType.ANSWERCHANGE, sendStr, ArrayList())
        return sendStr
    }

    /**
     * Uses the same sorting as the TextWatcher, but with the default `trim()`. Returns "" when the
     * text and all four lists are empty.
     */
    private fun getAnswerBean(): String {
        val bean = AnswerBean()
        bean.content = findViewById<NoPasteEditTextView>(R.id.edtInput).text.toString().trim()
        for (s in pic) {
            val util = FileUtil()
            if (util.isImage(s) && !s.contains("pic_add"))
                bean.imgs.add(s)
            if (FileUtil().isVideo(s))
                bean.videos.add(s)
            else if (util.isAudio(s))
                bean.audio.add(s)
            else if (util.isDocument(s))
                bean.txts.add(s)
        }
        return if (bean.content.isNullOrEmpty() && bean.imgs.isNullOrEmpty() && bean.videos.isNullOrEmpty() && bean.audio.isNullOrEmpty() && bean.txts.isNullOrEmpty()) "" else GsonUtil.toJson(bean)
    }

    /**
     * Replaces `pic` with the given list. `showNum` runs before the placeholder is added, so the
     * count reflects the list as given. A placeholder is added only for a non-null list of fewer
     * than `MAX` paths that does not already start with one. For example, 6 paths get no
     * placeholder and show 6/6. Null leaves `pic` empty with no add tile.
     */
    fun setPicList(arrayList: ArrayList<String>?) {
        pic.clear()
        arrayList?.let { pic.addAll(it) }
        showNum()
        if (arrayList != null) if (!(pic.isNotEmpty() && pic[0].contains("pic_add"))) if (arrayList.size < MAX) pic.add(0, "drawable/pic_add.png")
        adapter?.notifyDataSetChanged()
        question?.answer = getAnswerStr()
    }

    /**
     * Assigns the next free sequence number. A nameless recording becomes R.string.录音 followed by
     * that number. It is then appended, shown, and copied into the question.
     */
    fun addAudioPath(aud: QuesAudios) {
        aud.sequence = getIndex()
        if (aud.name.isNullOrEmpty()) aud.name = context.getString(R.string.录音) + aud.sequence
        audioFile.add(aud)
        setAnswerAudioAdapter()
        addAudioAnswer()
    }

    fun removeAudio(audio: QuesAudios) {
        // Removes the first entry equal to `audio`, as defined by `QuesAudios` equality.
        audioFile.remove(audio)
        setAnswerAudioAdapter()
        addAudioAnswer()
    }

    /**
     * Renames only the first user recording (type 2) whose sequence equals `sq`. Question audios
     * are never renamed here.
     */
    fun modifyAudio(sq: Long, name: String) {
        for (item in audioFile) {
            if (item.sequence == sq && item.type == 2) {
                item.name = name
                break
            }
        }
        setAnswerAudioAdapter()
        addAudioAnswer()
    }

    /**
     * Compares names against user recordings (type 2) only.
     */
    fun checkExist(name: String): Boolean {
        for (item in getAudios(2, audioFile)) {
            if (item.name == name) return true
        }
        return false
    }

    /**
     * Starts one past the last recording's sequence, or at 1 when there are none. It then steps up
     * while the name one beyond `i` is taken. For example, with sequences [1, 2], i = 3 and "录音4"
     * is checked; if "录音4" exists, i becomes 4 and "录音5" is checked.
     */
    private fun getIndex(): Long {
        val temp = getAudios(2, audioFile)
        var i = if (temp.isEmpty()) 1L else temp[temp.size - 1].sequence + 1
        val tempName = context.getString(R.string.录音)
        while (checkExist("$tempName${i + 1}")) {
            i++
        }
        return i
    }

    /**
     * Requires `initQues` to have run, or `question!!` throws.
     */
    private fun addAudioAnswer() {
        showNum()
        question!!.tworkQuestionAudioList.clear()
        question!!.tworkQuestionAudioList.addAll(audioFile)
    }

    /**
     * Appends the path, then keeps the placeholder rule. For example, [pic_add, a, b, c, d] plus e
     * gives six entries with the placeholder kept, shown as 5/6. Adding f makes seven entries and
     * removes the placeholder, giving [a..f], shown as 6/6.
     */
    fun addPicPath(path: String) {
        pic.add(path)
        if (pic.size < MAX) {
            if (pic.isNotEmpty()) {
                if (!pic[0].contains("pic_add")) pic.add(0, "drawable/pic_add.png")
            } else pic.add(0, "drawable/pic_add.png")
        } else if (pic.size == MAX) {
            if (!pic[0].contains("pic_add")) pic.removeAt(0)
        } else if (pic[0].contains("pic_add")) pic.removeAt(0)
        showNum()
        adapter?.notifyDataSetChanged()
        question?.answer = getAnswerStr()
    }

    /**
     * `tvNum` keeps its previous text when `pic` is empty. `tvAudioNum` counts only user
     * recordings against `AUDIO_MAX`.
     */
    private fun showNum() {
        if (pic.isNotEmpty()) {
            val count = if (pic[0].contains("pic_add")) pic.size - 1 else pic.size
            findViewById<TextView>(R.id.tvNum).text = String.format("%d/%d", count, MAX)
        }
        findViewById<TextView>(R.id.tvAudioNum).text = String.format("%d/%d", getAudios(2, audioFile).size, AUDIO_MAX)
    }

    /**
     * Returns a new list of the items whose type string equals `type`. An unknown type gives an
     * empty list.
     */
    private fun getFiles(type: String, total: ArrayList<QuesFile>): ArrayList<QuesFile> {
        val lis = ArrayList<QuesFile>()
        for (item in total) {
            if (type == item.type) lis.add(item)
        }
        return lis
    }

    /**
     * Type 1 items are the question's own audios (read-only tab). Type 2 items are the user's
     * recordings.
     */
    private fun getAudios(type: Int, total: ArrayList<QuesAudios>): ArrayList<QuesAudios> {
        val lis = ArrayList<QuesAudios>()
        for (item in total) {
            if (type == item.type) lis.add(item)
        }
        return lis
    }

    /**
     * Lists question audios read-only in the shared `rvList`. The click plays from the snapshot
     * `fl` taken when this tab was opened.
     */
    private fun setQuesAudioAdapter() {
        val rv = findViewById<RecyclerView>(R.id.rvList)
        rv.layoutManager = LinearLayoutManager(context)
        val fl = getAudios(1, audioFile)
        val adapter = OptionAudioAdapter(fl, context)
        adapter.setBackRes(R.drawable.round5_gray_table_bg)
        adapter.setOnItemClickListener(object : OptionAudioAdapter.OnAudioItemClickListener {
            override fun onItemClicked(pos: Int, type: Int) {
                onOptionClick?.onAudioClick(ClickType.PLAY_AUDIO, fl[pos])
            }
        })
        adapter.setEditable(false)
        findViewById<RecyclerView>(R.id.rvList).adapter = adapter
    }

    /**
     * Rebuilds the recordings list on every change. Click type -1 requests deletion, 0 playback
     * and 1 renaming. Each click re-reads the type 2 list at that moment. The removal itself
     * happens only when the host calls back `removeAudio`.
     */
    private fun setAnswerAudioAdapter() {
        val fl = getAudios(2, audioFile)
        val adapter = OptionAudioAdapter(fl, context)
        adapter.setBackRes(R.drawable.round5_gray_table_bg)
        adapter.setOnItemClickListener(object : OptionAudioAdapter.OnAudioItemClickListener {
            override fun onItemClicked(pos: Int, type: Int) {
                when (type) {
                    -1 -> onOptionClick?.onAudioClick(ClickType.DEL_AUDIO, getAudios(2, audioFile)[pos])
                    0 -> onOptionClick?.onAudioClick(ClickType.PLAY_AUDIO, getAudios(2, audioFile)[pos])
                    1 -> onOptionClick?.onAudioClick(ClickType.MODIFY_AUDIO, getAudios(2, audioFile)[pos])
                    else -> {}
                }
            }
        })
        adapter.setEditable(isEnable)
        findViewById<RecyclerView>(R.id.rvAudio).adapter = adapter
        // With recordings, the empty hint is hidden. With none, answering mode shows the hint and
        // review mode hides the whole audio block.
        if (adapter.itemCount >= 1) {
            findViewById<TextView>(R.id.tvAudio).visibility = GONE
        } else if (isEnable) {
            findViewById<TextView>(R.id.tvAudio).visibility = VISIBLE
        } else {
            findViewById<RelativeLayout>(R.id.llAudio).visibility = GONE
        }
    }

    /**
     * Serves both the question's docs and zips in `rvList` and the answer files in `rvFile`. A
     * click passes the file URL together with every URL in the same list.
     */
    private fun setQuesFileAdapter(fls: ArrayList<QuesFile>, rv: RecyclerView) {
        rv.layoutManager = LinearLayoutManager(context)
        val adapter = QuesFilesAdapter(fls)
        adapter.setOnItemClickListener(object : QuesFilesAdapter.OnFileItemClickListener {
            override fun onItemClicked(pos: Int, data: QuesFile) {
                onOptionClick?.onOptionClick(ClickType.SEE_FILE, data.fileUrl, getServerFileUrls(fls))
            }
        })
        rv.adapter = adapter
    }

    /**
     * Question pictures use a four-column grid, unlike the three-column answer grid.
     */
    private fun setQuesImgAdapter(pictures: ArrayList<QuesFile>) {
        findViewById<RecyclerView>(R.id.rvList).layoutManager = GridLayoutManager(context, 4)
        val adapter = QuesImgAdapter(pictures, context)
        findViewById<RecyclerView>(R.id.rvList).adapter = adapter
        adapter.setOnItemClickListener(object : QuesImgAdapter.OnImgItemClickListener {
            override fun onItemClicked(pos: Int, data: QuesFile) {
                onOptionClick?.onOptionClick(ClickType.SEE_IMG, data.fileUrl, getServerFileUrls(pictures))
            }
        })
    }

    private fun getServerFileUrls(files: ArrayList<QuesFile>): ArrayList<String> {
        val list = ArrayList<String>()
        for (item in files) {
            list.add(item.fileUrl)
        }
        return list
    }

    /**
     * Acts only on a real change and refreshes only the score and answer heading. Other
     * review-mode layout is applied only by `initQues`.
     */
    fun setEnable(isEnable: Boolean) {
        if (isEnable != this.isEnable) {
            this.isEnable = isEnable
            refreshScore()
        }
    }

    /**
     * The score label shows only for a positive `questionScore`. `tvQuesScore` is always hidden.
     */
    private fun refreshScore() {
        question?.let {
            findViewById<TextView>(R.id.tvScore).text = context.getString(R.string.分值, TextStyleUtils.formatFloatMinDecimals(it.questionScore))
            findViewById<TextView>(R.id.tvScore).visibility = if (it.questionScore > 0) VISIBLE else GONE
            findViewById<TextView>(R.id.tvQuesScore).visibility = GONE
            setStuAnswerTitle()
        }
    }

    private fun setStuAnswerTitle() {
        val user = MyApplication.getInstance()?.userInfo

        val isMine = user != null && (user.type == AppConfig.typeTwo || user.isDouble == AppConfig.typeTwo)
        val titlePrefix = context.getString(if (isMine) R.string.我的作答 else R.string.学生的作答)
        // Only in review mode with a non-null `score` does the heading get the awarded value, in
        // full-width parentheses after the prefix.
        findViewById<TextView>(R.id.tvForText).text = if (!isEnable) {
            question?.score?.let {
                titlePrefix + "（${context.getString(R.string.评分值, TextStyleUtils.formatFloatMinDecimals(it))}）"
            } ?: titlePrefix
        } else titlePrefix
    }

    fun isAll() = allFlag

    /**
     * Updates both the local flag and the question, so it requires `initQues` to have run first.
     */
    fun setAll(all: Boolean) {
        allFlag = all
        question!!.setAll(all)
    }

    fun isRecord() = isRecord

    fun setIsRecord(isRecord: Boolean) {
        this.isRecord = isRecord
    }

    /**
     * True only at exactly `AUDIO_MAX` user recordings.
     */
    fun isMax(): Boolean {
        return getAudios(2, audioFile).size == AUDIO_MAX
    }

    enum class ClickType {
        SEE_IMG, SEE_FILE, ADD_IMG, ADD_AUDIO, PLAY_AUDIO, DEL_AUDIO, MODIFY_AUDIO, ANSWERCHANGE
    }

    interface OnOptionClickListener {
        /**
         * `target` is the clicked path or URL, or the answer JSON for ANSWERCHANGE. `all` is the
         * full URL list for the viewers, and an empty list otherwise.
         */
        fun onOptionClick(type: ClickType, target: String, all: ArrayList<String>)
        /**
         * Receives the affected `QuesAudios`. For ADD_AUDIO this is a fresh, empty instance.
         */
        fun onAudioClick(type: ClickType, audios: QuesAudios)
    }

    fun setOnOptionClick(onOptionClick: OnOptionClickListener) {
        this.onOptionClick = onOptionClick
    }

    fun setOnAiAnalysisClick(listener: (String) -> Unit) {
        this.onAiAnalysisClick = listener
    }
}
