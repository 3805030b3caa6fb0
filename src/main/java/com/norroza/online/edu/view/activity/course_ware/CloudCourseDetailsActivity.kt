/*
 * Shows one cloud-course book and plays its videos in an embedded player. onCreate calls init,
 * which sizes the player for portrait and fetches the details for the "bookId" extra. On success
 * the header and section list are filled and getPlayUrl is called. getPlayUrl asks the server for
 * a URL for vidSts.vid and prepares the player with it. The player's onPrepare callback then
 * offers to resume from a saved record, or starts playback when auto-play is on. vidSts.vid is the
 * shared "current video" that the list click, getPlayUrl, getSTS and selectOne all read or write,
 * and rotation swaps the player between the normal and full sizes.
 */
package com.norroza.online.edu.view.activity.course_ware

import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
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
import com.norroza.online.edu.view.NoGrayUIActivity
import com.norroza.online.edu.widget.MessageDialog
import com.norroza.online.edu.widget.mAliPlayer
import unnamed.DensityUtil
import unnamed.ImageLoader2
import unnamed.PrefsCache
import unnamed.StatusBarUtil
import unnamed.ToastUtils

/**
 * 云课堂视频详情
 */
class CloudCourseDetailsActivity : NoGrayUIActivity() {
    /**
     * Serves as the request tag for every OkHttpUtil call and as the tag for the loading indicator
     * and the resume dialog.
     */
    private val tag = this.javaClass.name
    /**
     * 竖屏尺寸
     */
    private val normal = arrayOf(0, 0)

    /**
     * 全屏尺寸
     */
    private val full = arrayOf(0, 0)

    /**
     * Stays null until getCourseDetails succeeds, so initDetails and selectOne do nothing before
     * then.
     */
    private var videoDetail: CloudCourseDetails? = null

    /**
     * Built in initDetails over the details' suffixes; selectOne refreshes it after changing
     * isSelect flags.
     */
    private var adapter: CloudCourseSectionAdapter? = null

    /**
     * 用于记录
     */
    private val myDataBase = MyDataBase(this)

    /**
     * Handles the player's callbacks; only onErr, onPrepare, onBack and onFull act, and the others
     * are empty.
     */
    private val playerClick =
        object : com.norroza.online.edu.widget.mAliPlayer.PlayerCallback {
            override fun onPlayClick(type: Int) {

            }

            override fun onNote() {

            }

            override fun onQues() {

            }

            override fun onDir() {

            }

            override fun onQuality() {

            }

            override fun onComplete() {

            }

            override fun onSpeed() {

            }

            // Any player error clears the loading state that showLoading set before the URL
            // request.
            override fun onErr(errInfo: String) {
                dismissLoading()
                ToastUtils.showFormattedToast("资源错误")
            }

            // Runs once the source is ready, and the loading indicator is cleared first. A stored
            // playTime of 1500 shows the resume dialog; a playTime of 800, or no record, falls
            // through to the "auto" preference, and only the value 1 starts playback.
            override fun onPrepare() {
                dismissLoading()
                try {
                    // The inner try makes a database failure count as "no record", so the
                    // auto-play check still runs.
                    val videoRecord: VideoRecord? = try {
                        myDataBase.quaryOne(vidSts.vid)
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                        null
                    }
                    if (videoRecord != null && videoRecord.playTime > 1000) {
                        showConfirmDlg(videoRecord)
                    } else if (PrefsCache.getInstance().getInt("auto") == 1) {
                        //自动播放
                        findViewById<mAliPlayer>(R.id.cvPlayer)?.start()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // Compares the player's width with the second screen-size entry: a narrower player is
            // the small portrait view, so the player is released and the screen is left. Otherwise
            // the player is in full screen and only the orientation goes back to portrait.
            override fun onBack() {
                //小屏
                if (findViewById<mAliPlayer>(R.id.cvPlayer).width < DensityUtil.getScreenSize(this@CloudCourseDetailsActivity)[1]) {
                    findViewById<mAliPlayer>(R.id.cvPlayer).release()
                    onBackPressed()
                } else {
                    //切换。或者全屏
                    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    // Portrait forces the rotation now. SENSOR_PORTRAIT right after keeps it
                    // upright while the sensor picks which side is up.
                    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
                }
            }

            override fun onFull() {
                showFullScreen()
            }

            override fun onDlgTime() {
            }
        }


    /**
     * Offers to resume the video from record.playTime. Button index 1 ("continue") seeks there;
     * the other button only closes the dialog.
     */
    private fun showConfirmDlg(record: VideoRecord) {
        val dlg = MessageDialog.createWithButtons(
            "提示信息",
            "检查到当前视频有未完成的播放记录，是否继续上次播放？", "重新播放", "继续上次", true
        )
        dlg.setOnMessageDialogListener(object : MessageDialog.ButtonClickListener {
            override fun onClick(v: View?, which: Int) {
                dlg.dismiss()
                if (which == 1) {
                    //定位
                    ToastUtils.showFormattedToast("已继续上次播放")
                    findViewById<mAliPlayer>(R.id.cvPlayer).seek(record.playTime)
                }
            }
        })
        dlg.show(supportFragmentManager, tag)
    }

    /**
     * full takes both screen-size entries, while normal keeps the first entry as its width and
     * uses a fixed height of 210dp.
     */
    private fun initSize() {
        //全屏尺寸
        full[0] = DensityUtil.getScreenSize(this)[0]
        full[1] = DensityUtil.getScreenSize(this)[1]
        //正常尺寸
        normal[0] = DensityUtil.getScreenSize(this)[0]
        normal[1] = DensityUtil.dp2px(this, 210f)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //禁用截屏
        window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        setContentView(R.layout.activity_cloud_course_details)
        // Must follow setContentView, because init looks up views in the inflated layout.
        init()

    }

    /**
     * initSize must run before initVertical, because initVertical reads the normal array that
     * initSize fills.
     */
    private fun init() {
        //recyc
        findViewById<RecyclerView>(R.id.rvDir).layoutManager = LinearLayoutManager(this)

        //init size
        initSize()
        //get intent
        intent?.apply {
            extras?.apply {
                // Bundle.getInt returns 0 when the key is missing, so a missing id requests book
                // 0. No request is made when the intent has no extras.
                getCourseDetails(getInt("bookId"))
            }

        }
        initVertical()
        findViewById<mAliPlayer>(R.id.cvPlayer).setTopButtonVisible(View.INVISIBLE)
        findViewById<mAliPlayer>(R.id.cvPlayer)?.setVertical()
        //clikck
        findViewById<mAliPlayer>(R.id.cvPlayer).setPlayerClick(playerClick)
    }

    /**
     * Holds the id of the current video, plus STS credentials when getSTS runs.
     */
    private var vidSts = VidSts()
    private var isVertical = true

    /**
     * Fills the cover, name and ISBN, then wires the section list. Clicking an item changes the
     * current video and requests a new play URL.
     */
    private fun initDetails() {
        videoDetail?.apply {
            ImageLoader2.loadImageWithCache(this@CloudCourseDetailsActivity, findViewById<ImageView>(R.id.ivBook), imgUrl)
            findViewById<TextView>(R.id.tvName).text = courseName
            findViewById<TextView>(R.id.tvDesc).text = "ISBN：$isbn"
            adapter = CloudCourseSectionAdapter(suffixes, this@CloudCourseDetailsActivity)
            adapter?.setOnItemClickListener(
                object : CloudCourseSectionAdapter.OnItemClickListener {
                    override fun onItemClicked(
                        pos: Int,
                        data: CloudCourseDetails.SuffixesBean.VideosBean
                    ) {
                        // An item without a video id only shows a toast; the current video and the
                        // selection stay as they are.
                        if (data.videoId.isNullOrEmpty()) {
                            ToastUtils.showFormattedToast("视频正在处理中")
                            return
                        }
                        //获取播放地址
                        vidSts.vid = data.videoId
                        showLoading(tag)
                        getPlayUrl()
                    }
                })
            findViewById<RecyclerView>(R.id.rvDir).adapter = adapter

        }
    }

    /**
     * Only requests landscape. The player is resized later in onConfigurationChanged, when the
     * rotation is delivered.
     */
    private fun showFullScreen() {
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        // Force landscape, then let the sensor choose either landscape side; back returns to
        // portrait.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
    }

    /**
     * Applies the stored full-screen sizes, switches the player to horizontal mode and hides the
     * system bars.
     */
    private fun initFull() {
        val params = findViewById<mAliPlayer>(R.id.cvPlayer).layoutParams
        params.height = full[0]
        params.width = full[1]
        findViewById<mAliPlayer>(R.id.cvPlayer).layoutParams = params
        findViewById<mAliPlayer>(R.id.cvPlayer)?.setHorizontal()//强制横屏
        StatusBarUtil.setFullScreen(this)
    }

    /**
     * Restores the 210dp portrait size and vertical player mode, and brings back the status bar.
     */
    private fun initVertical() {
        val params = findViewById<mAliPlayer>(R.id.cvPlayer).layoutParams
        params.height = normal[1]
        params.width = normal[0]
        findViewById<mAliPlayer>(R.id.cvPlayer).layoutParams = params
        findViewById<mAliPlayer>(R.id.cvPlayer).setVertical()//强制竖屏
        StatusBarUtil.clearFullScreen(this)
        setStatusBar(false)
    }

    /**
     * Formats bookId into the details URL. On success the data is parsed, the list is built and
     * getPlayUrl is called, so loading ends only when that chain finishes or fails.
     */
    private fun getCourseDetails(bookId: Int) {
        showLoading(true)
        OkHttpUtil.getInstance().requestAsyncGet(
            String.format(Api().GET_CLOUD_COURSE_DETAILS, bookId), tag,
            object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    videoDetail = GsonUtil.fromJson(resp?.data, CloudCourseDetails().javaClass) as CloudCourseDetails
                    initDetails()
                    //获取视频播放地址
                    getPlayUrl()
                }

                override fun OnFailed(error: String?, code: Int) {
                    ToastUtils.showFormattedToast(error)
                    dismissLoading()
                }
            }, getToken()
        )
    }

    /**
     * Walks depth-first and sets vidSts.vid to the first non-empty videoId it finds; nothing
     * changes if a vid is already set.
     */
    private fun findFirstVideo() {
        // 嵌套遍历
        //递归
        videoDetail?.let {
            checkFatherList(it.suffixes)
        }
    }

    /**
     * Each section's own videos are checked before its sublist, which gives the depth-first order.
     */
    private fun checkFatherList(father: ArrayList<CloudCourseDetails.SuffixesBean>) {
        father.forEach { item ->
            checkChillList(item.videos)
            checkFatherList(item.sublist)
        }
    }

    /**
     * Once vid is non-empty every later item is skipped. An item with a null id leaves vid empty,
     * so the next item is tried.
     */
    private fun checkChillList(child: ArrayList<CloudCourseDetails.SuffixesBean.VideosBean>) {
        for (i in child.indices) {
            if (vidSts.vid.isNullOrEmpty()) {
                val item = child[i]
                vidSts.vid = item.videoId
            }
        }

    }

    /**
     * 获取视频STS临时凭证
     */
    private fun getSTS() {
        // Without a video id there is nothing to fetch, so loading is cleared and no request is
        // made.
        if (vidSts.vid.isNullOrEmpty()) {
            dismissLoading()
            return
        }
        //选中该项
        selectOne(vidSts.vid!!)
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_VIDEO_STS, tag,
            object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    val token =
                        GsonUtil.fromJson(resp?.data, StsToken().javaClass) as StsToken
                    // The credentials are copied into vidSts before prepare, because the player
                    // reads them from the same object.
                    vidSts.apply {
                        accessKeyId = token.accessKeyId
                        accessKeySecret = token.accessKeySecret
                        securityToken = token.securityToken
                        //播放视频
                        if (!vid.isNullOrBlank()) {
                            findViewById<mAliPlayer>(R.id.cvPlayer).prepare(vidSts)
                        }
                    }
                }

                override fun OnFailed(error: String?, code: Int) {
                    ToastUtils.showFormattedToast(error)
                    dismissLoading()
                }
            }, getToken()
        )
    }

    /**
     * Marks the current video in the list before the request, so the highlight shows while the URL
     * loads.
     */
    private fun getPlayUrl() {
        if (vidSts.vid.isNullOrEmpty()) {
            dismissLoading()
            return
        }
        //选中该项
        selectOne(vidSts.vid!!)
        OkHttpUtil.getInstance().requestAsyncGet(
            String.format(Api().GET_VIDEO_OBS, vidSts.vid), tag,
            object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    // The response data is used directly as the stream URI.
                    if (resp != null && resp.data != null) {
                        val source = UrlSource()
                        source.uri = resp.data
                        findViewById<mAliPlayer>(R.id.cvPlayer)?.prepare(source)
                    }
                }

                override fun OnFailed(error: String?, code: Int) {
                    ToastUtils.showFormattedToast(error)
                    dismissLoading()
                }
            }, getToken()
        )
    }

    /**
     * Sets isSelect on every video in the whole section tree: true only where the id equals sId
     * and false elsewhere. The adapter is then fully refreshed.
     */
    private fun selectOne(sId: String) {
        videoDetail?.apply {
            //递归
            suffixes?.let { selectFatherList(it, sId) }
        }
        adapter?.notifyDataSetChanged()
    }

    /**
     * Recurses through every sublist, so videos nested at any depth are updated.
     */
    private fun selectFatherList(father: ArrayList<CloudCourseDetails.SuffixesBean>, sId: String) {
        father.forEach { item ->
            selectChillList(item.videos, sId)
            selectFatherList(item.sublist, sId)
        }
    }

    private fun selectChillList(
        child: ArrayList<CloudCourseDetails.SuffixesBean.VideosBean>,
        sId: String
    ) {
        child.forEach { item ->
            item.isSelect = item.videoId == sId
        }

    }

    /**
     * Landscape gets the full-screen layout; every other orientation, including undefined, gets
     * the portrait layout.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        when (newConfig.orientation) {
            Configuration.ORIENTATION_LANDSCAPE -> {  //横屏
                isVertical = false
                initFull()
            }
            else -> {  //竖屏
                isVertical = true
                initVertical()
            }
        }
    }

    /**
     * In landscape, back only rotates to portrait; the screen closes on a second back press once
     * it is in portrait.
     */
    override fun onBackPressed() {
        //横屏
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
        } else {
            super.onBackPressed()
        }
    }

    /**
     * The player is released before the activity is torn down.
     */
    override fun onDestroy() {
        findViewById<mAliPlayer>(R.id.cvPlayer).release()
        super.onDestroy()
    }

    /**
     * Pausing with the activity keeps playback from continuing in the background.
     */
    override fun onPause() {
        findViewById<mAliPlayer>(R.id.cvPlayer).pause()
        super.onPause()
    }
}
