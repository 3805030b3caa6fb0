/*
 * Wraps an AliPlayer in a RelativeLayout that inflates its own controls, binds the player to the
 * layout's SurfaceView and reports user actions to a single PlayerCallback. Player callbacks and
 * the public start, pause and seek methods post what-codes to one Handler. Code 0 redraws time and
 * progress every second, 1 resets them, 2 shows a seek target, 3 hides the controls while playing,
 * and 4 saves progress every ten seconds. Callers set the callback, call prepare with a VidSts or
 * UrlSource, then start, and finally release. Saved progress is keyed by the VidSts vid, so no
 * record is written while no VidSts has been given.
 */
package com.norroza.online.edu.widget

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Message
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import com.aliyun.player.AliPlayer
import com.aliyun.player.AliPlayerFactory
import com.aliyun.player.IPlayer
import com.aliyun.player.bean.ErrorInfo
import com.aliyun.player.bean.InfoCode
import com.aliyun.player.nativeclass.TrackInfo
import com.aliyun.player.source.UrlSource
import com.aliyun.player.source.VidSts
import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.VideoRecord
import com.norroza.online.edu.base.MyApplication
import com.norroza.online.edu.db.MyDataBase
import com.norroza.online.edu.utils.PopWindowUtil
import unnamed.LogUtil
import unnamed.NetworkUtil
import unnamed.PrefsCache
import unnamed.TextStyleUtils
import unnamed.ToastUtils

class mAliPlayer : RelativeLayout {
    private val tag = javaClass.name
    private var aliPlayer: AliPlayer? = null
    private var playerClick: PlayerCallback? = null
    /**
     * Set only by the prepared listener and cleared by each prepare; it gates the question, note,
     * clarity, speed and play-toggle controls.
     */
    private var isPreparer = false  //是否准备完成
    private var isComplete = false  //是否播放完成
    private var con: Context? = null
    /**
     * Fed by CurrentPosition info events, set to the duration on completion, set to the target on
     * a seek message and reset to 0 when prepared.
     */
    private var current: Long = 0  //当前播放进度
    /**
     * Read only when redrawing the time text during a drag of the progress bar.
     */
    private var totalLength: Long = 0
    private var vidSts: VidSts? = null
    private var isAutoQuality = true //是否自动设置清晰度
    /**
     * Compared in whole seconds against current / 1000 on each tick, so the default -1 matches no
     * non-negative position.
     */
    private var dlgTime = -1L //弹框时间
    /**
     * When false, start reports onPlayClick(0) to the callback instead of playing.
     */
    private var hasAuth = true
    /**
     * Latest state from the state listener; the code treats 3 as playing, as playState shows.
     */
    private var playerStatus = -1

    /**
     * Only one callback is held at a time, and each event fires only when it has been set; the
     * question, note, clarity and speed events also wait for preparation.
     */
    interface PlayerCallback {
        fun onPrepare()  //视频准备完毕

        fun onQues()

        fun onNote()

        fun onSpeed()

        fun onQuality()

        fun onBack()

        fun onFull()

        fun onDir()

        fun onDlgTime()

        fun onComplete() //播放完毕

        fun onErr(e: String)

        fun onPlayClick(type: Int)
    }

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        init(context)
    }

    /**
     * Inflation must come first, since setListener and initPlayer look up views that exist only
     * after it.
     */
    private fun init(context: Context) {
        con = context
        LayoutInflater.from(context).inflate(R.layout.pop_full_screen, this, true)
        setListener()
        initPlayer(context)
    }

    /**
     * A no-argument Handler binds to the Looper of the thread that builds the view, so every
     * message below runs on that thread.
     */
    @SuppressLint("HandlerLeak")
    private val handl = object : Handler() {  //处理进度
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            LogUtil.error("------------" + msg.what)
            when (msg.what) {
                0 -> {  //总处理
                    val totalDuration = aliPlayer!!.duration
                    findViewById<TextView>(R.id.tTime)?.text = (TextStyleUtils.formatMillisAdaptive(current) + "/"
                            + TextStyleUtils.formatMillisAdaptive(totalDuration))
                    // With current 65000 and a duration of 600000 the bar shows 10.
                    findViewById<HorizontalProgressBar>(R.id.sPlay)?.setProgress((current * 1f / aliPlayer!!.duration * 100).toInt())
                    // With dlgTime 30, the dialog callback fires on any tick where current is
                    // between 30000 and 30999.
                    if (dlgTime == current / 1000) {
                        playerClick?.onDlgTime()
                    }
                    // Ticking stops within the last second; the completion listener sends one
                    // final tick to draw the end position.
                    if (totalDuration - current > 1000) {
                        sendEmptyMessageDelayed(0, 1000)
                    }
                }

                1 -> { //重置进度
                    findViewById<HorizontalProgressBar>(R.id.sPlay)?.setProgress(0)
                    findViewById<TextView>(R.id.tTime)?.text = ("${TextStyleUtils.formatMillisAdaptive(current)}/" +
                            TextStyleUtils.formatMillisAdaptive(aliPlayer?.duration))
                }

                2 -> {   //用户点击进度
                    // Shows the requested position at once, before the player reports its new
                    // position.
                    current = msg.data.getLong("current")
                    val totalDuration = aliPlayer!!.duration
                    findViewById<TextView>(R.id.tTime)?.text = ("${TextStyleUtils.formatMillisAdaptive(current)}/" +
                            TextStyleUtils.formatMillisAdaptive(totalDuration))
                }

                3 -> { //隐藏控制布局
                    // The controls are hidden only while playing, so a paused player keeps them on
                    // screen.
                    if (playerStatus == 3) {
                        findViewById<RelativeLayout>(R.id.rlTop)?.visibility = INVISIBLE
                        findViewById<LinearLayout>(R.id.llBottom)?.visibility = INVISIBLE
                    }
                }

                4 -> {//缓存记录
                    cacheProgress()
                    // Reschedules itself, so the loop runs until start, completion, error or
                    // release removes code 4.
                    sendEmptyMessageDelayed(4, 1000 * 10)
                }
            }
        }
    }

    private fun initPlayer(context: Context) {
        aliPlayer = AliPlayerFactory.createAliPlayer(context)
        val config = aliPlayer?.config
        // The config is read, changed and written back before any prepare, so every request
        // carries the API host as referrer.
        config?.mReferrer = Api().gethost()
        aliPlayer?.config = config

        findViewById<SurfaceView>(R.id.sfvFull)?.holder?.addCallback(object : SurfaceHolder.Callback {
            override fun surfaceCreated(holder: SurfaceHolder) {
                aliPlayer?.setDisplay(holder)
            }

            override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
                aliPlayer?.redraw()
            }

            override fun surfaceDestroyed(holder: SurfaceHolder) {
                aliPlayer?.setDisplay(null)
            }
        })

        // Only CurrentPosition events are used; they keep current up to date between ticks.
        aliPlayer?.setOnInfoListener { bean ->
            when (bean.code) {
                InfoCode.CurrentPosition -> {
                    current = bean.extraValue
                }

                else -> {}
            }
        }

        aliPlayer?.setOnStateChangedListener { newState -> playerStatus = newState }

        aliPlayer?.setOnTrackChangedListener(ClarityChangeListener())
        aliPlayer?.setOnPreparedListener {
            isPreparer = true
            // When the active network is mobile data, a "net" pref of 1 only toasts. Otherwise
            // llNet is shown and playback paused until tvNet is tapped.
            if (NetworkUtil.getNetworkType(context) == "MOBILE") {
                if (PrefsCache.getInstance().getInt("net") == 1) {
                    ToastUtils.showFormattedToast(con?.getString(R.string.流量播放提示))
                } else {
                    findViewById<LinearLayout>(R.id.llNet)?.visibility = VISIBLE
                    aliPlayer?.pause()
                }
            } else {
                findViewById<LinearLayout>(R.id.llNet)?.visibility = GONE
            }

            playerClick?.onPrepare()
            findViewById<ImageView>(R.id.iPlay)?.isSelected = false
            // Resets the position to 0, redraws 00:00 against the new total and drops any pending
            // tick from the previous source.
            totalLength = aliPlayer!!.duration
            current = 0L
            handl.sendEmptyMessage(1)
            handl.removeMessages(0)
        }

        aliPlayer?.setOnCompletionListener {
            isComplete = true
            findViewById<ImageView>(R.id.iPlay)?.isSelected = false
            // Setting current to the duration makes the final tick draw a full bar and not
            // reschedule, because the remaining time is 0.
            current = aliPlayer!!.duration
            playerClick?.onComplete()
            handl.sendEmptyMessage(0)
            handl.removeMessages(4)
            // The saved position is removed so a finished video does not resume from an old point.
            deleteRecord()
        }

        aliPlayer?.setOnErrorListener { errorInfo ->
            playerClick?.onErr("${errorInfo.msg}-${errorInfo.code}")
            findViewById<ImageView>(R.id.iPlay)?.isSelected = false
            handl.sendEmptyMessage(0)
            handl.removeMessages(0)
            handl.removeMessages(4)
        }

        aliPlayer?.setOnSeekCompleteListener { //跳转完成
            // A stopped or paused player is started once the seek lands, though start may still
            // refuse because of the user-type or permission checks; a playing one only resumes
            // ticking after a second.
            if (playerStatus != 3) { //拖动暂停
                start()
            } else {
                handl.sendEmptyMessageDelayed(0, 1000)
            }

        }

        aliPlayer?.setOnTrackChangedListener(object : IPlayer.OnTrackChangedListener { //视频清晰度变化
            override fun onChangedSuccess(p0: TrackInfo?) {
                // isAutoQuality is cleared by the first tap on play, so a successful track switch
                // pauses only before then.
                if (isAutoQuality) pause()
            }

            override fun onChangedFail(p0: TrackInfo?, p1: ErrorInfo?) {
                ToastUtils.showFormattedToast("清晰度切换失败")
            }
        })

    }

    /**
     * 点击控制 事件
     */
    private val clickListener = OnClickListener {
        // Each tap's id is compared with ids looked up at click time; a tap on tvNet hides the
        // mobile-data notice and starts playback.
        when (it.id) {
            findViewById<RelativeLayout>(R.id.rlControl)?.id -> {
                showControl()
            }
            findViewById<TextView>(R.id.tvNet)?.id -> {
                findViewById<LinearLayout>(R.id.llNet)?.visibility = GONE
                start()
            }
            findViewById<ImageView>(R.id.iBack)?.id -> {
                playerClick?.onBack()
            }
            findViewById<ImageView>(R.id.iFull)?.id -> {
                playerClick?.onFull()
            }
            findViewById<ImageView>(R.id.iPlay)?.id -> {
                isAutoQuality = false
                // After completion a tap replays from 0; otherwise, once prepared, it pauses when
                // the state is 3 and starts in any other state.
                if (isComplete) replay()
                else if (isPreparer) {
                    if (playerStatus == 3) pause()
                    else start()
                }
            }
        }
    }

    private fun setListener() {
        findViewById<RelativeLayout>(R.id.rlControl)?.setOnClickListener(clickListener)
        findViewById<ImageView>(R.id.iBack)?.setOnClickListener(clickListener)
        findViewById<ImageView>(R.id.iFull)?.setOnClickListener(clickListener)
        findViewById<TextView>(R.id.tvNet)?.setOnClickListener(clickListener)
        // Question, note, clarity and speed taps do nothing before preparation, while iDir always
        // reaches the host.
        findViewById<TextView>(R.id.tQues)?.setOnClickListener {
            if (isPreparer) {
                playerClick?.onQues()
            }
        }
        findViewById<TextView>(R.id.tNote)?.setOnClickListener {
            if (isPreparer) {
                playerClick?.onNote()
            }
        }
        findViewById<TextView>(R.id.tClarity)?.setOnClickListener {
            if (isPreparer) {
                playerClick?.onQuality()
                showQualityWindow()
            }
        }
        findViewById<TextView>(R.id.tSpeed)?.setOnClickListener {
            if (isPreparer) {
                playerClick?.onSpeed()
                showSpeed()
            }
        }
        findViewById<ImageView>(R.id.iDir)?.setOnClickListener {
            playerClick?.onDir()
        }
        findViewById<ImageView>(R.id.iPlay)?.setOnClickListener(clickListener)
        findViewById<HorizontalProgressBar>(R.id.sPlay)?.setOnMoveListener(object : HorizontalProgressBar.ProgressMoveListener {
            override fun onMove(progress: Int) {
                // During a drag the text still shows current, not the dragged position.
                findViewById<TextView>(R.id.tTime)?.text = (TextStyleUtils.formatMillisAdaptive(current) + "/" +
                        TextStyleUtils.formatMillisAdaptive(totalLength))
            }

            override fun stopMove(progress: Int) {
                // Progress is a percentage of the duration: 25 on a 400000 ms video seeks to
                // 100000.
                seek((aliPlayer!!.duration * (1f * progress / 100)).toLong())
            }
        })
    }

    /**
     * 显示控制按钮
     */
    private fun showControl() {
        // Acts only when the controls are hidden and queues a hide five seconds later, which takes
        // effect only if the player is then playing.
        if (findViewById<RelativeLayout>(R.id.rlTop)?.visibility == INVISIBLE) {
            findViewById<RelativeLayout>(R.id.rlTop)?.visibility = VISIBLE
            findViewById<LinearLayout>(R.id.llBottom)?.visibility = VISIBLE
            handl.sendEmptyMessageDelayed(3, 5000)
        }
    }

    /**
     * 重播
     */
    private fun replay() {
        isComplete = false
        findViewById<ImageView>(R.id.iPlay)?.isSelected = true
        // The seek-complete listener then calls start, because the player is not in state 3 after
        // completion.
        aliPlayer?.seekTo(0)
    }

    /**
     * 开始并记录
     */
    fun start() {
        // A user of type 3 is reported first with onPlayClick(3), then missing permission with
        // onPlayClick(0); neither starts the player.
        if (MyApplication.getInstance()?.userInfo != null && MyApplication.getInstance()?.userInfo?.type == 3) {
            playerClick?.onPlayClick(3)
            return
        }
        if (!hasAuth) {
            playerClick?.onPlayClick(0)
            return
        }
        findViewById<ImageView>(R.id.iPlay)?.isSelected = true
        aliPlayer?.start()
        // Ticks begin after one second and the controls hide after ten seconds.
        handl.sendEmptyMessageDelayed(0, 1000)
        handl.sendEmptyMessageDelayed(3, 1000 * 10)
        // Pending saves are removed before rescheduling, so repeated starts keep a single save
        // loop, with its first save after five seconds.
        handl.removeMessages(4)
        handl.sendEmptyMessageDelayed(4, 1000 * 5)
    }

    /**
     * @param seek 播放位置
     */
    fun seek(seek: Long) {
        LogUtil.error("seek=$seek")
        // Ticks stop here; the seek-complete listener resumes them or starts playback.
        aliPlayer?.seekTo(seek)
        val message = Message()
        message.what = 2
        message.data.putLong("current", seek)
        handl.sendMessage(message)
        handl.removeMessages(0)
    }

    /**
     * 暂停并记录
     */
    fun pause() {
        // Saves progress before pausing; the periodic save loop stays scheduled.
        cacheProgress()
        findViewById<ImageView>(R.id.iPlay)?.isSelected = false
        aliPlayer?.pause()
        showControl()
        handl.removeMessages(0)
    }

    /**
     * 停止 不记录
     */
    private fun stop() {
        aliPlayer?.stop()
        handl.removeMessages(0)
    }

    /**
     * 释放
     */
    fun release() {
        // Saves only when more than one second has played and more than one second remains: at
        // current 500 nothing is saved.
        if (aliPlayer!!.duration - current > 1000 && current > 1000) {
            insertRecord()
        }
        handl.removeMessages(4)
        aliPlayer?.release()
    }

    /**
     * 设置倍速
     */
    private fun setSpeed(speed: Float) {
        // A speed of 1.5 shows as "1.5x".
        findViewById<TextView>(R.id.tSpeed)?.text = "${speed}x"
        aliPlayer?.setSpeed(speed)
    }

    /**
     * 清晰度
     */
    private fun setQuality(qua: Int) {
        // qua is the position chosen in the clarity list; array maps it to that track's index in
        // the media's track list.
        aliPlayer?.selectTrack(array[qua])
    }

    /**
     * 截图
     */
    private fun snapScreen() {
        aliPlayer?.snapshot()
    }

    private var isVertical = true
    /**
     * Reads topVisible, so setTopButtonVisible must run first for its value to apply.
     */
    fun setHorizontal() {
        isVertical = false
        findViewById<ImageView>(R.id.iFull)?.visibility = GONE
        findViewById<ImageView>(R.id.iDir)?.visibility = topVisible
        findViewById<TextView>(R.id.tQues)?.visibility = topVisible
        findViewById<TextView>(R.id.tNote)?.visibility = topVisible
        findViewById<TextView>(R.id.tClarity)?.visibility = VISIBLE
        findViewById<TextView>(R.id.tSpeed)?.visibility = VISIBLE
        findViewById<View>(R.id.vTop)?.visibility = GONE
        findViewById<TextView>(R.id.tQues)?.setBackgroundResource(R.drawable.all_click_result)
        findViewById<RelativeLayout>(R.id.rlTop)?.setBackgroundResource(R.drawable.alpha_white100)
        findViewById<LinearLayout>(R.id.llBottom)?.setBackgroundResource(R.drawable.alpha_white100)
    }

    fun setVertical() {
        isVertical = true
        findViewById<ImageView>(R.id.iFull)?.visibility = VISIBLE
        // When topVisible is VISIBLE, iDir becomes invisible, tQues visible and tNote gone; any
        // other value is applied to all three.
        if (topVisible != VISIBLE) {
            findViewById<ImageView>(R.id.iDir)?.visibility = topVisible
            findViewById<TextView>(R.id.tQues)?.visibility = topVisible
            findViewById<TextView>(R.id.tNote)?.visibility = topVisible
        } else {
            findViewById<ImageView>(R.id.iDir)?.visibility = INVISIBLE
            findViewById<TextView>(R.id.tQues)?.visibility = VISIBLE
            findViewById<TextView>(R.id.tNote)?.visibility = GONE
        }
        findViewById<TextView>(R.id.tClarity)?.visibility = GONE
        findViewById<TextView>(R.id.tSpeed)?.visibility = GONE
        findViewById<View>(R.id.vTop)?.visibility = VISIBLE
        findViewById<TextView>(R.id.tQues)?.setBackgroundResource(R.drawable.round_strok_white_bg)
        findViewById<RelativeLayout>(R.id.rlTop)?.setBackgroundResource(R.drawable.alpha_gray_top_bottom)
        findViewById<LinearLayout>(R.id.llBottom)?.setBackgroundResource(R.drawable.alpha_gray_bottom_top)
    }

    private var topVisible = VISIBLE
    /**
     * Applied only by the next call to setHorizontal or setVertical.
     */
    fun setTopButtonVisible(visible: Int) {
        topVisible = visible
    }

    fun setDlgTime(time: Long) {
        // Seconds of playback at which onDlgTime fires.
        dlgTime = time
    }

    fun prepare(vidSts: VidSts) {
        // The vid stored here keys every later progress save and delete.
        this.vidSts = vidSts
        isPreparer = false
        isComplete = false
        aliPlayer?.setDataSource(vidSts)
        aliPlayer?.prepare()
    }

    fun prepare(urlSource: UrlSource) {
        // vidSts is left unchanged, so records keep using the vid of any earlier VidSts.
        isPreparer = false
        isComplete = false
        aliPlayer?.setDataSource(urlSource)
        aliPlayer?.setVolume(5f)
        aliPlayer?.prepare()
    }


    fun setSeekBarEnable(boolean: Boolean) {
        findViewById<HorizontalProgressBar>(R.id.sPlay)?.setStatus(if (boolean) HorizontalProgressBar.STATUS.ENABLE else HorizontalProgressBar.STATUS.DISABLE)
    }

    fun setSpeedVisible(visible: Int) {
        findViewById<TextView>(R.id.tSpeed)?.visibility = visible
    }

    val playState
        get() = playerStatus == 3

    /**
     * Below one second this returns a fixed "00:00:00"; otherwise it returns the text before "/"
     * in tTime, which is the last position drawn.
     */
    val currentTime
        get() = if (current < 1000) "00:00:00" else {
            val tx = findViewById<TextView>(R.id.tTime)?.text.toString().split("/")[0]
            tx
        }

    fun setPlayerClick(playerClick: PlayerCallback) {
        this.playerClick = playerClick
    }

    fun setHasAuth(hasAuth: Boolean) {
        this.hasAuth = hasAuth
    }

    private val array = ArrayList<Int>()
    private val qualityArr = ArrayList<String>()
    /**
     * Builds two parallel lists for VOD tracks only: for tracks [audio, SD video, HD video], array
     * becomes [1, 2] and qualityArr holds the two labels. An unknown definition gets an empty
     * label, and indexOf returns the first equal element.
     */
    private fun getQuality() {
        array.clear()
        qualityArr.clear()
        val trackInfos = aliPlayer!!.mediaInfo.trackInfos
        trackInfos.forEach {
            if (it.type == TrackInfo.Type.TYPE_VOD) {
                array.add(trackInfos.indexOf(it))
                val definition = when (it.vodDefinition) {
                    "FD" -> context.getString(R.string.流畅)
                    "SD" -> context.getString(R.string.高清)
                    "HD" -> context.getString(R.string.超清)
                    "OD" -> context.getString(R.string.原画)
                    "LD" -> context.getString(R.string.标清)
                    else -> ""
                }
                qualityArr.add(definition)
            }
        }
    }

    /**
     * 清晰度列表
     */
    private fun showQualityWindow() {
        // Both lists are rebuilt each time the window opens, so the chosen position always matches
        // the current media's tracks.
        if (!isPreparer) return
        getQuality()
        val popWindow = PopWindowUtil.getSimpleListPop(con!!, object : PopWindowUtil.InputResultListener {
            override fun onResult(pos: Int, content: String, popWindow: PopupWindow) {
                findViewById<TextView>(R.id.tClarity)?.text = content
                setQuality(pos)
                popWindow.dismiss()
            }
        }, qualityArr)
        popWindow.showAtLocation(findViewById<View>(R.id.sfvFull), Gravity.END, 0, 0)
    }

    /**
     * 显示倍数
     */
    private fun showSpeed() {
        if (!isPreparer) return
        val array: ArrayList<String> = arrayListOf("0.5x", "1x", "1.5x", "2x")
        val popWindow = PopWindowUtil.getSimpleListPop(con!!, object : PopWindowUtil.InputResultListener {
            override fun onResult(pos: Int, content: String, popWindow: PopupWindow) {
                // "1.5x" loses its "x" and parses to 1.5.
                setSpeed(content.replace("x", "").toFloat())
                popWindow.dismiss()
            }
        }, array)
        popWindow.showAtLocation(findViewById<View>(R.id.sfvFull), Gravity.END, 0, 0)
    }

    /**
     * 播放进度处理，插入数据库
     */
    private fun insertRecord() {
        // Needs a vid longer than one character; the old row for that vid is deleted before the
        // insert so each vid keeps one record, and any database exception is silently dropped.
        if (vidSts?.vid != null && vidSts!!.vid.length > 1) {
            val newVideo = VideoRecord()
            newVideo.videoId = vidSts?.vid
            newVideo.playTime = current
            newVideo.videoName = vidSts?.vid
            try {
                deleteRecord()
                MyDataBase(con!!).insert(newVideo)
            } catch (e: Exception) {
            }
        }
    }

    /**
     * 缓存播放进度  退出缓存
     */
    private fun cacheProgress() {
        // Uses the same one-second margins as release, so saves happen only away from both ends.
        if (aliPlayer!!.duration - current > 1000 && current > 1000) {
            insertRecord()
        }
    }

    private fun deleteRecord() //删除之前缓存的播放记录
    {
        try {
            // A null vid becomes the string "null" through toString, so that key is deleted;
            // exceptions are only printed.
            MyDataBase(con!!).deleteForId(vidSts?.vid.toString())
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


}
