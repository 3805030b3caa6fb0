/*
 * Shows a cloud course's details and plays its videos in an embedded GSY player. The "bookId"
 * extra drives getCourseDetails, which fetches the course, fills the header and section list,
 * picks the first video id by walking the nested sections, and calls getPlayUrl. getPlayUrl
 * fetches a playable URL and passes it to videoPrepare. vidSts.vid is the shared record of the
 * current video: list clicks overwrite it, and selectOne flags the matching entries so the adapter
 * highlights them. Orientation changes resize the player between a 210dp portrait band and full
 * screen, and lifecycle callbacks pause, resume and release it.
 */
package com.norroza.online.edu.view.activity.course_ware

import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView

import androidx.recyclerview.widget.LinearLayoutManager

import com.aliyun.player.source.UrlSource
import com.aliyun.player.source.VidSts
import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.VideoRecord
import com.norroza.online.edu.api.bean.response.StsToken
import com.norroza.online.edu.api.bean.response.course_ware.CloudCourseDetails
import com.norroza.online.edu.common.adapter.course_ware.CloudCourseSectionAdapter
import com.norroza.online.edu.db.MyDataBase
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.widget.MessageDialog
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer

import kotlinx.android.synthetic.main.activity_cloud_lesson_details.*

import unnamed.ImageLoader2
import unnamed.StatusBarUtil
import unnamed.DensityUtil
import unnamed.ToastUtils
import com.shuyu.gsyvideoplayer.player.PlayerFactory
import com.shuyu.gsyvideoplayer.player.SystemPlayerManager

/**
 * 功能描述：云课堂详情
 */
class CloudLessonDetailsActivity : UIActivity() {
    private val tag = javaClass.name
    /**
     * Portrait player size as [width, height]: the screen width by 210dp, filled in by initSize
     * before initVertical reads it.
     */
    private val normal: Array<Int> = arrayOf(0, 0)
    /**
     * Screen size as [width, height], read once in initSize; initFull uses index 0 as height and
     * index 1 as width, so the values are swapped against the order they were read.
     */
    private val full: Array<Int> = arrayOf(0, 0)
    private val myDataBase: MyDataBase = MyDataBase(this)
    private var videoDetail: CloudCourseDetails? = null
    private var adapter: CloudCourseSectionAdapter? = null
    /**
     * Its vid is the current video id; while it is null or empty, getPlayUrl ends early and
     * checkChillList may still fill it in.
     */
    private var vidSts = VidSts()
    private var isVertical = true
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // FLAG_SECURE blocks screenshots and screen recording of this window and blanks it in the
        // recent-apps preview.
        window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        setContentView(R.layout.activity_cloud_lesson_details)
        // Selects the platform MediaPlayer backend for GSY players, set before videoPrepare calls
        // setUp on the player.
        PlayerFactory.setPlayManager(SystemPlayerManager::class.java)
        init()
    }

    /**
     * initSize runs first because initVertical reads normal; the details request starts only when
     * the intent has extras, and getInt gives 0 for a missing "bookId".
     */
    private fun init() {
        rvDir.layoutManager = LinearLayoutManager(this)
        initSize()
        intent?.extras?.let {
            getCourseDetails(it.getInt("bookId"))
        }
        // 进来默认竖屏
        initVertical()
        // --------------------player-------------------
        cvPlayer.backButton.setOnClickListener {
            onBackPressed()
        }
    }

    /**
     * Reached from getPlayUrl's success callback and ends the loading started by getCourseDetails
     * or a list click; videoDetail was set earlier, since the vid being played came from it.
     */
    private fun videoPrepare(url: String) {
        dismissLoading()
        cvPlayer.setUp(url, false, videoDetail!!.courseName)
        val imageView = ImageView(this)
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        imageView.setImageResource(R.mipmap.btn_play)
        cvPlayer.setThumbImageView(imageView)
        cvPlayer.titleTextView.visibility = View.VISIBLE
        cvPlayer.backButton.visibility = View.VISIBLE
        cvPlayer.backButton.setImageResource(R.mipmap.btn_last)
        // The fullscreen button only rotates the activity; the resize itself happens later in
        // onConfigurationChanged.
        cvPlayer.fullscreenButton.setOnClickListener { showFullScreen() }
        cvPlayer.setIsTouchWiget(true)
        //开始自动播放
        cvPlayer.startPlayLogic()
    }

    /**
     * Asks whether to resume a saved record; button index 1 seeks to record.playTime, and any
     * other button just closes the dialog.
     */
    private fun showConfirmDlg(record: VideoRecord) {
        val dlg: MessageDialog = MessageDialog.createWithButtons("提示信息",
                "检查到当前视频有未完成的播放记录，是否继续上次播放？",
                "重新播放",
                "继续上次", true)
        dlg.setOnMessageDialogListener(object : MessageDialog.ButtonClickListener {
            override fun onClick(view: View?, which: Int) {
                dlg.dismiss()
                if (which == 1) {
                    //继续上次播放 跳转至上次播放进度
                    ToastUtils.showFormattedToast("已继续上次播放")
                    cvPlayer.seekTo(record.playTime)
                }
            }
        })
        dlg.show(supportFragmentManager, tag)
    }

    /**
     * Sizes are read once at creation; the portrait height is 210dp converted to pixels, e.g.
     * 630px on a 3x density screen.
     */
    private fun initSize() {
        full[0] = DensityUtil.getScreenSize(this)[0]
        full[1] = DensityUtil.getScreenSize(this)[1]
        normal[0] = DensityUtil.getScreenSize(this)[0]
        normal[1] = DensityUtil.dp2px(this, 210f)
    }

    private fun initDetails() {
        videoDetail?.let {
            ImageLoader2.loadImageWithCache(this, ivBook, it.imgUrl)
            tvName.text = it.courseName
            tvDesc.text = "ISBN：" + it.isbn
            // The adapter gets this same list, so isSelect flags later set by selectOne on these
            // objects appear after notifyDataSetChanged.
            val suffixesList/*科目*/ = it.suffixes
            adapter = CloudCourseSectionAdapter(suffixesList, this)
            adapter?.setOnItemClickListener(object : CloudCourseSectionAdapter.OnItemClickListener {
                override fun onItemClicked(pos: Int, data: CloudCourseDetails.SuffixesBean.VideosBean) {
                    // Entries without an id are refused before vidSts.vid changes, so the current
                    // video stays selected.
                    if (data.videoId.isNullOrEmpty()) {
                        ToastUtils.showFormattedToast("视频正在处理中")
                        return
                    }
                    vidSts.vid = data.videoId
                    showLoading(tag)
                    getPlayUrl()
                }
            })
            rvDir.adapter = adapter
        }
    }

    /**
     * LANDSCAPE forces an immediate turn even while the device is held upright; switching to
     * SENSOR_LANDSCAPE right after lets the sensor choose either landscape side.
     */
    private fun showFullScreen() {
        //全屏，将屏幕旋转成横屏
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        //恢复随传感器旋转
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
    }

    private fun initFull() {
        val layoutParams: ViewGroup.LayoutParams = cvPlayer.layoutParams
        layoutParams.height = full[0]
        layoutParams.width = full[1]
        cvPlayer.layoutParams = layoutParams
        StatusBarUtil.setFullScreen(this)
    }

    /**
     * Runs at start and on every non-landscape configuration, restoring the 210dp band and the
     * status bar.
     */
    private fun initVertical() {
        val layoutParams: ViewGroup.LayoutParams = cvPlayer.layoutParams
        layoutParams.height = normal[1]
        layoutParams.width = normal[0]
        cvPlayer.layoutParams = layoutParams
        StatusBarUtil.clearFullScreen(this)
        setStatusBar(false)
    }

    /**
     * The steps on success must stay in this order: initDetails builds the adapter, findFirstVideo
     * fills vidSts.vid, and getPlayUrl needs both to mark the entry and request its URL. On
     * failure the error is shown and loading cleared.
     */
    private fun getCourseDetails(bookId: Int) {
        showLoading(true)
        OkHttpUtil.getInstance().requestAsyncGet(String.format(Api().GET_CLOUD_COURSE_DETAILS, bookId), tag, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                // The cast to a non-null type throws if fromJson returns null.
                videoDetail = GsonUtil.fromJson(resp?.data, CloudCourseDetails().javaClass) as CloudCourseDetails
                initDetails()
                findFirstVideo()
                getPlayUrl()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                dismissLoading()
            }
        }, getToken())
    }

    /**
     * 获取第一个视频的ID
     */
    private fun findFirstVideo() {
        videoDetail?.let { checkFatherList(it.suffixes) }
    }

    /**
     * Depth-first walk: a section's own videos are checked before its sublist, so a chapter's
     * direct videos come ahead of its subsections'.
     */
    private fun checkFatherList(father: ArrayList<CloudCourseDetails.SuffixesBean>) {
        for (f in father) {
            checkChillList(f.videos)//章节
            checkFatherList(f.sublist)//小节
        }
    }

    /**
     * Assigns only while vid is still null or empty, so the first usable id wins. For ids [null,
     * "", "a", "b"], vid ends as "a", and an id already in vid is never replaced.
     */
    private fun checkChillList(chill: ArrayList<CloudCourseDetails.SuffixesBean.VideosBean>) {
        for (v in 0 until chill.size) {
            if (vidSts.vid.isNullOrEmpty()) vidSts.vid = chill[v].videoId
        }
    }

    /**
     * 获取sts
     */
    private fun getSTS() {
        if (vidSts.vid.isNullOrEmpty()) {
            dismissLoading()
            return
        }
        selectOne(vidSts.vid)
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_VIDEO_STS, tag, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                val sts = GsonUtil.fromJson(resp?.data, StsToken().javaClass) as StsToken
                vidSts.accessKeyId = sts.accessKeyId
                vidSts.accessKeySecret = sts.accessKeySecret
                vidSts.securityToken = sts.securityToken
                if (null != vidSts.vid && vidSts.vid.isNotBlank()) {
                }
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                dismissLoading()
            }
        }, getToken())
    }

    /**
     * With no chosen video, for example when every entry lacks an id, it clears loading and stops.
     * Otherwise the entry is marked before the request, so the highlight moves even if the request
     * fails. The vid is formatted into GET_VIDEO_OBS, and the returned data is used directly as
     * the URL.
     */
    private fun getPlayUrl() {
        if (vidSts.vid.isNullOrEmpty()) {
            dismissLoading()
            return
        }
        selectOne(vidSts.vid)
        OkHttpUtil.getInstance().requestAsyncGet(String.format(Api().GET_VIDEO_OBS, vidSts.vid), tag, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                val url = resp?.data
                if (null != url) {
                    UrlSource().setUri(url)
                    videoPrepare(url)
                }
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                dismissLoading()
            }
        }, getToken())
    }

    /**
     * 选择一个视频(UI更改)
     */
    private fun selectOne(id: String) {
        videoDetail?.suffixes?.let {
            selectFatherList(it, id)
        }
        adapter?.notifyDataSetChanged()
    }

    private fun selectFatherList(father: ArrayList<CloudCourseDetails.SuffixesBean>, id: String) {
        for (f in father) {
            selectChillList(f.videos, id)
            selectFatherList(f.sublist, id)
        }
    }

    private fun selectChillList(chill: ArrayList<CloudCourseDetails.SuffixesBean.VideosBean>, id: String) {
        for (sb in chill) {
            sb.isSelect = sb.videoId == id
        }
    }

    /**
     * This is the only place the player is resized; the fullscreen button and back press only
     * request an orientation. It runs when the activity handles orientation changes itself instead
     * of being recreated.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        //---------------------根据屏幕配置更换配置-----------------------------------
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isVertical = false
            initFull()
        } else {
            isVertical = true
            initVertical()
        }
    }

    /**
     * In landscape, back leaves fullscreen instead of closing: PORTRAIT forces the turn, then
     * SENSOR_PORTRAIT lets the sensor pick either portrait side.
     */
    override fun onBackPressed() {
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            //返回时,将屏幕旋转成竖屏
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
        } else super.onBackPressed()
    }

    override fun onDestroy() {
        //--------------------player-----------------
        cvPlayer.release()
        super.onDestroy()
    }

    override fun onPause() {
        // Pausing and resuming the video follows the activity, so playback stops while the screen
        // is hidden and continues on return.
        cvPlayer.onVideoPause()
        super.onPause()
    }

    override fun onResume() {
        cvPlayer.onVideoResume()
        super.onResume()
    }
}
