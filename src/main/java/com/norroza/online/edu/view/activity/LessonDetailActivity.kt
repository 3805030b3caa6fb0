/*
 * Shows one course's detail screen: a video player above a pager with four tabs (directory, detail
 * images, comments, course sources), driven by a chain of asynchronous requests. findView parses
 * the course from the "obj" extra and starts getCourseAuth. That request leads on to getCourse,
 * which fills the views through init and then fetches the chapter tree in getCourseData, which
 * leads to initFragments. Choosing a point in a directory calls getVideo, which calls getSTS,
 * which prepares the player. The player's callbacks then drive the resume prompt, note and
 * question posts, completion reporting and the follow-up comment. The activity handles rotation
 * itself, swapping the player between the portrait size and the full-screen size.
 */
package com.norroza.online.edu.view.activity

import android.annotation.SuppressLint
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.PopupWindow
import android.widget.RadioButton
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.aliyun.player.source.VidSts
import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.VideoRecord
import com.norroza.online.edu.api.bean.response.BaseCourse
import com.norroza.online.edu.api.bean.response.Course.SubjectDTOListBean.SubjectPointListBean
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
import com.norroza.online.edu.view.fragment.CommentsFragment
import com.norroza.online.edu.view.fragment.ImgListFragment
import com.norroza.online.edu.view.fragment.LessonDirFragment
import com.norroza.online.edu.view.fragment.LessonsSourceFragment
import com.norroza.online.edu.widget.CustomTitleBar
import com.norroza.online.edu.widget.MessageDialog
import com.norroza.online.edu.widget.mAliPlayer
import kotlinx.android.synthetic.main.activity_lesson_detail.*
import org.json.JSONObject
import unnamed.AppConfig
import unnamed.DateUtils
import unnamed.DensityUtil
import unnamed.ImageLoader2
import unnamed.KeyboardUtil
import unnamed.LogUtil
import unnamed.PrefsCache
import unnamed.StatusBarUtil
import unnamed.TextUnderliner
import unnamed.ToastUtils
import unnamed.show

/**
 * Most state lives in nullable fields filled by the request chain, so later steps assume earlier
 * ones succeeded and use !! on course, subjectDetail and point.
 */
class LessonDetailActivity : NoGrayUIActivity() {
    private var dirFragment: LessonDirFragment? = null
    private var img: ImgListFragment? = null
    private var comments: CommentsFragment? = null
    private var source: LessonsSourceFragment? = null
    private var popDir: PopupWindow? = null
    private val TAG = javaClass.name
    private val fragments = ArrayList<Fragment>()
    private var course: BaseCourse? = null
    private var vidSts = VidSts()
    private var subjectDetail: SubjectDetail? = null
    private var videoDetail: VideoDetail? = null

    /**
     * Player size for portrait, held as [width, height]; filled in initFragments and read by
     * initVertical.
     */
    private val normal = arrayOf(0, 0)
    /**
     * Full-screen player size, filled in initFragments from both values of
     * DensityUtil.getScreenSize; initFull writes index 0 to the height and index 1 to the width.
     */
    private val full = arrayOf(0, 0)

    /**
     * Local play records keyed by video id; onPrepare reads them to offer resuming.
     */
    private val myDataBase = MyDataBase(this)

    /**
     * The point whose video is loaded or loading; notes, questions, comments and completion
     * reports all take their videoId, subjectId and name from it.
     */
    private var point: SubjectPointListBean? = null
    /**
     * Set once the checkpoint question has been shown, so onDlgTime does not open it again; getSTS
     * resets it for each new video.
     */
    private var isShowPopQues = false
    /**
     * Holds cvPlayer.playState taken before a note or question window pauses the player;
     * commitNote and commitQues restart playback only when it is true.
     */
    private var isPlayingPause = false
    private var isVertical = true
    private var hasAuth = false//是否有视频权限

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lesson_detail)
        findView()
    }

    /**
     * 绑定控件
     */
    private fun findView() {
        // getCourseAuth, and through it all network loading, starts only when the intent carries
        // extras.
        val extras = intent.extras
        if (extras != null) {
            course = GsonUtil.fromJson(extras.getString("obj"), BaseCourse::class.java) as BaseCourse
            getCourseAuth()
        }
        val rdSource = findViewById<RadioButton>(R.id.rdSource)
        // The fourth tab (sources) is made visible so that all four radio buttons line up with the
        // four pages.
        rdSource.visibility = View.VISIBLE

        dirFragment = LessonDirFragment()
        img = ImgListFragment()
        comments = CommentsFragment()
        source = LessonsSourceFragment()
        val bundle = Bundle()
        bundle.putInt("courseId", course!!.id)
        source?.arguments = bundle
        if (course!!.join == 1) {
            source?.setIsPublic(course!!.join)
        }
        // The list order fixes the page indexes that the radio group and the page listener in init
        // map to: 0 directory, 1 images, 2 comments, 3 sources.
        fragments.add(dirFragment!!)
        fragments.add(img!!)
        fragments.add(comments!!)
        fragments.add(source!!)
        // With four pages this keeps three off-screen pages, so every fragment stays alive while
        // tabs change.
        vpDetail.offscreenPageLimit = fragments.size - 1
        if (!isDestroyed) vpDetail.adapter = FragmentViewPagerAdapter(supportFragmentManager, fragments)
    }

    /**
     * 检查是否已免费申请
     */
    private fun checkFree() {
        // Once the user has joined (join == 1), every subject in every section gets the same join
        // flag, so the directory treats them all as joined; otherwise nothing changes.
        if (course!!.join == 1) {
            subjectDetail?.apply {
                courseSectionDTOList?.forEach { s ->
                    s.subjectDTOList?.forEach { d ->
                        d.isJoin = course!!.join
                    }
                }
            }
        }
    }

    /**
     * 初始化章节目录
     */
    private fun initFragments() {
        // Screen and player sizes are captured here, in the orientation the activity is in when
        // the chapter tree arrives; the portrait player is the first screen dimension by 210dp.
        full[0] = DensityUtil.getScreenSize(this)[0]
        full[1] = DensityUtil.getScreenSize(this)[1]
        normal[0] = DensityUtil.getScreenSize(this)[0]
        normal[1] = DensityUtil.dp2px(this, 210F)
        // This must run before dirFragment.initData so the subjects handed over already carry the
        // join flag.
        checkFree()

        dirFragment?.initData(
            subjectDetail?.courseSectionDTOList, course!!.totalSubject, course!!.duration, subjectDetail!!.isOrder
        )
        source?.setIsPublic(course!!.join)
        // The directory tab's click handler loads the chosen point's video and sets whether the
        // player may play it.
        dirFragment?.setClickListener(object : RootDirAdapter.OnSubjectPointClickListener {
            override fun onItemClicked(root: Int, dir: Int, subDir: Int, record: SubjectPointListBean?) {
                // Clicks are ignored while the comment panel is open; it closes only after addNum
                // succeeds.
                if (llComment.visibility != View.GONE) return
                point = record
                point?.apply {
                    if (record?.pointVideos != null) {
                        // Seeking and speed are allowed only when the point's first video is
                        // already marked learned, or when LogUtil.debug is set, which enables
                        // seeking but not speed.
                        cvPlayer.setSeekBarEnable(record.pointVideos.first().isIsLearning || LogUtil.debug)
                        cvPlayer.setSpeedVisible(if (record.pointVideos.first().isIsLearning) View.VISIBLE else View.GONE)
                    }
                }
                getVideo(point!!.videoId, point!!.subjectId)
                //是否有权限观看
                cvPlayer?.setHasAuth(
                    if (subjectDetail!!.courseSectionDTOList[root]!!.subjectDTOList[dir].isFree == 1) true
                    else hasAuth
                )
            }
        })
    }

    /**
     * 初始化控件
     */
    @SuppressLint("SetTextI18n")
    private fun init(course: BaseCourse) {
        img?.setData(course.detailList, course.description)
        comments?.setData(course.id)
        // A score of zero or below shows as 5, so a course with courseScore 0 displays "5" and
        // five stars.
        tvScore?.text = (if (course.courseScore > 0) course.courseScore.toString() else "5")
        rtbScore.rating = (if (course.courseScore > 0) course.courseScore.toFloat() else 5f)
        tvTeacher?.text = course.teacherName
        tvLessonName?.text = course.courseName
        tvWatcher?.text = getString(R.string.总学习人数, course.learned)
        tvTeacherDesc?.text = course.teacherRemark ?: ""
        ivCollect?.isSelected = course.like == 1
        tvPlan?.isSelected = false//未加入计划
        // The plan button stays enabled only until the user has joined; addPlan and commitVideo
        // also disable it.
        tvPlan?.isEnabled = course.join != 1
        tvUploadTime?.show(course.createTime != null)
        tvUploadTime?.text = getString(R.string.uploadTime) + "：" + course.createTime
        TextUnderliner().underlineText(tvCer)
        tvCer?.text = getString(R.string.教师资质)
        if (course.join == 1) tvPlan.text = getString(R.string.已加入学习计划)

        (cvPlayer)?.isEnabled = !isStudent()
        if (ivTeacher != null && !course.teacherurl.isNullOrEmpty()) {
            ImageLoader2.loadImageSizedToView(this, ivTeacher, course.teacherurl)
        }

        tvPlan?.setOnClickListener {
            addPlan()
        }
        tvCer?.setOnClickListener {
            // faces is filled by getTeacherCer at the end of this method, so an empty list means
            // the course has no grantTeacher data.
            if (faces.isEmpty()) showToast(getString(R.string.教师资质未更新))
            else showCer()
        }
        // Tapping the note hint opens the inline note box with the keyboard and pauses playback
        // while the user types.
        txtNote?.setOnClickListener {
            //显示输入框
            edtNote.visibility = View.VISIBLE
            edtNote.requestFocus()
            KeyboardUtil.showKeyboard(this, edtNote)
            cvPlayer.pause()
        }
        // The listener returns true only for a send action with non-blank text, after restarting
        // playback and posting the note. Any other action, or a blank send, returns false after
        // the keyboard may already have been hidden, so the editor's default handling still runs.
        edtNote.setOnEditorActionListener { v, i, event ->
            val s = edtNote.text.toString()
            val temp = s.trim()
            if (i == EditorInfo.IME_ACTION_SEND) {
                KeyboardUtil.hideKeyboard(this, edtNote)
                if (temp.isNotEmpty()) {
                    cvPlayer.start()
                    commitNote(temp, null)
                    return@setOnEditorActionListener true
                }
            }
            false
        }
        // Any checked id other than the first three, that is rdSource, selects page 3.
        rgDetails.setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.rdDir -> {
                    vpDetail.currentItem = 0
                }
                R.id.rdDetail -> {
                    vpDetail.currentItem = 1
                }
                R.id.rdComment -> {
                    vpDetail.currentItem = 2
                }
                else -> {
                    vpDetail.currentItem = 3
                }
            }
        }
        ivCollect.setOnClickListener {
            if (ivCollect.isSelected) delCollect() else collect()
        }
        vpDetail.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {

            // Keeps the radio buttons in step with swiping. The check it triggers sets currentItem
            // to the page already shown.
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                when (vpDetail.currentItem) {
                    0 -> rgDetails.check(R.id.rdDir)
                    1 -> rgDetails.check(R.id.rdDetail)
                    2 -> rgDetails.check(R.id.rdComment)
                    else -> rgDetails.check(R.id.rdSource)
                }
            }

            override fun onPageSelected(position: Int) {

            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })
        // init runs only from getCourse's success path, so player callbacks are attached only
        // after the course loads. initVertical attaches them again after each rotation back to
        // portrait.
        cvPlayer.setPlayerClick(playerClick)
        // getTeacherCer appends to faces, and later replaces tvTeacher's text with the joined
        // names of the certified teachers when there are any.
        getTeacherCer()
    }

    /**
     * 设置视频完成状态
     */
    private fun completeVideo(videoId: Int?) {
        // Walks every section, subject and point and marks the first video of each point with this
        // video id as learned; a null id changes nothing.
        subjectDetail?.courseSectionDTOList?.forEach { s ->
            s.subjectDTOList.forEach { d ->
                d.subjectPointList.forEach { e ->
                    if (videoId != null && videoId == e.videoId) {
                        e.pointVideos.first().isIsLearning = true
                    }
                }
            }
        }
    }

    /**
     * 显示课程问题
     */
    private fun showQuesWindow(question: SingleQues) {
        // Users of type typeOne get no question popup unless their isDouble equals typeTwo.
        if (getUser_2()?.type == AppConfig.typeOne && getUser_2()?.isDouble != AppConfig.typeTwo) return
        isShowPopQues = true
        // The popup's dismiss listener is shared with other popups; the player is paused while the
        // question is shown.
        val pop = PopWindowUtil.getQuesPop(this, PopContentDismissListener(), question)
        pop.showAtLocation(window.decorView, Gravity.CENTER, 0, 0)
        cvPlayer.pause()
    }

    /**
     * 播放器事件回调
     */
    private val playerClick: com.norroza.online.edu.widget.mAliPlayer.PlayerCallback = object : com.norroza.online.edu.widget.mAliPlayer.PlayerCallback {
        override fun onPlayClick(type: Int) {
            // Type 0 means the user lacks permission for this video and type 3 opens the role
            // popup; other types are ignored.
            when (type) {
                0 -> showAuthNotice()
                3 -> showRole3Pop()
            }
        }

        override fun onPrepare() {
            // Preparing ends the loading indicator started in getVideo.
            dismissLoading()
            try {
                var record: VideoRecord? = null
                // A failed database read is treated as having no record, so playback falls through
                // to the autoplay check.
                try {
                    record = myDataBase.quaryOne(vidSts.vid)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // A record with playTime above 1000 asks whether to resume; otherwise the player
                // starts by itself only when the "auto" preference is 1.
                if (record != null && record.playTime > 1000)
                    showConfirmDlg(record)
                else {//未播放过，下一个自动播放
                    if (PrefsCache.getInstance().getInt("auto") == 1)
                        findViewById<mAliPlayer>(R.id.cvPlayer)?.start()
                }


            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        override fun onNote() {
            isPlayingPause = cvPlayer.playState
            showNoteWindow()
        }

        override fun onQuality() {

        }

        override fun onQues() {
            isPlayingPause = cvPlayer.playState
            showInputWindow()
        }

        // Completion is reported to the server, and the local tree is marked learned at once, so
        // the next directory click already unlocks seeking.
        override fun onComplete() {
            commitVideo()
            completeVideo(point?.videoId)
        }

        override fun onDir() {
            showDirWindow()
        }

        // Full screen is blocked while the comment panel is open, matching the directory click
        // guard.
        override fun onFull() {
            if (llComment.visibility != View.GONE) return
            showFullScreen()
        }

        override fun onErr(e: String) {
            dismissLoading()
            ToastUtils.showToast(e)
        }

        override fun onSpeed() {

        }

        override fun onDlgTime() {
            // The checkpoint question fires only when the video has both a question and a
            // checkpoint and it has not been shown yet for this video.
            if (videoDetail?.questionDTO == null || videoDetail?.checkPoint == null || isShowPopQues) return
            showQuesWindow(videoDetail!!.questionDTO)
        }

        override fun onBack() {
            // A player narrower than the second screen dimension is taken as the portrait layout:
            // the player is released and the activity goes back. Otherwise the player is full
            // screen and the screen is rotated back to portrait instead.
            if (cvPlayer.width < DensityUtil.getScreenSize(this@LessonDetailActivity)[1]) {
                findViewById<mAliPlayer>(R.id.cvPlayer).release()
                onBackPressed()
            } else {
                // Forcing portrait rotates the screen now. SENSOR_PORTRAIT right after keeps it
                // upright while the sensor picks which side is up.
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
            }
        }
    }

    private fun showFullScreen() {
        // Forcing landscape rotates the screen at once. SENSOR_LANDSCAPE then lets the sensor
        // choose either landscape side; the way back sets portrait.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
    }

    private fun initFull() {
        // The player fills the screen using the sizes captured in initFragments, with index 0 as
        // height and index 1 as width.
        val params = cvPlayer.layoutParams
        params.height = full[0]
        params.width = full[1]
        cvPlayer.layoutParams = params
        cvPlayer.setHorizontal()
        // Seeking and speed first follow the user's role; when a point with videos is loaded, its
        // first video's learned flag overrides that.
        cvPlayer.setSeekBarEnable(!isStudent())
        cvPlayer?.setSpeedVisible(if (isStudent()) View.GONE else View.VISIBLE)
        point?.apply {
            if (point?.pointVideos != null) {
                cvPlayer.setSeekBarEnable(point?.pointVideos?.first()?.isIsLearning!!)
                cvPlayer?.setSpeedVisible(if (point?.pointVideos?.first()?.isIsLearning!!) View.VISIBLE else View.GONE)
            }

        }
        // Hides the system bars for full screen; initVertical restores them.
        StatusBarUtil.setFullScreen(this)
    }

    private fun initVertical() {
        val params = cvPlayer.layoutParams
        params.height = normal[1]
        params.width = normal[0]
        cvPlayer.layoutParams = params
        cvPlayer.setVertical()
        // The player callback is attached again after switching to the vertical layout.
        cvPlayer.setPlayerClick(playerClick)
        cvPlayer.setSeekBarEnable(!isStudent())
        cvPlayer?.setSpeedVisible(if (isStudent()) View.GONE else View.VISIBLE)
        point?.apply {
            if (point?.pointVideos != null) {
                cvPlayer.setSeekBarEnable(point?.pointVideos?.first()?.isIsLearning!!)
                cvPlayer?.setSpeedVisible(if (point?.pointVideos?.first()?.isIsLearning!!) View.VISIBLE else View.GONE)
            }

        }
        StatusBarUtil.clearFullScreen(this)
        setStatusBar(false)
    }

    /**
     * Android calls this instead of recreating the activity only when its manifest entry declares
     * that it handles orientation changes. The directory popup is closed first, then the player is
     * resized and the directory list redrawn for the new layout.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        popDir?.dismiss()
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {//横屏
            isVertical = false
            initFull()
            dirFragment?.notifyAdapter()
        } else {//竖屏
            isVertical = true
            initVertical()
            dirFragment?.notifyAdapter()
        }
    }

    /**
     * Note window from the player controls: playback pauses, and a submitted note goes to
     * commitNote with the popup so it can be closed on success.
     */
    private fun showNoteWindow() {
        cvPlayer.pause()
        val inputLessonNote = PopWindowUtil.getLessonNoteInput(this, object : PopWindowUtil.InputResultListener {
            override fun onResult(pos: Int, content: String, window: PopupWindow) {
                commitNote(content, window)
            }
        })
        // Placed at the bottom, offset by the navigation bar height so the input is not hidden
        // behind it.
        inputLessonNote.showAtLocation(window.decorView, Gravity.BOTTOM, 0, DensityUtil.getNavBarHeight(window.decorView))
    }

    /**
     * Uses the same input popup as notes, but the result is posted as a question through
     * commitQues.
     */
    private fun showInputWindow() {
        cvPlayer.pause()
        val inputQues = PopWindowUtil.getLessonNoteInput(this, object : PopWindowUtil.InputResultListener {
            override fun onResult(pos: Int, content: String, window: PopupWindow) {
                commitQues(content, window)
            }
        })
        inputQues.showAtLocation(window.decorView, Gravity.BOTTOM, 0, DensityUtil.getNavBarHeight(window.decorView))
    }

    private fun showConfirmDlg(record: VideoRecord) {
        val dlg = MessageDialog.createWithButtons(getString(R.string.提示信息), getString(R.string.播放记录提示), getString(R.string.重新播放), getString(R.string.继续上次), true)
        dlg.setOnMessageDialogListener(object : MessageDialog.ButtonClickListener {
            override fun onClick(view: View, which: Int) {
                dlg.dismiss()
                // Button index 1 seeks to the saved playTime; any other button only closes the
                // dialog, and playback goes on from the start.
                if (which == 1) {
                    ToastUtils.showToast(getString(R.string.已继续上次播放))
                    cvPlayer.seek(record.playTime)
                }
            }
        })
        dlg.show(supportFragmentManager, TAG)
    }

    /**
     * 显示评论框
     */
    private fun showCommentWindow() {
        // The comment panel is shown in llComment under the current point's name; its result JSON
        // is posted by addNum.
        PopWindowUtil.showCommentWindow(llComment, object : PopWindowUtil.StringResultListener {
            override fun onResult(content: String) {
                addNum(content)
            }
        }, point!!.name)
    }

    /**
     * 显示角色为3
     */
    private fun showRole3Pop() {
        val pop = PopWindowUtil.getRole3Pop(this, PopPositionListener())
        pop.showAtLocation(window.decorView, Gravity.CENTER, 0, 0)
    }

    private fun showAuthNotice() {
        val dialog = MessageDialog.createWithShowConfirm(false, getString(R.string.提示信息), getString(R.string.视频权限提示), getString(R.string.confirm))
        dialog.setOnMessageDialogListener(object : MessageDialog.ButtonClickListener {
            override fun onClick(view: View, which: Int) {
                dialog.dismiss()
            }
        })
        dialog.show(supportFragmentManager, TAG)
    }

    /**
     * 显示课程目录
     */
    private fun showDirWindow() {
        // Builds a 270dp-wide, full-height directory popup at the right edge; it is used mainly
        // from the full-screen player.
        val inflater = layoutInflater
        val view = inflater.inflate(R.layout.recycler_layout, null)
        (view.findViewById(R.id.mbBar) as CustomTitleBar).visibility=View.GONE
        val rvDir = view.findViewById<RecyclerView>(R.id.rvDir)
        rvDir.layoutManager = LinearLayoutManager(this)
        popDir = PopupWindow(view, DensityUtil.dp2px(this, 270F), ViewGroup.LayoutParams.MATCH_PARENT)
        val dw = resources.getDrawable(android.R.drawable.screen_background_dark_transparent)
        // This adapter works on the same section list as subjectDetail, so the selection flags set
        // by selectOne show up when notifyDataSetChanged runs.
        val adp = RootDirAdapter(subjectDetail!!.courseSectionDTOList, this)
        adp.setExpandable(false)
        adp.setSelectable(true)
        adp.setDirLayoutId(R.layout.item_dir_white)
        rvDir.adapter = adp
        adp.setOnItemClickListener(object : RootDirAdapter.OnSubjectPointClickListener {
            override fun onItemClicked(root: Int, dir: Int, subDir: Int, r: SubjectPointListBean?) {
                //是否有权限观看
                cvPlayer?.setHasAuth(
                    if (subjectDetail!!.courseSectionDTOList[root]!!.subjectDTOList[dir].isFree == 1) true
                    else hasAuth
                )
                // For an ordered course (isOrder == 1), a point opens only when selectOne reports
                // the point before it as learned; otherwise a toast is shown and the popup stays
                // open. Unordered courses call selectOne only to mark the selection.
                if (subjectDetail!!.isOrder == 1) {
                 if (selectOne(r!!.videoId)) {
                     popDir?.dismiss()
                     point = r
                     getVideo(point!!.videoId, point!!.subjectId)
                 } else {
                     showToast(getString(R.string.依次学习提示))
                 }
             } else {
                 popDir?.dismiss()
                 selectOne(r!!.videoId)
                 point = r
                 getVideo(point!!.videoId, point!!.subjectId)
             }
                adp.notifyDataSetChanged()
            }
        })
        popDir?.setBackgroundDrawable(dw)
        popDir?.isOutsideTouchable = true
        view.setOnClickListener {
            //点击空白区域隐藏
            popDir?.dismiss()
        }
        popDir?.showAtLocation(window.decorView, Gravity.RIGHT, 0, 0)
    }

    /**
     * 教师资质列表
     */
    private val faces = ArrayList<TeacherCer>()

    /**
     * 显示教师资质
     */
    private fun showCer() {
        // Lists the certificates built by getTeacherCer, with each entry's name already holding
        // the teacher name and certificate number.
        val pop = PopListUtils.showSinglePop(this, getString(R.string.教师资质), faces, PopDismissListener())
        pop.showAtLocation(window.decorView, Gravity.CENTER, 0, 0)
    }

    /**
     * 选择章节目录是否能点击
     */
    private fun selectOne(i: Int): Boolean {
        // Ends as the learned flag of the point just before the target in walk order, or true if
        // the target comes first. Example: with points A learned, B not learned and C, choosing C
        // gives false and choosing B gives true. If no point matches, it ends as the last point's
        // flag.
        var continuous = true//是否依次学习
        var findOneNotLearning = false
        // Sections and subjects with no entries are skipped through the labelled returns, which
        // act as continue.
        subjectDetail!!.courseSectionDTOList.forEach continuing@{ course ->
            if (course.subjectDTOList.size <= 0) return@continuing
            course.subjectDTOList.forEach continuing@{ sds ->
                if (sds.subjectPointList.size <= 0) return@continuing
                sds.subjectPointList.forEach { pk ->
                    if (pk.videoId == i) findOneNotLearning = true
                    if (!findOneNotLearning) continuous = pk.pointVideos.first().isIsLearning
                    // Each point is marked selected only if it carries the chosen video id; each
                    // subject's flag is rewritten by every point it holds.
                    sds.isSelect = pk.videoId == i
                    pk.isSelect = pk.videoId == i
                }
            }
        }
        return continuous
    }

    /**
     * 服务端获取课程
     */
    private fun getCourse() {
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_COURSE, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                // The course parsed from the intent is replaced by the server copy, so all later
                // reads of course see the fresh data.
                course = GsonUtil.fromJson(resp?.data, BaseCourse().javaClass) as BaseCourse
                if (course != null) {
                    // init and the chapter request both depend on this response; if it fails, the
                    // page stays unfilled apart from a toast.
                    init(course!!)
                    getCourseData(course!!.id)
                } else ToastUtils.showToast(getString(R.string.课程数据异常))
            }

            override fun OnFailed(msg: String?, code: Int) {
                ToastUtils.showToast(msg)
            }
        }, getToken(), Param("courseId", course!!.id))
    }

    /**
     * 获取章节目录
     * @param id ，课程id
     */
    private fun getCourseData(id: Int) {
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_COURSE_OBJ, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                // initFragments needs both course and subjectDetail, which this ordering ensures,
                // since the course was loaded first.
                subjectDetail = GsonUtil.fromJson(resp?.data, SubjectDetail().javaClass) as SubjectDetail
                initFragments()
            }

            override fun OnFailed(msg: String?, code: Int) {
                ToastUtils.showToast(msg)
                dismissLoading()
            }
        }, getToken(), Param("courseId", id))
    }

    /**
     * 初始化视频信息
     * @param id 视频id
     * @param subId 章节id
     */
    private fun getVideo(id: Int, subId: Int) {
        // The loading indicator stays up through getSTS and is cleared by onPrepare, onErr, an
        // empty vid or any failed request.
        showLoading(true)
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_VIDEO_OBJ, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                videoDetail = GsonUtil.fromJson(resp?.data, VideoDetail().javaClass) as VideoDetail
                // fileUrl may carry "vid,region". For example, "abc,r1" gives vid "abc" and region
                // "r1". Without a comma, the whole fileUrl is the vid and the region falls back to
                // regionCnShanghai.
                vidSts.vid =
                    if (null != videoDetail?.fileUrl && videoDetail?.fileUrl?.contains(",") == true) {
                        vidSts.region = videoDetail?.fileUrl!!.split(",").last()
                        videoDetail?.fileUrl!!.split(",").first()
                    } else {
                        vidSts.region = AppConfig.regionCnShanghai
                        videoDetail?.fileUrl
                    }
                // A temporary credential is requested for the region just set; the player cannot
                // be prepared without it.
                getSTS()
            }

            override fun OnFailed(msg: String?, code: Int) {
                ToastUtils.showToast(msg)
                dismissLoading()
            }
        }, getToken(), Param("videoId", id), Param("subjectId", subId))
    }


    private fun getSTS() {
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_VIDEO_STS, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                val token = GsonUtil.fromJson(resp?.data, StsToken().javaClass) as StsToken
                vidSts.accessKeyId = token.accessKeyId
                vidSts.accessKeySecret = token.accessKeySecret
                vidSts.securityToken = token.securityToken
                // With no video id there is nothing to play, so loading ends here and the player
                // is left unprepared.
                if (vidSts.vid.isNullOrBlank()) { dismissLoading(); return }
                cvPlayer.prepare(vidSts)
                if (videoDetail?.questionDTO != null && videoDetail?.checkPoint != null) {
                    // The checkpoint time is converted from hours-minutes-seconds text into
                    // seconds for the player, and the shown-once flag is cleared for this video.
                    val d1 = DateUtils.hmsToSeconds(videoDetail?.checkPoint)
                    isShowPopQues = false
                    cvPlayer.setDlgTime(d1)
                }
            }

            override fun OnFailed(msg: String?, code: Int) {
                ToastUtils.showToast(msg)
                dismissLoading()
            }
        }, getToken(), Param("regionId", vidSts.region ?: AppConfig.regionCnShanghai))
    }

    /**
     * 提交笔记
     */
    private fun commitNote(note: String, popupWindow: PopupWindow?) {
        val obj = JSONObject()
        obj.put("userId", getUser_2()!!.id)
        obj.put("userName", getUser_2()!!.nickname)
        obj.put("notes", note)
        obj.put("courseId", course?.id)
        obj.put("videoId", point?.videoId)
        obj.put("subjectId", point?.subjectId)
        // The note is stamped with the player's current time so it can be tied to that moment in
        // the video.
        obj.put("notePoint", cvPlayer.currentTime)
        OkHttpUtil.getInstance().requestPostJson(Api().POST_COURSE_NOTE, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                // popupWindow is null when the note came from the inline edtNote box, so only the
                // player-control path closes a popup.
                popupWindow?.dismiss()
                ToastUtils.showToast(getString(R.string.笔记记录成功))
                edtNote.setText("")
                txtNote.visibility = View.VISIBLE
                if (isPlayingPause) {
                    cvPlayer.start()
                    isPlayingPause = false
                }
            }

            override fun OnFailed(msg: String?, code: Int) {
                ToastUtils.showToast(msg)
            }
        }, getToken(), obj.toString())
    }

    /**
     * 发布课程问题
     */
    private fun commitQues(note: String, popupWindow: PopupWindow?) {
        val obj = JSONObject()
        obj.put("userId", getUser_2()!!.id)
        obj.put("content", note)
        obj.put("userName", getUser_2()!!.nickname)
        obj.put("courseId", course?.id)
        // A question is stamped with the player time as answerPoint, and with the current point's
        // video and subject.
        obj.put("answerPoint", cvPlayer.currentTime)
        obj.put("videoId", point?.videoId)
        obj.put("subjectId", point?.subjectId)
        OkHttpUtil.getInstance().requestPostJson(Api().POST_DIFFICULT_COMMENT, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                popupWindow?.dismiss()
                ToastUtils.showToast(getString(R.string.问题发布成功))
                edtNote.text.clear()
                edtNote.visibility = View.GONE
                if (isPlayingPause) {
                    cvPlayer.start()
                    isPlayingPause = false
                }
            }

            override fun OnFailed(msg: String?, code: Int) {
                ToastUtils.showToast(msg)
            }
        }, getToken(), obj.toString())
    }

    /**
     * 课程收藏
     */
    private fun collect() {
        // The icon is disabled while the request runs so repeated taps cannot send duplicates. It
        // is enabled again on both outcomes, and its selected state changes only on success.
        ivCollect.isEnabled = false
        OkHttpUtil.getInstance().requestAsyncGet(Api().POST_COLLECT_COURSE, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                ivCollect.isEnabled = true
                ivCollect.isSelected = true
                ToastUtils.showToast(getString(R.string.已收藏))
            }

            override fun OnFailed(msg: String?, code: Int) {
                ivCollect.isEnabled = true
                ToastUtils.showToast(msg)
            }
        }, getToken(), Param("courseId", course!!.id))
    }

    /**
     * 取消课程收藏
     */
    private fun delCollect() {
        ivCollect.isEnabled = false
        // The course id is appended to the delete path rather than sent as a parameter.
        OkHttpUtil.getInstance().doDelete(Api().DEL_COLLECT_COURSE + course?.id, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                ivCollect.isEnabled = true
                ivCollect.isSelected = false
                ToastUtils.showToast(getString(R.string.已取消收藏))
            }

            override fun OnFailed(msg: String?, code: Int) {
                ivCollect.isEnabled = true
                ToastUtils.showToast(msg)
            }
        }, getToken())
    }

    /**
     * 评论提交
     */
    private fun addNum(json: String) {
        // The comment panel supplies a JSON object, and the current point, user and course are
        // added to it before posting.
        val obj = JSONObject(json)
        obj.put("subjectId", point?.subjectId)
        obj.put("subjectName", point!!.name)
        obj.put("userId", getUser_2()?.id)
        obj.put("courseId", course?.id)
        OkHttpUtil.getInstance().requestPostJson(Api().POST_COURSE_COMMENT, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                ToastUtils.showToast(getString(R.string.评论成功))
                // Hiding the panel lifts the guards on directory clicks, full screen and back in
                // portrait.
                llComment.visibility = View.GONE
            }

            override fun OnFailed(msg: String?, code: Int) {
                ToastUtils.showToast(msg)
            }
        }, getToken(), obj.toString())
    }

    /**
     * 加入学习计划
     */
    private fun addPlan() {
        val obj = JSONObject()
        obj.put("userId", getUser_2()!!.id)
        obj.put("courseId", course?.id)
        // courseType is sent as the fixed value 2.
        obj.put("courseType", 2)
        OkHttpUtil.getInstance().requestPostJson(Api().POST_ADD_PLAN, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                tvPlan.isEnabled = false
                tvPlan.text = getString(R.string.已加入学习计划)
                // After joining, initFragments runs again when the chapter tree is loaded, so
                // checkFree marks every subject joined and the sources tab learns the new join
                // state.
                course!!.join = 1
                if (subjectDetail != null) initFragments()
                ToastUtils.showToast(getString(R.string.已加入学习计划))
            }

            override fun OnFailed(msg: String?, code: Int) {
                ToastUtils.showToast(msg)
            }
        }, getToken(), obj.toString())
    }

    private fun  getCourseAuth(){
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_VIDEO_AUTH, TAG, object:NetCallBack{
            override fun OnSuccess(resp: BaseResp?) {
                // Access is granted only when data is exactly the string "true"; a missing
                // response leaves hasAuth false. getCourse runs either way on success, but not on
                // failure.
                if(resp!=null&&resp.data!=null) hasAuth = resp.data=="true"
                getCourse()
            }

            override fun OnFailed(msg: String?, code: Int) {
                ToastUtils.showToast(msg)
            }

        }, getToken(), Param("courseId",course?.id.toString()),Param("userId",getUser_2()?.id.toString()))
    }

    /**
     * 获取老师资质
     */
    private fun getTeacherCer() {
        var teachers = ""
        if (course != null && course?.grantTeacher != null) {
            // Each call appends to faces; init calls this once per successful getCourse.
            faces.addAll(GsonUtil.parseList(course!!.grantTeacher, TeacherCer::class.java))
            faces.forEachIndexed { _, f ->
                f.name = getString(R.string.授课教师) + "：" + f.grantTeacherName + "\n" + getString(R.string.资格证编号) + "：" + f.grantTeacherNumber
            }
            faces.forEach { a ->
                teachers += if (teachers.isEmpty()) a.grantTeacherName else "、" + a.grantTeacherName
            }
            tvTeacher.text = teachers
        }
    }

    /**
     * 提交视频信息
     */
    private fun commitVideo() {
        val obj = JSONObject()
        // Reporting a finished video also disables the plan button.
        tvPlan.isEnabled = false
        obj.put("userId", getUser_2()!!.id)
        obj.put("courseId", course?.id)
        obj.put("videoId", point?.videoId)
        obj.put("subjectId", point?.subjectId)
        OkHttpUtil.getInstance().requestPostJson(Api().POST_VIDEO_COMPlETE, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                // The comment panel opens only when the server returns "true" and the loaded video
                // was not already learned, so a rewatch does not prompt for a comment again.
                if (resp?.data == "true") {
                    if (!videoDetail!!.isIsLearning) {
                        point?.pointVideos?.first()?.isIsLearning = true
                        showCommentWindow()
                    }
                }
            }

            override fun OnFailed(msg: String?, code: Int) {
                // On failure a dialog offers a retry, which runs this same method again.
                showConfirm(getString(R.string.提示信息))
            }
        }, getToken(), obj.toString())
    }

    private fun showConfirm(title: String) {
        val dlg = MessageDialog.createWithTitle(title, getString(R.string.视频结果提示失败))
        dlg.setOnMessageDialogListener(object : MessageDialog.ButtonClickListener {
            override fun onClick(view: View, which: Int) {
                dlg.dismiss()
                // Button index 1 repeats the completion report; any other button only closes the
                // dialog.
                if (which == 1) commitVideo()
            }
        })
        dlg.show(supportFragmentManager, TAG)
    }

    override fun onBackPressed() {
        // In landscape, back rotates to portrait instead of leaving. In portrait it leaves only
        // when the comment panel is hidden, so back does nothing while a comment is pending.
        when (resources.configuration.orientation) {
            Configuration.ORIENTATION_LANDSCAPE -> {//横屏
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
            }
            else -> {
                if (llComment.visibility == View.GONE) {
                    super.onBackPressed()
                }
            }
        }
    }

    override fun onDestroy() {
        // The player is released before the activity's own teardown.
        findViewById<mAliPlayer>(R.id.cvPlayer).release()
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        // Playback pauses whenever the activity leaves the foreground.
        findViewById<mAliPlayer>(R.id.cvPlayer).pause();
    }


}
