/*
 * Shows a live-class room and, once the class has ended, its recorded replays, all in one player
 * view. Startup is a chain of requests: getLiveRoomInfo, then getConfig, then roomPrepare, each
 * started from the previous request's success callback, so roomInfo and liveRoomInfo are set
 * before roomPrepare reads them. Live streams play from the pull URL chosen by qualityPos. Replays
 * go through getSTS, which puts temporary credentials into the shared vidSts before
 * createVideoPlayer hands it to the player. Chat system messages come in through onMessageBack and
 * are mapped by sysMessage to notices, refreshes or handler messages, and orientation changes
 * resize cvPlayer using the sizes stored in normal and full.
 */
package com.norroza.online.edu.view.activity.train_live

import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.PopupWindow
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.aliyun.player.IPlayer
import com.aliyun.player.source.UrlSource
import com.aliyun.player.source.VidSts
import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.TrainLiveApi.GET_LIVE_CONFIG
import com.norroza.online.edu.api.TrainLiveApi.GET_LIVE_ROOM_DETAILS
import com.norroza.online.edu.api.TrainLiveApi.GET_LIVE_ROOM_INFO
import com.norroza.online.edu.api.bean.VideoRecord
import com.norroza.online.edu.api.bean.response.StsToken
import com.norroza.online.edu.api.bean.response.live.LivePlayBack
import com.norroza.online.edu.api.bean.response.live.LiveRoomDetails
import com.norroza.online.edu.api.bean.response.live.LiveRoomInfo
import com.norroza.online.edu.api.bean.response.live.LiveRooms
import com.norroza.online.edu.common.adapter.FragmentViewPagerAdapter
import com.norroza.online.edu.db.MyDataBase
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.utils.PopWindowUtil
import com.norroza.online.edu.view.NoGrayUIActivity
import com.norroza.online.edu.view.fragment.WebFragment
import com.norroza.online.edu.view.fragment.live.LiveChatFragment
import com.norroza.online.edu.view.fragment.live.LiveFilesFragment
import com.norroza.online.edu.view.fragment.live.LivePlayBackFragment
import com.norroza.online.edu.widget.HorizontalProgressBar
import com.norroza.online.edu.widget.MessageDialog
import com.norroza.online.edu.widget.aliyun.AliPlayerConfig
import com.norroza.online.edu.widget.aliyun.SimpleAliPlayer
import kotlinx.android.synthetic.main.activity_train_live.*
import org.json.JSONObject
import unnamed.ChatConfig
import unnamed.DensityUtil
import unnamed.PrefsCache
import unnamed.TextStyleUtils
import unnamed.ToastUtils
import unnamed.txtRes

/**
 * 直播间
 */
class TrainLiveActivity : NoGrayUIActivity() {

    /**
     * One tag serves as the request tag, the loading-indicator tag and the dialog tag.
     */
    private val tag = javaClass.name
    /**
     * Width and height pairs filled by roomPrepare; initFull assigns full[0] to the height and
     * full[1] to the width, so a screen measured as width then height is swapped for landscape.
     */
    private val normal = arrayOf(0, 0)
    private val full = arrayOf(0, 0)
    /**
     * Parsed from the intent extras; its liveCourseId and liveRoomCode key the requests, which
     * read it with !!, so it must be set before any request runs.
     */
    private var room: LiveRooms? = null
    /**
     * roomPrepare shows replays when liveState is 3 or more, while onBackPressed skips the exit
     * prompt only when liveState is exactly 3.
     */
    private var roomInfo: LiveRoomDetails? = null
    /**
     * Set only by initVertical and initFull; it decides what the player's back and full-screen
     * buttons do and where the quality popup opens.
     */
    private var isVertical = true
    private val myDataBase = MyDataBase(this)
    private val qualityArr = ArrayList<String>()
    /**
     * Defaults to 0; roomPrepare moves it to the first pull address whose description contains the
     * high-definition string.
     */
    private var qualityPos = 0  //画质索引
    /**
     * Read once in initView: auto-play is on only when the preference "auto" equals 1.
     */
    private var autoPlay = false
    private var playBack: LivePlayBack? = null
    /**
     * Shared replay source: the vid is set by a list click or by playback completion, the
     * credentials by getSTS, and the player reads it in createVideoPlayer.
     */
    private var vidSts: VidSts = VidSts()
    /**
     * A click in the replay list stores the item and its vid, then fetches fresh credentials;
     * playback starts from getSTS's success callback, not here.
     */
    private val onVideoClick = object : LivePlayBackFragment.VideoClickListener {
        override fun onVideoClick(data: LivePlayBack) {
            playBack = data
            vidSts.vid = (data.videoId)
            getSTS()
        }
    }
    /**
     * Filled once, by either initLiveFragment or initPlaybackFragment, and the radio buttons
     * assume pages 0, 1 and 2 exist in that order.
     */
    private val fragments = ArrayList<Fragment>()
    private var back: LivePlayBackFragment? = null
    private var liveRoomInfo: LiveRoomInfo? = null
    private var isPlaying = false
    private var filesFragment: LiveFilesFragment? = null
    /**
     * Forwards system message types from the chat fragment to sysMessage.
     */
    private val onMessageBack = object : LiveChatFragment.SystemMsgListener {
        override fun onBack(type: Int) {
            sysMessage(type)
        }
    }

    /**
     * Runs on the main looper; sysMessage posts types 9 and 10 here. Type 10 rebuilds the live
     * player with auto-play forced on and needs roomInfo to be set.
     */
    private val handler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                9 -> {//关闭直播
                    cvPlayer.stop()
                    tvNotice.txtRes(R.string.直播已断开)
                    tvNotice.visibility = View.VISIBLE
                }
                10 -> {//重新开播
                    tvNotice.visibility = View.GONE
                    createLivePlayer(roomInfo!!.liveTitle, true)
                }
                11 -> {
                    tvNotice.txtRes(R.string.直播已被管理员强制关闭)
                    tvNotice.visibility = View.VISIBLE
                }
                12 -> {
                    tvNotice.txtRes(R.string.直播已被管理员强制关闭)
                    tvNotice.visibility = View.VISIBLE
                }
            }
        }
    }

    init {
        // Loads the native library RtsSDK when the activity object is constructed, before
        // onCreate; if the library is missing, loadLibrary throws UnsatisfiedLinkError.
        System.loadLibrary("RtsSDK")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // FLAG_SECURE blocks screenshots and screen recording of this window and blanks it in the
        // recent-apps view.
        window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        setContentView(R.layout.activity_train_live)
        initView()
    }

    private fun initView() {
        imBack.setOnClickListener { onBackPressed() }
        autoPlay = PrefsCache.getInstance().getInt("auto") == 1
        // Any checked id other than rdDir or rdDetails selects page 2.
        rgDetails.setOnCheckedChangeListener { _, checkedId ->
            if (checkedId == rdDir.id) {
                vpPager.currentItem = 0
            } else if (checkedId == rdDetails.id) {
                vpPager.currentItem = 1
            } else {
                vpPager.currentItem = 2
            }
        }
        vpPager.addOnPageChangeListener(
            object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

                }

                // Keeps the radio group in step when the page is changed by swiping.
                override fun onPageSelected(position: Int) {
                    when (vpPager.currentItem) {
                        0 -> {
                            rgDetails.check(rdDir.id)
                        }
                        1 -> {
                            rgDetails.check(rdDetails.id)
                        }
                        2 -> {
                            rgDetails.check(rdComments.id)
                        }
                    }
                }

                override fun onPageScrollStateChanged(state: Int) {
                }
            }
        )
        cvPlayer.setOnErrorListener {

        }
        // The room arrives as a JSON string under "room". With no extras, no request is made and
        // the screen stays without content.
        intent?.extras?.let {
            room = GsonUtil.fromJson(it.getString("room", ""), LiveRooms::class.java) as LiveRooms
            //获取房间详情
            getLiveRoomInfo()
        }
        // Tapping the notice retries the live-info request only when the API host string contains
        // "175".
        tvNotice.setOnClickListener {
            if (Api().gethost().contains("175")) {
                tvNotice.visibility = View.GONE
                getLiveInfo()
            }
        }
    }

    /**
     * 房间准备
     */
    private fun roomPrepare() {
        // Full size is the screen size at this moment; the portrait player keeps the screen width
        // and a fixed height of 200dp.
        full[0] = DensityUtil.getScreenSize(this)[0]
        full[1] = DensityUtil.getScreenSize(this)[1]
        normal[0] = DensityUtil.getScreenSize(this)[0]
        normal[1] = DensityUtil.dp2px(this, 200f)
        roomInfo?.let { room ->
            if (room.liveState >= 3) {//直播已结束 加载回放
                initPlaybackFragment()
            } else {
                //选择高清
                if (!liveRoomInfo?.pullAddressList.isNullOrEmpty()) {
                    for (item in liveRoomInfo!!.pullAddressList) {
                        if (item.descriptions.contains(getString(R.string.高清))) {
                            qualityPos = liveRoomInfo!!.pullAddressList.indexOf(item)
                            break
                        }
                    }
                    // A liveStatus of 2 means the stream is live; anything else shows the waiting
                    // notice. The chat, files and details pages are built in both cases.
                    if (liveRoomInfo?.liveStatus == 2) { //直播中
                        createLivePlayer(room.liveTitle, autoPlay)
                    } else {
                        tvNotice.txtRes(R.string.直播等待中)
                        tvNotice.visibility = View.VISIBLE
                    }
                } else {
                    tvNotice.txtRes(R.string.直播等待中)
                    tvNotice.visibility = View.VISIBLE
                }
                initLiveFragment()
            }
        }

        // Registered in both live and replay modes, so back and full-screen behave the same for
        // both.
        cvPlayer.setClickListener {
            when (it) {
                SimpleAliPlayer.ClickType.BACK ->
                    //返回按钮监听
                    if (isVertical) {
                        onBackPressed()
                    } else {
                        showVerticalScreen()
                    }
                SimpleAliPlayer.ClickType.FULL ->
                    // 横竖屏切换的点击监听相关
                    if (isVertical) {
                        showFullScreen()
                    } else {
                        showVerticalScreen()
                    }
                SimpleAliPlayer.ClickType.QUALITY -> {
                    //画质点击监听
                    if (roomInfo!!.liveState == 2) showQualityWindow()
                }
                else -> {}
            }
        }
    }

    /**
     * 视频准备
     */
    private fun videoPrepare() {
        playBack?.let {
            createVideoPlayer(it.title)
        }
    }

    /**
     * 直播准备
     */
    private fun livePrepare() {
        // Reads roomInfo with !!, so getLiveRoomInfo must have succeeded first.
        if (liveRoomInfo != null) {
            createLivePlayer(roomInfo!!.liveTitle, autoPlay)
        }
    }

    /**
     * 获取画质列表
     */
    private fun getQuality() {
        // Rebuilt on every call so popup position i matches pullAddressList[i]; it needs
        // liveRoomInfo to be non-null.
        qualityArr.clear()
        liveRoomInfo!!.pullAddressList.forEach { qualityArr.add(it.descriptions) }
    }

    /**
     * Loads the stream at qualityPos and tags it with its description. For example, with
     * descriptions [SD, HD] and qualityPos 1, the second entry's udpPulUrl is played.
     */
    private fun setQualityLive() {
        val urlSource = UrlSource()
        val index = qualityPos
        // qualityPos must be a valid index into pullAddressList. A missing or empty list leaves
        // the player as it is.
        if (liveRoomInfo?.pullAddressList.isNullOrEmpty()) return
        urlSource.uri = liveRoomInfo!!.pullAddressList[index].udpPulUrl
        //关联UrlSource的画质和清晰度
        cvPlayer.setQualityDataSource(urlSource, liveRoomInfo!!.pullAddressList[index].descriptions)
        // Stopping before prepare makes the player drop the current stream and load the newly set
        // source.
        cvPlayer.stop()
        cvPlayer.prepare()
    }

    private fun showQualityWindow() {
        getQuality()
        PopWindowUtil.getSimpleListPop(
            this,
            object : PopWindowUtil.InputResultListener {
                // pos indexes qualityArr and therefore pullAddressList; storing it first lets
                // setQualityLive read it.
                override fun onResult(pos: Int, content: String, window: PopupWindow) {
                    qualityPos = pos
                    setQualityLive()
                    window.dismiss()
                }
            }, qualityArr).apply {
            // In portrait the popup drops below the player, aligned to its end; in landscape it is
            // placed at the end edge of the window.
            if (isVertical) {
                showAsDropDown(cvPlayer, 0, 0, Gravity.END)
            } else {
                showAtLocation(cvPlayer, Gravity.END, 0, 0)
            }
        }
    }

    /**
     * The live layout hides the progress bar and time and turns speed control off; setQualityLive
     * then supplies the source and calls prepare. play controls auto-play.
     */
    private fun createLivePlayer(title: String, play: Boolean) {
        val builder = AliPlayerConfig.PlayerBuilder()
            .setAutoPlay(play)
            .setBackBtnVisible(View.VISIBLE)
            .setFullBtnVisible(View.VISIBLE)
            .setPlayBtnVisible(View.VISIBLE)
            .setTitle(title)
            .setHasQuality(true)
            .setTimeBtnVisible(View.GONE)
            .setProgressBarVisible(View.INVISIBLE)
            .setBarStatus(HorizontalProgressBar.STATUS.NONE)
            .setHasSpeed(false)
        val config = builder.build()
        cvPlayer.setConfig(config)
        setQualityLive()
    }

    /**
     * setDataSource uses vidSts, so getSTS must have filled its credentials and vid before this
     * runs.
     */
    private fun createVideoPlayer(title: String) {
        val builder = AliPlayerConfig.PlayerBuilder()
            .setAutoPlay(autoPlay)
            .setBackBtnVisible(View.VISIBLE)
            .setFullBtnVisible(View.VISIBLE)
            .setTitle(title)   //设置视频title
            .setHasQuality(true)
            .setBarStatus(HorizontalProgressBar.STATUS.ENABLE)
            .setTimeBtnVisible(View.VISIBLE)
            .setHasSpeed(true)
        val config = builder.build()
        cvPlayer.setConfig(config)
        cvPlayer.setDataSource(vidSts)
        cvPlayer.prepare()
        // When a video ends, the replay fragment supplies the next item. A non-null item fetches
        // new credentials, and getSTS then calls createVideoPlayer again; null ends the chain.
        cvPlayer.setOnCompletionListener {
            back?.getNextVideo(playBack)?.let {
                playBack = it
                vidSts.vid = it.videoId
                getSTS()
            }
        }
        // After prepare, the saved position for this vid is looked up. A database error is caught
        // and treated as no record, so playback can still start.
        cvPlayer.setOnPreparedListener {
            try {
                var video: VideoRecord? = null
                try {
                    video = myDataBase.quaryOne(vidSts.vid)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                // playTime is in milliseconds: a record at 1000 starts from the beginning, and one
                // at 1001 asks whether to resume.
                if (video != null && video.playTime > 1000) {
                    //询问是否从上次位置继续播放
                    showConfirmDlg(video)
                } else {
                    if (PrefsCache.getInstance().getInt("auto") == 1) {
                        cvPlayer?.start()
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }


    /**
     * 初始化直播Fragment
     */
    private fun initLiveFragment() {
        // The order chat, files, details matches rdDir, rdDetails and rdComments. If roomInfo is
        // null, the adapter gets an empty list. Without liveInfo, the keys liveRoomCode and userId
        // are left out.
        val chatFragment = LiveChatFragment()
        val bundle = Bundle()
        roomInfo?.let {
            it.liveInfo?.let { liveInfo ->
                bundle.putString("liveRoomCode", liveInfo.liveRoomCode)
                bundle.putLong("userId", liveInfo.userId)
            }
            bundle.putString("chatRoomCode", it.chatRoomCode)
            bundle.putString("liveCourseId", room!!.liveCourseId)
            chatFragment.arguments = bundle
            chatFragment.setOnSystemMsgListener(onMessageBack)
            fragments.add(chatFragment)
            filesFragment = LiveFilesFragment()
            val bn = Bundle()
            // The file list goes to the fragment as JSON under "lst".
            bn.putString("lst", GsonUtil.toJson(roomInfo!!.liveFileDTOS))
            filesFragment?.arguments = bn
            fragments.add(filesFragment!!)
            val detailsFragment = WebFragment()
            // The introduction is inserted as raw HTML inside a div with 30px text.
            detailsFragment.setHtmlData("<div style='font-size: 30px;'>${roomInfo!!.introduction}</div>")
            fragments.add(detailsFragment)
        }
        vpPager.adapter = FragmentViewPagerAdapter(supportFragmentManager, fragments)

    }

    /**
     * 加载回放
     */
    private fun initPlaybackFragment() {
        // The fragment is kept in back so the completion listener can ask it for the next video;
        // the first tab is relabelled as replay.
        back = LivePlayBackFragment()
        val bundle = Bundle()
        bundle.putString("courseId", room!!.liveCourseId)
        back?.arguments = bundle
        back?.setOnVideoClick(onVideoClick)
        fragments.add(back!!)
        rdDir.setText(R.string.回放)
        val f = LiveFilesFragment()
        val b = Bundle()
        b.putString("lst", GsonUtil.toJson(roomInfo!!.liveFileDTOS))
        f.arguments = b
        fragments.add(f)
        val detailsFragment = WebFragment()
        detailsFragment.setHtmlData("<div style='font-size: 30px;'>${roomInfo!!.introduction}</div>")
        fragments.add(detailsFragment)
        vpPager.adapter = FragmentViewPagerAdapter(supportFragmentManager, fragments)
    }


    /**
     * Type 1 refreshes live info, types 2, 7 and 11 show a blocking notice, types 9 and 10 go
     * through the handler, and type 12 refreshes the files list; other types are ignored.
     * filesFragment is set only in live mode, so type 12 does nothing in replay mode.
     */
    private fun sysMessage(type: Int) {
        when (type) {
            1 -> {
                getLiveInfo()
                tvNotice.visibility = View.GONE
            }
            2 -> {//该场直播课程已结束
                showNotice(getString(R.string.该场直播课程已结束))
            }
            7 -> {//您已被移出当前直播间
                cvPlayer.stop()
                showNotice(getString(R.string.您已被移出当前直播间))
            }
            9 -> {//关闭直播
                handler.sendEmptyMessage(9)
            }
            10 -> {//重新开播
                handler.sendEmptyMessage(10)
            }
            11 -> {
                cvPlayer.stop()
                showNotice(getString(R.string.直播已被管理员强制关闭))
            }
            12 -> {
                filesFragment?.notifyList(room!!.liveCourseId)
            }
        }
    }


    private fun showConfirmDlg(record: VideoRecord) {
        // The player seeks accurately to the saved position only when which is 1; otherwise the
        // dialog just closes.
        var dlg = MessageDialog.createWithButtons(
            getString(R.string.提示信息),
            "上次播放到${TextStyleUtils.formatMillisHms(record.playTime)}是否继续播放？",
            getString(R.string.否), getString(R.string.是),
            true
        )
        dlg.setOnMessageDialogListener(object : MessageDialog.ButtonClickListener {
            override fun onClick(view: View?, which: Int) {
                dlg.dismiss()
                if (which == 1)
                    cvPlayer.seekTo(record.playTime, IPlayer.SeekMode.Accurate)
            }
        })
        dlg.show(supportFragmentManager, tag)
    }

    /**
     * Any button dismisses the notice and calls setResultOk with an empty bundle.
     */
    private fun showNotice(msg: String) {
        var dlg =
            MessageDialog.createWithShow(false, getString(R.string.提示信息), msg)
        dlg.setOnMessageDialogListener(object : MessageDialog.ButtonClickListener {
            override fun onClick(view: View?, which: Int) {
                dlg.dismiss()
                setResultOk(Bundle())
            }
        })
        dlg.show(supportFragmentManager, tag)
    }


    override fun onResume() {
        super.onResume()
    }

    override fun onStop() {
        super.onStop()
        // Records whether playback was running before the pause.
        isPlaying = cvPlayer.getIsPlaying()
        cvPlayer.pause()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the player when the activity is destroyed.
        cvPlayer.release()
    }

    override fun onBackPressed() {
        // A null roomInfo, or any liveState other than 3, goes through the exit confirmation.
        if (roomInfo != null && roomInfo!!.liveState == 3) {
            super.onBackPressed()
        } else {
            showConfirm()
        }
    }

    /**
     * 获取直播间信息详情
     */
    private fun getLiveRoomInfo() {
        // The loading indicator stays up through getConfig, which dismisses it. A body equal to
        // the string "null" means no room: a toast is shown and the activity finishes.
        showLoading(tag)
        val url = String.format(GET_LIVE_ROOM_DETAILS, room!!.liveCourseId)
        OkHttpUtil.getInstance().requestAsyncGet(url, tag, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                if (resp?.data != "null") {
                    roomInfo = GsonUtil.fromJson(resp?.data, LiveRoomDetails::class.java) as LiveRoomDetails
                    liveRoomInfo = roomInfo?.liveInfo
                    getConfig()
                } else {
                    ToastUtils.showFormattedToast(getString(R.string.未找到房间信息))
                    finish()
                    dismissLoading()
                }
            }

            override fun OnFailed(s: String?, code: Int) {
                ToastUtils.showFormattedToast(s)
                dismissLoading()
            }

        }, getToken())
    }

    /**
     * 获取聊天室配置
     */
    private fun getConfig() {
        // Fills the global ChatConfig; optString gives "" for missing keys. A parse error shows a
        // toast, but roomPrepare still runs, so the room opens with whatever values were set
        // before.
        OkHttpUtil.getInstance().requestAsyncGet(GET_LIVE_CONFIG, tag, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                try {
                    JSONObject(resp?.data).let {
                        ChatConfig.roomId = it.optString("appId")
                        ChatConfig.userToken = it.optString("key")
                        ChatConfig.longLinkHost = it.optString("longLinkAddr")
                        ChatConfig.fileUploadUrl = it.optString("mediaHost")
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    ToastUtils.showFormattedToast(getString(R.string.聊天室配置异常))
                }
                roomPrepare()
                dismissLoading()
            }

            override fun OnFailed(s: String?, code: Int) {
                ToastUtils.showFormattedToast(s)
                dismissLoading()
            }

        }, getToken(), Param("platformType", 1))
    }

    /**
     * 获取直播间信息
     */
    private fun getLiveInfo() {
        // Looks up the room by roomId = room.liveRoomCode and, on success, rebuilds the live
        // player through livePrepare; no loading indicator is shown.
        OkHttpUtil.getInstance().requestAsyncGet(GET_LIVE_ROOM_INFO, tag, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                if (resp?.data != "null") {
                    liveRoomInfo = GsonUtil.fromJson(resp?.data, LiveRoomInfo::class.java) as LiveRoomInfo
                    livePrepare()
                } else {
                    ToastUtils.showFormattedToast(getString(R.string.未找到房间信息))
                }
            }

            override fun OnFailed(s: String?, code: Int) {
                ToastUtils.showFormattedToast(s)
            }

        }, getToken(), Param("roomId", room!!.liveRoomCode))

    }

    /**
     * Fetches new credentials each time a replay video is chosen and writes them into vidSts
     * before videoPrepare builds the player.
     */
    private fun getSTS() {
        showLoading(tag)
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_VIDEO_STS, tag, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                val token = GsonUtil.fromJson(resp?.data, StsToken().javaClass) as StsToken
                vidSts.accessKeyId = token.accessKeyId
                vidSts.accessKeySecret = token.accessKeySecret
                vidSts.securityToken = token.securityToken
                videoPrepare()
                dismissLoading()

            }

            override fun OnFailed(s: String?, code: Int) {
                ToastUtils.showFormattedToast(s)
                dismissLoading()
            }

        }, getToken())


    }

    /**
     * Android delivers this, without recreating the activity, only for configuration changes the
     * activity declares it handles; the new orientation picks the player size.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            initFull()
        } else {
            initVertical()
        }
    }

    /**
     * 显示全屏
     */
    private fun showFullScreen() {
        // Forcing landscape rotates the screen at once. SENSOR_LANDSCAPE then lets the sensor
        // choose either landscape side; showVerticalScreen returns to portrait.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
    }

    /**
     * 显示竖屏
     */
    private fun showVerticalScreen() {
        // Same pattern as showFullScreen: portrait is forced for the immediate rotation, then
        // SENSOR_PORTRAIT keeps it upright while the sensor picks which side is up.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
    }

    /**
     * 初始化竖屏
     */
    private fun initVertical() {
        // Restores the portrait size of screen width by 200dp.
        isVertical = true
        val layoutParams = cvPlayer.layoutParams
        layoutParams.height = normal[1]
        layoutParams.width = normal[0]
        cvPlayer.layoutParams = layoutParams

        //显示状态栏
        unnamed.StatusBarUtil.clearFullScreen(this)
    }

    /**
     * 初始化全屏
     */
    private fun initFull() {
        // Gives the player the whole screen, with the width and height swapped from the stored
        // portrait measurement.
        isVertical = false
        val layoutParams = cvPlayer.layoutParams
        layoutParams.height = full[0]
        layoutParams.width = full[1]
        cvPlayer.layoutParams = layoutParams
        //隐藏状态栏
        unnamed.StatusBarUtil.setFullScreen(this)
    }


    /**
     * 退出确认对话框
     */
    private fun showConfirm() {
        // Exits only when which is 1; any other button just closes the dialog.
        var dlg = MessageDialog.createWithContent(
            getString(R.string.是否退出当前直播间)
        )
        dlg.setOnMessageDialogListener(object : MessageDialog.ButtonClickListener {
            override fun onClick(view: View?, which: Int) {
                dlg.dismiss()
                if (which == 1) {
                    finish()
                }
            }
        })
        dlg.show(supportFragmentManager, tag)
    }
}
