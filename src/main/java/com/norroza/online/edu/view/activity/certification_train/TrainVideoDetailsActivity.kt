/*
 * Shows one certification-training course, plays its lesson videos in an Aliyun player, and lets
 * the learner take notes, ask questions, rate and collect the course. Loading is a chain of async
 * requests: getCourseAuth, then getCourse, then getCourseDetails, which fills the page through
 * initView and builds the detail pages in initFragment. Choosing a lesson runs getVideo, then
 * getSTS, then player prepare; the player then reports back through playerClick, which handles
 * resume prompts, timed questions, the comment panel and screen rotation. The shared mutable state
 * is course, subjectDetail, point, videoDetail and vidSts, each filled by a callback before later
 * steps read it, often with non-null assertions.
 */
package com.norroza.online.edu.view.activity.certification_train

import android.annotation.SuppressLint
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.text.InputFilter
import android.view.Gravity
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.RadioGroup
import android.widget.RatingBar
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.aliyun.player.source.VidSts
import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.CertificationApi
import com.norroza.online.edu.api.bean.VideoRecord
import com.norroza.online.edu.api.bean.response.BaseCourse
import com.norroza.online.edu.api.bean.response.Course
import com.norroza.online.edu.api.bean.response.SingleQues
import com.norroza.online.edu.api.bean.response.StsToken
import com.norroza.online.edu.api.bean.response.SubjectDetail
import com.norroza.online.edu.api.bean.response.VideoDetail
import com.norroza.online.edu.api.bean.response.online_course.TeacherCer
import com.norroza.online.edu.common.adapter.FragmentViewPagerAdapter
import com.norroza.online.edu.common.adapter.RootDirAdapter
import com.norroza.online.edu.db.MyDataBase
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.utils.PopListUtils
import com.norroza.online.edu.utils.PopWindowUtil
import com.norroza.online.edu.view.NoGrayUIActivity
import com.norroza.online.edu.view.fragment.LessonDirFragment
import com.norroza.online.edu.view.fragment.WebFragment
import com.norroza.online.edu.view.fragment.certification_train.TrainCommentsFragment
import com.norroza.online.edu.widget.CustomTitleBar
import com.norroza.online.edu.widget.MessageDialog
import com.norroza.online.edu.widget.mAliPlayer

import de.hdodenhof.circleimageview.CircleImageView

import org.json.JSONObject

import unnamed.AppConfig
import unnamed.DateUtils
import unnamed.DensityUtil
import unnamed.ImageLoader2
import unnamed.KeyboardUtil
import unnamed.PrefsCache
import unnamed.StatusBarUtil
import unnamed.ToastUtils
import unnamed.show
import unnamed.txtRes

/**
 * 资质认证 - 培训 - 课程详情页面
 */
class TrainVideoDetailsActivity : NoGrayUIActivity() {

    /**
     * Used both as the request tag for every OkHttpUtil call and as the fragment tag for dialogs.
     */
    private val TAG = this.javaClass.name

    /**
     * Stays -1 when the intent has no extras or no "courseId"; it is sent as-is in every course
     * request.
     */
    private var courseId = -1

    /**
     * Set by getCourse; initView, initFragment and getTeacherCer only run once it is non-null.
     */
    private var course: BaseCourse? = null
    /**
     * Set by getCourseDetails; its section list feeds both the directory page and the in-player
     * directory popup.
     */
    private var subjectDetail: SubjectDetail? = null
    /**
     * The lesson last picked from either directory; note, question, comment and completion
     * requests read its videoId and subjectId.
     */
    private var point: Course.SubjectDTOListBean.SubjectPointListBean? = null
    private var videoDetail: VideoDetail? = null
    /**
     * Portrait player size as [width, height], filled in initFragment and applied by initVertical.
     */
    private val normal: Array<Int> = arrayOf(0, 0)
    /**
     * Screen size as [width, height] from initFragment; initFull applies it swapped, so height =
     * full[0] and width = full[1].
     */
    private val full: Array<Int> = arrayOf(0, 0)

    /**
     * Local play history, read by vid in onPrepare to offer resuming.
     */
    private val myDataBase: MyDataBase = MyDataBase(this)
    /**
     * Holds the player's playState from just before a note or question popup pauses it; when true,
     * dismissing the popup restarts playback and clears it.
     */
    private var isPlayingPause = false
    /**
     * Written by onConfigurationChanged: false after a switch to landscape, true otherwise.
     */
    private var isVertical = true
    private val faces = ArrayList<TeacherCer>()
    private val fragments = ArrayList<Fragment>()
    /**
     * Limits the timed question to one popup per loaded video: showQuesWindow sets it and getSTS
     * clears it for each new video.
     */
    private var isShowPopQues = false
    /**
     * Holds vid, region and STS credentials across getVideo, getSTS and onPrepare; the same object
     * is reused and overwritten for every lesson.
     */
    private var vidSts = VidSts()

    /**
     * Callbacks from the player widget; the same instance is registered in initPlayer and again in
     * initVertical.
     */
    private val playerClick = object : com.norroza.online.edu.widget.mAliPlayer.PlayerCallback {
        override fun onSpeed() {
        }

        override fun onQuality() {
        }

        // Runs after prepare(vidSts) in getSTS, so this is where the loading started by getVideo
        // ends.
        override fun onPrepare() {
            dismissLoading()
            try {
                var videoDTO: VideoRecord?
                try {
                    // A lookup failure is treated like having no record, so playback falls through
                    // to the auto-play check.
                    videoDTO = myDataBase.quaryOne(vidSts.vid)
                } catch (e: Exception) {
                    videoDTO = null
                    e.printStackTrace()
                }
                // A stored position above 1000 asks whether to resume, and that value is passed
                // straight to seek; otherwise playback starts on its own only when the "auto"
                // preference is 1.
                if (videoDTO != null && videoDTO.playTime > 1000) {
                    showConfirmDlg(videoDTO)
                } else if (PrefsCache.getInstance().getInt("auto") == 1) {
                    findViewById<mAliPlayer>(R.id.cvPlayer)?.start()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // The comment panel is shown first; commitVideo then reports completion, and a failure
        // there opens showConfirm to retry.
        override fun onComplete() {
            showCommentWindow()
            commitVideo()
        }

        // Type 0 shows the no-permission notice and type 3 the role popup; any other value does
        // nothing.
        override fun onPlayClick(type: Int) {
            when (type) {
                0 -> showAuthNotice()
                3 -> {
                    showRole3Pop()
                }
            }
        }

        // Fires at the time set through setDlgTime in getSTS; current is read but not used below.
        override fun onDlgTime() {
            val current = findViewById<mAliPlayer>(R.id.cvPlayer).currentTime
            if (videoDetail?.questionDTO != null) {
                // The popup needs both a question and a checkpoint, and isShowPopQues keeps it
                // from showing again for the same video.
                if (videoDetail?.checkPoint != null && isShowPopQues == false) {
                    val questionDTO = videoDetail?.questionDTO
                    showQuesWindow(questionDTO!!)
                }
            }
        }

        override fun onErr(err: String) {
            dismissLoading()
            ToastUtils.showFormattedToast(err)
        }

        override fun onBack() {
            // A player narrower than the second getScreenSize value counts as the portrait layout,
            // so back releases the player and leaves the page; otherwise back only returns to
            // portrait.
            if (findViewById<mAliPlayer>(R.id.cvPlayer)!!.width < DensityUtil.getScreenSize(this@TrainVideoDetailsActivity)[1]) {
                findViewById<mAliPlayer>(R.id.cvPlayer).release()
                onBackPressed()
            } else {
                // Forcing portrait rotates the screen now, and SENSOR_PORTRAIT right after keeps
                // it upright while the sensor picks which side is up.
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
            }
        }

        override fun onNote() {
            // Captured before showNoteWindow pauses, so the dismiss listener knows whether to
            // resume.
            isPlayingPause = findViewById<mAliPlayer>(R.id.cvPlayer)?.playState!!
            showNoteWindow()
        }

        override fun onQues() {
            isPlayingPause = findViewById<mAliPlayer>(R.id.cvPlayer)?.playState!!
            showInputWindow()
        }

        override fun onDir() {
            showDirWindow()
        }

        // While the comment panel is visible, full screen is refused so the panel stays usable.
        override fun onFull() {
            if (findViewById<View>(R.id.llComment).visibility != View.GONE) {
                return
            }
            showFullScreen()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_train_video_dtails)
        init()
    }

    /**
     * Wires every view listener and the player callback; the network chain only starts when the
     * intent carries extras.
     */
    private fun init() {
        // With no extras, courseId stays -1 and no course data is requested.
        intent?.extras?.let {
            courseId = it.getInt("courseId", -1)
            getCourseAuth() // 获取课程权限
        }
        // 笔记
        findViewById<TextView>(R.id.txtNote).setOnClickListener {
            findViewById<EditText>(R.id.edtNote).visibility = View.VISIBLE
            findViewById<EditText>(R.id.edtNote).requestFocus()
            KeyboardUtil.showKeyboard(this, findViewById<EditText>(R.id.edtNote))
            findViewById<mAliPlayer>(R.id.cvPlayer).pause()
        }
        // 详情
        findViewById<RadioGroup>(R.id.rgDetails).setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.rdTeacher -> {
                    findViewById<ViewPager>(R.id.vpDetail).currentItem = 0
                }
                R.id.rdLesson -> {
                    findViewById<ViewPager>(R.id.vpDetail).currentItem = 1
                }
                R.id.rdComment -> {
                    findViewById<ViewPager>(R.id.vpDetail).currentItem = 2
                }
                else -> {
                    findViewById<ViewPager>(R.id.vpDetail).currentItem = 3
                }
            }
        }
        // 发送笔记
        findViewById<EditText>(R.id.edtNote).setOnEditorActionListener { _, actionId, _ ->
            val sendMsg = findViewById<EditText>(R.id.edtNote).text.toString()
            // Trimmed text decides whether to send, but only for the send IME action; any other
            // action returns false so the editor keeps its default handling.
            val trim = sendMsg.trim()
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                KeyboardUtil.hideKeyboard(this, findViewById<EditText>(R.id.edtNote))
                // Blank notes are not sent and the player stays paused, because start() is only
                // called inside this branch.
                if (trim.isNotEmpty()) {
                    findViewById<mAliPlayer>(R.id.cvPlayer).start()
                    // A null popup is passed because this inline editor has no window to close on
                    // success.
                    commitNote(trim, null)
                    return@setOnEditorActionListener true
                }
            }
            return@setOnEditorActionListener false
        }
        // 收藏
        findViewById<ImageView>(R.id.ivCollect).setOnClickListener {
            // isSelected mirrors the server's collect state, set from course.like in initView and
            // updated only when a request succeeds.
            if (findViewById<ImageView>(R.id.ivCollect).isSelected) {
                delCollect()
            } else {
                collect()
            }
        }
        // Keeps the radio group in step with swipes; together with the group's listener, a tab and
        // its page select each other.
        findViewById<ViewPager>(R.id.vpDetail).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // Page 0 checks rdTeacher, 1 rdLesson, 2 rdComment, and any other index rdCourse.
            override fun onPageSelected(position: Int) {
                when (position) {
                    0 -> findViewById<RadioGroup>(R.id.rgDetails).check(R.id.rdTeacher)
                    1 -> findViewById<RadioGroup>(R.id.rgDetails).check(R.id.rdLesson)
                    2 -> findViewById<RadioGroup>(R.id.rgDetails).check(R.id.rdComment)
                    else -> findViewById<RadioGroup>(R.id.rgDetails).check(R.id.rdCourse)
                }
            }
        })
        // faces is filled only by getTeacherCer, so before course data arrives this always shows
        // the not-updated toast.
        findViewById<TextView>(R.id.tvCer).setOnClickListener {
            if (faces.isEmpty()) {
                showToast(getString(R.string.教师资质未更新))
            } else {
                showCer()
            }
        }
        initPlayer()
    }

    /**
     * 获取资质
     */
    private fun getTeacherCer() {
        // Builds a list of names joined by "、"; for teachers A and B it becomes "A、B".
        var teacherStr = ""
        // Entries are appended to faces, so each call adds another copy of the parsed list.
        course?.grantTeacher?.let { it ->
            faces.addAll(GsonUtil.parseList(course!!.grantTeacher, TeacherCer::class.java))
            // Each entry's name becomes two lines, teacher name and certificate number, which is
            // what the popup list displays.
            faces.forEach { teacherCer ->
                teacherCer.name = getString(R.string.授课教师) + "：" + teacherCer.grantTeacherName.toString() + "\n" +
                        getString(R.string.资格证编号) + "：" + teacherCer.grantTeacherNumber.toString()
            }
            faces.forEach { bean ->
                teacherStr += if (teacherStr.isEmpty()) {
                    bean.grantTeacherName
                } else {
                    "、" + bean.grantTeacherName
                }
            }
            // Runs after initView has already set tvTeacher with a prefix, so this unprefixed list
            // is the text that remains.
            findViewById<TextView>(R.id.tvTeacher).text = teacherStr
        }
    }

    /**
     * The popup's selection callback only closes it; choosing an entry has no other effect.
     */
    private fun showCer() {
        val singChoice = PopListUtils.showSinglePop(this, getString(R.string.教师资质), faces, object : PopListUtils.SingleChoiceListener {
            override fun onResult(pos: Int, window: PopupWindow) {
                window.dismiss()
            }
        })
        // Centered over the whole window through the decor view, whatever page is showing.
        singChoice.showAtLocation(window.decorView, Gravity.CENTER, 0, 0)
    }

    @SuppressLint("SetTextI18n")
    private fun initView() {
        // Called only from getCourseDetails, so course has already been checked non-null by
        // getCourse.
        course?.let { course ->
            findViewById<TextView>(R.id.tvScore)?.text = course.courseScore.toString() // 评分
            findViewById<RatingBar>(R.id.rtbScore).rating = course.courseScore
            findViewById<TextView>(R.id.tvTeacher)?.text = course.teacherName // 老师名字
            // Same name joining as getTeacherCer, but parsed into a local list, so faces is left
            // unchanged here.
            var teacherStr = ""
            course.grantTeacher?.let { it ->
                val result = GsonUtil.parseList(course.grantTeacher, TeacherCer::class.java)
                result.forEach { bean ->
                    teacherStr += if (teacherStr.isEmpty()) {
                        bean.grantTeacherName
                    } else {
                        "、" + bean.grantTeacherName
                    }
                }
                findViewById<TextView>(R.id.tvTeacher).text = getString(R.string.讲师) + "：" + teacherStr
            }
            // 课程介绍
            findViewById<TextView>(R.id.tvLessonName)?.text = course.courseName // 标题
            findViewById<TextView>(R.id.tvWatcher)?.text = getString(R.string.总学习人数, course.totalCount)
            // 教师简介
            findViewById<TextView>(R.id.tvTeacherDesc).text = course.teacherRemark
            // 收藏状态
            findViewById<ImageView>(R.id.ivCollect).isSelected = (course.like == 1)
            // 上传时间
            findViewById<TextView>(R.id.tvUploadTime)?.show(course.createTime != null)
            // The date text is set even when hidden; with a null createTime it would read "null"
            // but stays invisible.
            findViewById<TextView>(R.id.tvUploadTime)?.text = getString(R.string.uploadTime) + "：" + course.createTime
            ImageLoader2.loadImageWithCache(this, findViewById<CircleImageView>(R.id.ivTeacher), course.teacherHeadImage)

            // Order matters: teacher certificates must exist in faces before tvCer is tapped, and
            // initFragment needs course for its non-null assertions.
            getTeacherCer()
            initFragment()
        }
    }

    /**
     * Only registers callbacks; the player stays idle until getSTS calls prepare.
     */
    private fun initPlayer() {
        findViewById<mAliPlayer>(R.id.cvPlayer).setPlayerClick(playerClick)
    }

    private fun initFragment() {
        // Screen size is read when course data arrives, in whatever orientation the page is in at
        // that moment.
        full[0] = DensityUtil.getScreenSize(this)[0] // 横屏宽高
        full[1] = DensityUtil.getScreenSize(this)[1]
        normal[0] = DensityUtil.getScreenSize(this)[0] // 正常竖屏宽高
        // The portrait player is the full screen width and a fixed 210dp tall.
        normal[1] = DensityUtil.dp2px(this, 210f)
        // 简介
        val incubationDesc = WebFragment()
        incubationDesc.setHtmlData(course?.description.toString())
        fragments.add(incubationDesc)
        // 目录
        val dir = LessonDirFragment()
        // course is asserted non-null; this is safe only because initFragment runs from initView
        // inside course?.let.
        dir.initData(subjectDetail?.courseSectionDTOList, course!!.totalSubject, course!!.duration,0)
        // Clicks on a directory lesson start the getVideo to getSTS chain for that lesson.
        dir.setClickListener(object : RootDirAdapter.OnSubjectPointClickListener {
            override fun onItemClicked(dirLevel: Int, groupIndex: Int, pointIndex: Int, bean: Course.SubjectDTOListBean.SubjectPointListBean) {

                // While the comment panel is open, lesson clicks are ignored so a new video cannot
                // replace the one being rated.
                if (findViewById<View>(R.id.llComment).visibility != View.GONE) {
                    return
                }

                point = bean
                point?.let {
                    it.pointVideos?.let {
                        // The first video's isIsLearning decides both seeking and speed control; a
                        // lesson without pointVideos keeps the previous settings.
                        findViewById<mAliPlayer>(R.id.cvPlayer).setSeekBarEnable(it.first().isIsLearning)
                        findViewById<mAliPlayer>(R.id.cvPlayer).setSpeedVisible(if (it.first().isIsLearning) View.VISIBLE else View.GONE)
                    }
                }
                // point is set just above, so the assertion holds; the subject id goes with the
                // video id so the server can resolve the lesson.
                val videoId = point!!.videoId
                getVideo(videoId, point!!.subjectId) // 获取 video
            }
        })
        fragments.add(dir)
        // 评论
        val trainComments = TrainCommentsFragment()
        val bundle = Bundle()
        bundle.putInt("courseId", courseId)
        trainComments.arguments = bundle
        fragments.add(trainComments)
        // 老师介绍
        val teacherIntro = WebFragment()
        val teachIntro = course!!.teacherDesc
        teacherIntro.setHtmlData(teachIntro)
        // Inserting at index 0 shifts the others, so the final pages are teacher intro 0,
        // description 1, directory 2, comments 3.
        fragments.add(0, teacherIntro)
        // 添加进 viewpager
        if (!isDestroyed) {
            val adapter = FragmentViewPagerAdapter(supportFragmentManager, fragments)
            findViewById<ViewPager>(R.id.vpDetail).adapter = adapter
        }
    }

    /**
     * 点击全屏按钮
     */
    private fun showFullScreen() {
        // Forces landscape, then lets the sensor choose either landscape side; the player's back
        // button returns to portrait.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE

        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
    }

    /**
     * 全屏
     */
    private fun initFull() {
        // The layout params are changed and set back, which makes the player re-lay itself out at
        // the new size.
        val lp = findViewById<mAliPlayer>(R.id.cvPlayer).layoutParams
        // full was stored as [width, height] when initFragment ran; swapping gives a landscape
        // size when it was captured in portrait.
        lp.height = full[0]
        lp.width = full[1]
        findViewById<mAliPlayer>(R.id.cvPlayer).layoutParams = lp
        findViewById<mAliPlayer>(R.id.cvPlayer).setHorizontal()
        // Role-based defaults come first; if the current lesson has videos, the isIsLearning flag
        // below overrides them.
        findViewById<mAliPlayer>(R.id.cvPlayer).setSeekBarEnable(!isStudent())
        findViewById<mAliPlayer>(R.id.cvPlayer).setSpeedVisible(if (isStudent()) View.GONE else View.VISIBLE)
        point?.let {
            it.pointVideos?.let {
                findViewById<mAliPlayer>(R.id.cvPlayer).setSeekBarEnable(it.first().isIsLearning)
                findViewById<mAliPlayer>(R.id.cvPlayer).setSpeedVisible(if (it.first().isIsLearning) View.VISIBLE else View.GONE)
            }
        }
        // Hides the system bars last, after the player has switched to its horizontal controls.
        StatusBarUtil.setFullScreen(this@TrainVideoDetailsActivity)
    }

    /**
     * 非全屏
     */
    private fun initVertical() {
        var lp = findViewById<mAliPlayer>(R.id.cvPlayer).layoutParams
        lp.height = normal[1]
        lp.width = normal[0]
        findViewById<mAliPlayer>(R.id.cvPlayer).layoutParams = lp
        findViewById<mAliPlayer>(R.id.cvPlayer).setVertical()
        // The callback is registered again each time the page returns to portrait.
        findViewById<mAliPlayer>(R.id.cvPlayer).setPlayerClick(playerClick)
        findViewById<mAliPlayer>(R.id.cvPlayer).setSeekBarEnable(!isStudent())
        findViewById<mAliPlayer>(R.id.cvPlayer).setSpeedVisible(if (isStudent()) View.GONE else View.VISIBLE)
        // Same override as in initFull, so the lesson's flag wins over the role default in both
        // orientations.
        point?.let {
            it.pointVideos?.let {
                findViewById<mAliPlayer>(R.id.cvPlayer).setSeekBarEnable(it.first().isIsLearning)
                findViewById<mAliPlayer>(R.id.cvPlayer).setSpeedVisible(if (it.first().isIsLearning) View.VISIBLE else View.GONE)
            }
        }
        // Undoes setFullScreen, then restores this page's status bar style.
        StatusBarUtil.clearFullScreen(this@TrainVideoDetailsActivity)
        setStatusBar(false)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Any orientation other than landscape is treated as portrait and restores the 210dp
        // player.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isVertical = false
            initFull()
        } else {
            isVertical = true
            initVertical()
        }
    }

    /**
     * Called from onDlgTime when playback reaches the question checkpoint.
     */
    private fun showQuesWindow(question: SingleQues) {
        // Users whose type equals AppConfig.typeOne and whose isDouble is not AppConfig.typeTwo
        // never see the question, and isShowPopQues stays false for them.
        if (getUser_2()?.type == AppConfig.typeOne && getUser_2()?.isDouble != AppConfig.typeTwo) return
        // Set before the popup opens, so repeated onDlgTime calls for the same video skip it.
        isShowPopQues = true
        val quesPop = PopWindowUtil.getQuesPop(this, object : PopWindowUtil.InputResultListener {
            override fun onResult(pos: Int, content: String, window: PopupWindow) {
                window.dismiss()
            }
        }, question)
        quesPop.showAtLocation(this@TrainVideoDetailsActivity.window.decorView, Gravity.CENTER, 0, 0)
        // Playback is paused while the question is on screen; the popup's result only closes it
        // and does not resume.
        findViewById<mAliPlayer>(R.id.cvPlayer).pause()
    }

    /**
     * Reached through onNote, which has already stored isPlayingPause.
     */
    private fun showNoteWindow() {
        findViewById<mAliPlayer>(R.id.cvPlayer).pause()
        val lessonNoteInput = PopWindowUtil.getLessonNoteInput(this, object : PopWindowUtil.InputResultListener {
            override fun onResult(pos: Int, content: String, window: PopupWindow) {
                commitNote(content, window)
            }
        })
        // Any dismissal, whether from saving or tapping away, resets the inline note views and
        // resumes play if it was running before.
        lessonNoteInput.setOnDismissListener {
            findViewById<EditText>(R.id.edtNote).setText("")
            findViewById<TextView>(R.id.txtNote).visibility = View.VISIBLE
            // Resumes only when the state saved in onNote was true, then clears it so a later
            // dismissal cannot restart playback.
            if (isPlayingPause) {
                findViewById<mAliPlayer>(R.id.cvPlayer).start()
                isPlayingPause = false
            }
        }
        lessonNoteInput.showAtLocation(this@TrainVideoDetailsActivity.window.decorView, Gravity.BOTTOM, 0, DensityUtil.getNavBarHeight(this@TrainVideoDetailsActivity.window.decorView))
    }

    private fun showInputWindow() {
        findViewById<mAliPlayer>(R.id.cvPlayer).pause()
        val lessonNoteInput = PopWindowUtil.getLessonNoteInput(this, object : PopWindowUtil.InputResultListener {
            override fun onResult(pos: Int, content: String, window: PopupWindow) {
                commitQues(content, window)
            }
        })
        // Same flow as the note popup, but this one clears and hides the inline note editor
        // instead of showing the note label.
        lessonNoteInput.setOnDismissListener {
            // Fires through the popup's dismiss listener, which commitQues triggers on success via
            // popupWindow.dismiss().
            findViewById<EditText>(R.id.edtNote).text.clear()
            findViewById<EditText>(R.id.edtNote).visibility = View.GONE
            if (isPlayingPause) {
                findViewById<mAliPlayer>(R.id.cvPlayer).start()
                isPlayingPause = false
            }
        }
        lessonNoteInput.showAtLocation(this@TrainVideoDetailsActivity.window.decorView, Gravity.BOTTOM, 0, DensityUtil.getNavBarHeight(this@TrainVideoDetailsActivity.window.decorView))
    }

    /**
     * 提示是否重新播放
     */
    private fun showConfirmDlg(videoDTO: VideoRecord) {
        // Shown only when onPrepare finds a stored position above 1000.
        val dlg = MessageDialog.createWithButtons(getString(R.string.提示信息),
                getString(R.string.播放记录提示), getString(R.string.重新播放), getString(R.string.继续上次), true)
        dlg.setOnMessageDialogListener(object : MessageDialog.ButtonClickListener {
            override fun onClick(view: View, i: Int) {
                dlg.dismiss()
                // Button 1 seeks to the stored position; the other button only closes the dialog,
                // so playback starts from the beginning.
                when (i) {
                    1 -> {
                        ToastUtils.showFormattedToast(getString(R.string.已继续上次播放))
                        // The value stored in the record is passed to seek as-is.
                        findViewById<mAliPlayer>(R.id.cvPlayer)?.seek(videoDTO.playTime)
                    }
                }
            }
        })
        dlg.show(supportFragmentManager, TAG)
    }

    /**
     * 评论框
     */
    private fun showCommentWindow() {
        // Limits the comment to 100 characters; the filter is replaced each time the panel opens.
        findViewById<View>(R.id.llComment).findViewById<EditText>(R.id.edtInput).filters = arrayOf<InputFilter>(InputFilter.LengthFilter(100))
        findViewById<View>(R.id.llComment).findViewById<ImageView>(R.id.ivClose).visibility = View.VISIBLE
        findViewById<View>(R.id.llComment).findViewById<ImageView>(R.id.ivClose).setOnClickListener {
            findViewById<View>(R.id.llComment).visibility = View.GONE
        }
        // While this panel is visible, onFull and directory lesson clicks do nothing.
        findViewById<View>(R.id.llComment)?.visibility = View.VISIBLE
        val edt = findViewById<View>(R.id.llComment).findViewById<EditText>(R.id.edtInput)
        val ckGood = findViewById<View>(R.id.llComment).findViewById<CheckBox>(R.id.ckComments1)
        val score = findViewById<View>(R.id.llComment).findViewById<RatingBar>(R.id.rvScore)
        val commit = findViewById<View>(R.id.llComment).findViewById<Button>(R.id.btnCommit)
        val anonymous = findViewById<View>(R.id.llComment).findViewById<CheckBox>(R.id.rdComment)
        val tvScore = findViewById<View>(R.id.llComment).findViewById<TextView>(R.id.tv_rating_num)
        val tvStar = findViewById<View>(R.id.llComment).findViewById<TextView>(R.id.tv_good)
        val tvSubject = findViewById<View>(R.id.llComment).findViewById<TextView>(R.id.tvSubjectName)
        // point must be non-null here; the panel only opens from onComplete, which follows playing
        // a lesson that set point.
        tvSubject.text = point!!.name

        // tvScore shows the whole-number part of the rating, and that text is what gets submitted;
        // for example 3.5 shows "3" and uses the very-good branch.
        score.onRatingBarChangeListener = RatingBar.OnRatingBarChangeListener { ratingBar, rating, fromUser ->
            tvScore.text = rating.toInt().toString()
            // The chained thresholds pick labels by range: up to 1, up to 2, up to 3, up to 4,
            // then above 4.
            if (rating <= 1) {
                tvStar.txtRes(R.string.差评)
                ckGood.txtRes(R.string.课程急需提高)
            } else if (rating <= 2) {
                tvStar.txtRes(R.string.差评)
                ckGood.txtRes(R.string.课程有待提高)
            } else if (rating <= 3) {
                tvStar.txtRes(R.string.中评)
                ckGood.txtRes(R.string.课程一般)
            } else if (rating <= 4) {
                tvStar.txtRes(R.string.好评)
                ckGood.txtRes(R.string.课程很好)
            } else {
                tvStar.txtRes(R.string.好评)
                ckGood.txtRes(R.string.课程非常好)
            }
        }
        // One buffer is shared by the button and the IME path and is reset before each use, so the
        // label never carries text from an earlier attempt.
        val typeName = StringBuffer()
        commit.setOnClickListener {
            // An empty trimmed comment is refused with a toast and nothing is sent.
            val content = edt.text.toString().trim()
            if (content.isEmpty()) {
                ToastUtils.showResToast(R.string.请输入您的评价)
                return@setOnClickListener
            }
            // The label is either empty or a space followed by the checkbox text, such as " " +
            // the current rating text.
            typeName.setLength(0)
            if (ckGood.isChecked) {
                typeName.append(" " + ckGood.text)
            }
            val obj = JSONObject()
            obj.put("comment", edt.text.toString().trim()) // 描述
            // subjectScore comes from tvScore, so if the rating was never changed, whatever
            // tvScore first showed is sent.
            obj.put("subjectScore", tvScore.text) // 评分
            obj.put("label", typeName.toString()) // 评价信息
            if (anonymous.isChecked) {
                obj.put("anonymous", "1")
            } else {
                obj.put("anonymous", "0")
            }
            addNum(obj.toString())
        }
        // Builds the same JSON as the button, so both ways of submitting send identical requests.
        edt.setOnEditorActionListener { v, actionId, event ->
            val content = edt.text.toString().trim()
            // Returning true only after a send keeps the keyboard's own handling for every other
            // action and for empty input.
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                if (content.isNotEmpty()) {
                    typeName.setLength(0)
                    if (ckGood.isChecked) {
                        typeName.append(" " + ckGood.text)
                    }
                    val obj = JSONObject()
                    obj.put("comment", edt.text.toString().trim()) // 描述
                    obj.put("subjectScore", tvScore.text) // 评分
                    obj.put("label", typeName.toString()) // 评价信息
                    if (anonymous.isChecked) {
                        obj.put("anonymous", "1")
                    } else {
                        obj.put("anonymous", "0")
                    }
                    addNum(obj.toString())
                    return@setOnEditorActionListener true
                } else {
                    ToastUtils.showResToast(R.string.请输入您的评价)
                }
            }
            return@setOnEditorActionListener false
        }
    }

    /**
     * 角色 3 弹窗
     */
    private fun showRole3Pop() {
        // The position callback is empty, so picking anything in this popup only uses the popup's
        // own behavior.
        val role3Pop = PopWindowUtil.getRole3Pop(this@TrainVideoDetailsActivity, object : PopWindowUtil.PositionListener {
            override fun onResult(pos: Int) {
            }
        })
        role3Pop.showAtLocation(window.decorView, Gravity.CENTER, 0, 0)
    }

    /**
     * 无权限 提示
     */
    private fun showAuthNotice() {
        // Shown for onPlayClick type 0; its single confirm button only closes the dialog.
        val dialog = MessageDialog.createWithShowConfirm(false, getString(R.string.提示信息), getString(R.string.视频权限提示), getString(R.string.confirm))
        dialog.setOnMessageDialogListener(object : MessageDialog.ButtonClickListener {
            override fun onClick(view: View, i: Int) {
                dialog.dismiss()
            }
        })
        dialog.show(supportFragmentManager, TAG)
    }

    /**
     * 课程目录
     */
    private fun showDirWindow() {
        // Inflated on every open, so each popup gets a fresh adapter over the same subjectDetail
        // list.
        val view = layoutInflater.inflate(R.layout.recycler_layout, null)
        view.findViewById<CustomTitleBar>(R.id.title).visibility = View.GONE
        view.findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
        val popWidth = DensityUtil.dp2px(this, 270f)
        // 270dp wide and -1 tall, which is MATCH_PARENT, so it spans the full height.
        val pop = PopupWindow(view, popWidth, -1)
        val drawable = resources.getDrawable(android.R.drawable.screen_background_dark_transparent)
        // Asserts subjectDetail is set, which holds once getCourseDetails has succeeded.
        val root = subjectDetail!!.courseSectionDTOList
        val adapter = RootDirAdapter(root, this)
        adapter.setExpandable(false)
        adapter.setDirLayoutId(R.layout.item_dir_white)
        view.findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        // Unlike the directory page, this list does not check the comment panel before loading the
        // picked lesson.
        adapter.setOnItemClickListener(object : RootDirAdapter.OnSubjectPointClickListener {
            override fun onItemClicked(dirLevel: Int, groupIndex: Int, pointIndex: Int, bean: Course.SubjectDTOListBean.SubjectPointListBean) {
                point = bean
                getVideo(point!!.videoId, point!!.subjectId)
                pop.dismiss()
            }
        })
        pop.setBackgroundDrawable(drawable)
        pop.isOutsideTouchable = true
        // Tapping the list root outside a row closes the popup, as does touching outside it.
        view.setOnClickListener {
            pop.dismiss()
        }
        pop.showAtLocation(this@TrainVideoDetailsActivity.window.decorView, Gravity.RIGHT, 0, 0)
    }

    /**
     * 提示
     */
    private fun showConfirm(title: String) {
        // Shown when commitVideo fails; button 1 retries, so each new failure brings this dialog
        // up again.
        val dlg = MessageDialog.createWithTitle(
                title,
                getString(R.string.视频结果提示失败)
        )
        dlg.setOnMessageDialogListener(object : MessageDialog.ButtonClickListener {
            override fun onClick(view: View, i: Int) {
                dlg.dismiss()
                when (i) {
                    1 -> commitVideo()
                }
            }
        })
        dlg.show(supportFragmentManager, TAG)
    }

    private fun getCourseAuth() {
        // The loading shown here stays up through getCourse and getCourseDetails; each failure
        // path dismisses it.
        showLoading(TAG)
        OkHttpUtil.getInstance().requestAsyncGet(
                CertificationApi.GET_CERT_VIDEO_AUTH, TAG,
                object : NetCallBack {
                    override fun OnSuccess(resp: BaseResp?) {
                        resp?.data?.let {
                            // The response data is parsed with toBoolean, so only the text "true"
                            // (any case) grants access to the player.
                            findViewById<mAliPlayer>(R.id.cvPlayer).setHasAuth(it.toBoolean())
                        }
                        // The course is loaded even when the auth data is null; only a failed
                        // request stops the chain.
                        getCourse()
                    }

                    override fun OnFailed(msg: String?, code: Int) {
                        ToastUtils.showFormattedToast(msg)
                        dismissLoading()
                    }
                },
                getToken(),
                Param("courseId", courseId),
                Param("userId", getUser_2()?.id.toString())
        )
    }

    /**
     * 获取课程信息
     */
    private fun getCourse() {
        OkHttpUtil.getInstance().requestAsyncGet(
                Api().GET_COURSE, TAG,
                object : NetCallBack {
                    override fun OnSuccess(resp: BaseResp?) {
                        // A null result ends the chain with a toast, so initView never runs
                        // without course.
                        course = GsonUtil.fromJsonTyped(resp?.data, BaseCourse::class.java)
                        // Only a parsed course moves on to the directory request; this is the gate
                        // for every later use of course!!.
                        if (course != null) {
                            getCourseDetails()
                        } else {
                            ToastUtils.showResToast(R.string.课程数据异常)
                            dismissLoading()
                        }
                    }
                    override fun OnFailed(msg: String?, code: Int) {
                        ToastUtils.showFormattedToast(msg)
                        dismissLoading()
                    }
                }, getToken(), Param("courseId", courseId)
        )
    }

    /**
     * 获取课程目录
     */
    private fun getCourseDetails() {
        OkHttpUtil.getInstance().requestAsyncGet(
                Api().GET_COURSE_OBJ, TAG,
                object : NetCallBack {
                    override fun OnSuccess(resp: BaseResp?) {
                        // The cast is to a non-null type, so a null parse throws here instead of
                        // reaching initView.
                        subjectDetail = GsonUtil.fromJson(resp?.data, SubjectDetail::class.java) as SubjectDetail
                        // initView runs before dismissLoading, so the page is filled before the
                        // spinner goes away.
                        initView()
                        dismissLoading()
                    }

                    override fun OnFailed(msg: String?, code: Int) {
                        ToastUtils.showFormattedToast(msg)
                        dismissLoading()
                    }
                }, getToken(), Param("courseId", courseId)
        )
    }

    /**
     * 获取视频信息
     */
    private fun getVideo(videoId: Int, subId: Int) {
        // This loading is dismissed in onPrepare or on a failed request.
        showLoading(true)
        OkHttpUtil.getInstance().requestAsyncGet(
                Api().GET_VIDEO_OBJ, TAG,
                object : NetCallBack {
                    override fun OnSuccess(resp: BaseResp?) {
                        videoDetail = GsonUtil.fromJson(resp?.data, VideoDetail::class.java) as VideoDetail
                        // A fileUrl with a comma holds vid and region, such as "id123,regionX",
                        // giving vid "id123" and region "regionX"; without a comma the whole value
                        // is the vid and the region falls back to AppConfig.regionCnShanghai.
                        vidSts.vid = if (videoDetail?.fileUrl != null && videoDetail?.fileUrl!!.contains(",")) {
                            vidSts.region = videoDetail?.fileUrl!!.split(",").last()
                            videoDetail?.fileUrl!!.split(",").first()
                        } else {
                            vidSts.region = AppConfig.regionCnShanghai
                            videoDetail?.fileUrl
                        }
                        // Credentials are fetched after region is set, because getSTS sends
                        // vidSts.region as regionId.
                        getSTS()
                    }

                    override fun OnFailed(msg: String?, code: Int) {
                        ToastUtils.showFormattedToast(msg)
                        dismissLoading()
                    }
                }, getToken(), Param("videoId", videoId), Param("subjectId", subId)
        )
    }

    private fun getSTS() {
        OkHttpUtil.getInstance().requestAsyncGet(
                Api().GET_VIDEO_STS, TAG,
                object : NetCallBack {
                    override fun OnSuccess(resp: BaseResp?) {
                        // The STS key, secret and token are copied onto the shared vidSts before
                        // prepare uses them.
                        val data = GsonUtil.fromJson(resp?.data, StsToken::class.java) as StsToken
                        vidSts.accessKeyId = data.accessKeyId
                        vidSts.accessKeySecret = data.accessKeySecret
                        vidSts.securityToken = data.securityToken
                        // A null or blank vid skips prepare, so no onPrepare callback follows.
                        if (vidSts.vid?.isNotBlank() == true) {
                            findViewById<mAliPlayer>(R.id.cvPlayer)?.prepare(vidSts)
                            videoDetail?.questionDTO?.let {
                                videoDetail?.checkPoint?.let { checkPoint ->
                                    val questionTime = DateUtils.hmsToSeconds(checkPoint)
                                    // Cleared for each new video so its own checkpoint question
                                    // can appear once.
                                    isShowPopQues = false
                                    // questionTime is the checkpoint converted from h:m:s to
                                    // seconds; for "00:01:30" that gives 90, after which the
                                    // player calls onDlgTime.
                                    findViewById<mAliPlayer>(R.id.cvPlayer).setDlgTime(questionTime)
                                }
                            }
                        }
                    }

                    override fun OnFailed(msg: String?, code: Int) {
                        ToastUtils.showFormattedToast(msg)
                        dismissLoading()
                    }
                }, getToken(), Param("regionId", vidSts.region ?: AppConfig.regionCnShanghai)
        )
    }

    /**
     * 发布笔记
     */
    private fun commitNote(note: String, popupWindow: PopupWindow?) {
        // Called both from the inline editor, with a null popup, and from the note popup.
        val json = JSONObject()
        json.put("userId", getUser_2()!!.id)
        json.put("userName", getUser_2()!!.nickname)
        json.put("notes", note)
        json.put("courseId", courseId)
        json.put("videoId", point?.videoId) // 视频 id
        json.put("subjectId", point?.subjectId) // 课程 id
        // Records the playback time at the moment of sending, so the note stays linked to that
        // point in the video.
        json.put("notePoint", findViewById<mAliPlayer>(R.id.cvPlayer).currentTime) // 当前播放位置
        OkHttpUtil.getInstance().requestPostJson(
                Api().POST_COURSE_NOTE,
                TAG,
                object : NetCallBack {
                    override fun OnSuccess(resp: BaseResp?) {
                        // On success the popup closes, which runs its dismiss listener and may
                        // resume playback.
                        popupWindow?.dismiss()
                        ToastUtils.showFormattedToast(getString(R.string.笔记记录成功))
                    }

                    override fun OnFailed(msg: String?, code: Int) {
                        ToastUtils.showFormattedToast(msg)
                    }
                }, getToken(), json.toString())
    }

    /**
     * 发布问题
     */
    private fun commitQues(note: String, popupWindow: PopupWindow?) {
        // The same payload as commitNote, but the position is sent as answerPoint to a questions
        // endpoint.
        val json = JSONObject()
        json.put("userId", getUser_2()!!.id)
        json.put("content", note)
        json.put("userName", getUser_2()!!.nickname)
        json.put("courseId", courseId)
        json.put("answerPoint", findViewById<mAliPlayer>(R.id.cvPlayer).currentTime) // 记录当前播发位置
        json.put("videoId", point?.videoId) // 视频 id
        json.put("subjectId", point?.subjectId) // 课程 id
        OkHttpUtil.getInstance().requestPostJson(
                Api().POST_QUES_NOTE,
                TAG,
                object : NetCallBack {
                    override fun OnSuccess(resp: BaseResp?) {
                        popupWindow?.dismiss()
                        ToastUtils.showFormattedToast(getString(R.string.问题发布成功))
                    }

                    override fun OnFailed(msg: String?, code: Int) {
                        ToastUtils.showFormattedToast(msg)
                    }
                }, getToken(), json.toString())
    }

    /**
     * 收藏课程
     */
    private fun collect() {
        // Disabled while the request runs so repeated taps cannot send duplicate requests; both
        // outcomes enable it again.
        findViewById<ImageView>(R.id.ivCollect)?.isEnabled = false
        OkHttpUtil.getInstance().requestAsyncGet(
                Api().POST_COLLECT_COURSE, TAG,
                object : NetCallBack {
                    override fun OnSuccess(resp: BaseResp?) {
                        // The selected state changes only after the server confirms, so a failure
                        // leaves the icon as it was.
                        findViewById<ImageView>(R.id.ivCollect)?.isEnabled = true
                        findViewById<ImageView>(R.id.ivCollect)?.isSelected = true
                        ToastUtils.showFormattedToast(getString(R.string.已收藏))
                    }

                    override fun OnFailed(msg: String?, code: Int) {
                        findViewById<ImageView>(R.id.ivCollect)?.isEnabled = true
                        ToastUtils.showFormattedToast(msg)
                    }
                }, getToken(), Param("courseId", courseId)
        )
    }

    /**
     * 取消收藏课程
     */
    private fun delCollect() {
        findViewById<ImageView>(R.id.ivCollect)?.isEnabled = false
        // Uses DELETE with courseId appended to the path, unlike collect, which sends it as a
        // parameter.
        OkHttpUtil.getInstance().doDelete(
                Api().DEL_COLLECT_COURSE + courseId, TAG,
                object : NetCallBack {
                    override fun OnSuccess(resp: BaseResp?) {
                        findViewById<ImageView>(R.id.ivCollect)?.isEnabled = true
                        findViewById<ImageView>(R.id.ivCollect)?.isSelected = false
                        ToastUtils.showFormattedToast(getString(R.string.已取消收藏))
                    }

                    override fun OnFailed(msg: String?, code: Int) {
                        findViewById<ImageView>(R.id.ivCollect)?.isEnabled = true
                        ToastUtils.showFormattedToast(msg)
                    }
                }, getToken()
        )
    }

    /**
     * 评论 发布信息
     */
    private fun addNum(string: String) {
        showLoading(TAG)
        // Rebuilds the JSON from the string made in showCommentWindow and adds the lesson, user
        // and course ids.
        val obj = JSONObject(string)
        obj.put("subjectId", point?.subjectId) // 题目 id
        // Asserts point is non-null, as showCommentWindow already required.
        obj.put("subjectName", point!!.name) // 题目名字
        obj.put("userId", getUser_2()?.id) // 评论人 id
        obj.put("courseId", courseId)
        OkHttpUtil.getInstance().requestPostJson(
                Api().POST_COURSE_COMMENT,
                TAG,
                object : NetCallBack {
                    override fun OnSuccess(resp: BaseResp?) {
                        dismissLoading()
                        ToastUtils.showFormattedToast(getString(R.string.评论成功))
                        // The panel is hidden and cleared only on success; after a failure it
                        // stays open with the text kept for a retry.
                        findViewById<View>(R.id.llComment)?.visibility = View.GONE
                        findViewById<View>(R.id.llComment).findViewById<EditText>(R.id.edtInput).setText("")
                    }

                    override fun OnFailed(msg: String?, code: Int) {
                        ToastUtils.showFormattedToast(msg)
                        dismissLoading()
                    }
                }, getToken(), obj.toString()
        )
    }

    /**
     * 课程学习 完成
     */
    private fun commitVideo() {
        // Runs after each video completes and again from the retry dialog in showConfirm.
        val json = JSONObject()
        // tvPlan is disabled before the request, and neither callback below changes it.
        findViewById<Button>(R.id.tvPlan).isEnabled = false
        json.put("userId", getUser_2()!!.id)
        json.put("courseId", courseId)
        json.put("videoId", point?.videoId) // 视频 id
        json.put("subjectId", point?.subjectId) // 课程 id
        OkHttpUtil.getInstance().requestPostJson(
                Api().POST_VIDEO_COMPlETE,
                TAG,
                object : NetCallBack {
                    override fun OnSuccess(resp: BaseResp?) {}
                    override fun OnFailed(msg: String?, code: Int) {
                        // Any failure opens the retry dialog; success does nothing visible.
                        showConfirm(getString(R.string.提示信息))
                    }
                }, getToken(), json.toString()
        )
    }
}
