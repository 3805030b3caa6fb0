/*
 * Wraps an AliPlayer in a RelativeLayout that inflates its own controls: a top bar, a bottom bar
 * with a play button, time text and a draggable progress bar, plus speed, quality and mobile-data
 * prompts. Construction inflates the layout, wires the view clicks, creates the player and binds
 * it to the render view's surface. Callers then set a data source and call prepare, and they
 * receive player events through stored listeners, which the internal listeners call after updating
 * the controls. Player callbacks write the shared state (isPreparer, isComplete, playerStatus,
 * current, totalLength) and the click handlers read it, while a Handler hides the bars after a
 * control action during playback and fills the time text after prepare. Pausing and releasing save
 * the position of a VidSts source to a local database.
 */
package com.norroza.online.edu.widget.aliyun

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Surface
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import com.aliyun.player.AliPlayer
import com.aliyun.player.AliPlayerFactory
import com.aliyun.player.IPlayer
import com.aliyun.player.bean.ErrorInfo
import com.aliyun.player.bean.InfoBean
import com.aliyun.player.bean.InfoCode
import com.aliyun.player.nativeclass.CacheConfig
import com.aliyun.player.nativeclass.MediaInfo
import com.aliyun.player.nativeclass.PlayerConfig
import com.aliyun.player.nativeclass.TrackInfo
import com.aliyun.player.source.LiveSts
import com.aliyun.player.source.StsInfo
import com.aliyun.player.source.UrlSource
import com.aliyun.player.source.VidAuth
import com.aliyun.player.source.VidMps
import com.aliyun.player.source.VidSts
import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.VideoRecord
import com.norroza.online.edu.db.MyDataBase
import com.norroza.online.edu.utils.PopWindowUtil
import com.norroza.online.edu.widget.HorizontalProgressBar

import unnamed.LogUtil
import unnamed.NetworkUtil
import unnamed.PrefsCache
import unnamed.SurfaceHostView
import unnamed.TextStyleUtils
import unnamed.ToastUtils

/**
 * Custom view that owns both the player instance and its control overlay; all state changes arrive
 * through player callbacks or taps on the inflated views.
 */
class SimpleAliPlayer : RelativeLayout {
    /**
     * Render target whose surface callbacks pass the Surface to mAliPlayer as it is created,
     * changed or destroyed.
     */
    private var mIRenderView: SurfaceHostView? = null
    /**
     * Null until initPlayer runs and again after release; most members use ?. and do nothing then,
     * but cacheProgress, getQuality, the prepared message and stopMove use !! and need a live
     * player.
     */
    private var mAliPlayer: AliPlayer? = null
    /**
     * Set true in onPrepared and cleared by prepare and reload; the play toggle and the speed and
     * quality popups work only while it is true.
     */
    private var isPreparer = false
    /**
     * Set by onCompletion; while it is true a tap on the play button replays from the start
     * instead of toggling.
     */
    private var isComplete = false
    private var onClick: ClickListener? = null
    /**
     * Last value passed to enableHardwareDecoder while a player existed; reads true before any
     * such call.
     */
    private var mCurrentEnableHardwareDecoder = true

    /**
     * Last playback position in ms, taken from CurrentPosition info events and used for the time
     * text and saved progress.
     */
    private var current = 0L
    /**
     * Duration in ms stored when the prepared message is handled; shown while the progress bar is
     * dragged.
     */
    private var totalLength = 0L
    /**
     * Only the VidSts overload of setDataSource sets this; its vid keys the saved progress record.
     */
    private var vidSts: VidSts? = null

    private var isNetWorkPlay = false
    /**
     * Last state from OnStateChangedListener, -1 until the first change; compared with
     * IPlayer.started to choose play or pause and whether to arm the auto-hide timer.
     */
    private var playerStatus = -1

    /**
     * Sent to the ClickListener before the view runs its own handling of the tap.
     */
    enum class ClickType {
        BACK,
        PLAY,
        FULL,
        SPEED,
        VOICE,
        QUALITY,
    }

    fun interface ClickListener {
        fun onClick(type: ClickType)
    }

    /**
     * Bound to the looper of the constructing thread, which must have one or Looper.myLooper()!!
     * throws. Message 0 hides the top and bottom bars; message 1, sent from onPrepared, sets
     * volume to 0.5, resets the bar, stores the duration and writes the first time text.
     */
    private val handler: Handler = object : Handler(Looper.myLooper()!!) {
        @SuppressLint("SetTextI18n")
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                0 -> {
                    if (findViewById<RelativeLayout>(R.id.rlTop) != null)
                        findViewById<RelativeLayout>(R.id.rlTop).visibility = INVISIBLE
                    if (findViewById<LinearLayout>(R.id.llBottom) != null)
                        findViewById<LinearLayout>(R.id.llBottom).visibility = INVISIBLE
                }
                1 -> {
                    volume = 0.5f
                    if (findViewById<HorizontalProgressBar>(R.id.cvBar) != null)
                        findViewById<HorizontalProgressBar>(R.id.cvBar).setProgress(0)
                    // Handled after prepare, so the duration is known; the player must not have
                    // been released before this message runs.
                    totalLength = mAliPlayer!!.duration
                    if (findViewById<TextView>(R.id.tvTime) != null)
                        findViewById<TextView>(R.id.tvTime)
                            .setText(TextStyleUtils.formatMillisAdaptive(current) +
                                    "/" + TextStyleUtils.formatMillisAdaptive(mAliPlayer?.duration))
                }

                else -> {}
            }
        }
    }

    constructor(context: Context) : super(context) {
        this.mContext = context
        initView()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        this.mContext = context
        initView()
    }

    /**
     * Lateinit with no initializer, assigned in each constructor before initView, which needs it
     * to inflate the layout.
     */
    private lateinit var mContext: Context

    /**
     * Inflation must come first because initViewLister and initPlayer look up child views, several
     * without null checks.
     */
    private fun initView() {
        LayoutInflater.from(mContext).inflate(R.layout.simple_player_layout, this, true)
        initViewLister()
        initPlayer()
    }

    /**
     * 对播放器进行初始化，创建AliPlayer实例 TextureRenderView负责渲染
     */
    private fun initPlayer() {
        mAliPlayer = AliPlayerFactory.createAliPlayer(mContext.applicationContext)
        val config = mAliPlayer?.config
        config?.mMaxDelayTime = 1000 //最大延迟
        config?.mHighBufferDuration = 10 //最大缓冲
        config?.mStartBufferDuration = 10  //起播快开缓冲时间

        // The preview view is cast to SurfaceHostView, so the layout's preview must implement it
        // or the cast throws.
        mIRenderView =
            findViewById<TextureRenderView>(R.id.preview) as SurfaceHostView   //获取画布
        mIRenderView?.setSurfaceCallback(object : SurfaceHostView.SurfaceCallback {
            override fun onSurfaceCreate(surface: Surface?) {
                mAliPlayer?.setSurface(surface)
            }

            override fun onSurfaceChanged(width: Int, height: Int) {
                mAliPlayer?.surfaceChanged()
            }

            override fun onSurfaceDestroyed() {
                mAliPlayer?.setSurface(null)
            }
        })
        // Property initializers run before the constructor bodies, so the stored caller listeners
        // are still null here; this is why several public setters also pass their listener
        // straight to the player.
        initPlayerListener()
    }

    /**
     * 与播放器相关的监听器，播放准备，播放完成，拖动完成，轨道切换成功、轨道切换失败
     */
    private fun initPlayerListener() {
        mAliPlayer?.setOnInfoListener(object : IPlayer.OnInfoListener {
            override fun onInfo(bean: InfoBean) {
                mOnInfoListener?.onInfo(bean)
            }
        })

        // On error the spinner is hidden and the play button shown as not playing before the
        // caller is told.
        mAliPlayer?.setOnErrorListener(object : IPlayer.OnErrorListener {
            override fun onError(info: ErrorInfo) {
                LogUtil.error(info.code.toString() + " " + info.msg)
                showLoading(false)
                findViewById<ImageView>(R.id.ivPlay)?.isSelected = false
                mOnErrorListener?.onError(info)
            }
        })

        // These pass the stored fields, null at construction; the matching public setters hand
        // later listeners to the player directly.
        mAliPlayer?.setOnSeiDataListener(mOnSeiDataListener)
        mAliPlayer?.setOnSnapShotListener(mOnSnapShotListener)

        // The handler fills duration and time, the bottom bar hidden by setDataSource comes back,
        // and the play button mirrors the auto-play flag; checkNetWork may then pause playback and
        // show the mobile-data prompt.
        mAliPlayer?.setOnPreparedListener(object : IPlayer.OnPreparedListener {
            override fun onPrepared() {
                handler.sendEmptyMessage(1)
                showLoading(false)
                findViewById<LinearLayout>(R.id.llBottom).visibility = VISIBLE
                isPreparer = true
                findViewById<ImageView>(R.id.ivPlay)?.isSelected =
                    mAliPlayer != null && mAliPlayer!!.isAutoPlay
                mOnPreparedListener?.onPrepared()
                checkNetWork()
            }
        })

        mAliPlayer?.setOnCompletionListener(object : IPlayer.OnCompletionListener {
            override fun onCompletion() {
                // Marks completion so the next play tap goes through replay.
                isComplete = true
                findViewById<ImageView>(R.id.ivPlay)?.isSelected = false
                mOnCompletionListener?.onCompletion()
            }
        })

        mAliPlayer?.setOnTrackChangedListener(object : IPlayer.OnTrackChangedListener {
            override fun onChangedSuccess(trackInfo: TrackInfo?) {
                mOnTrackChangedListener?.onChangedSuccess(trackInfo)
            }

            override fun onChangedFail(trackInfo: TrackInfo?, errorInfo: ErrorInfo?) {
                mOnTrackChangedListener?.onChangedFail(trackInfo, errorInfo)
            }
        })

        mAliPlayer?.setOnSeekCompleteListener(object : IPlayer.OnSeekCompleteListener {
            override fun onSeekComplete() {
                mOnSeekCompleteListener?.onSeekComplete()
            }
        })

        mAliPlayer?.setOnVideoRenderedListener(mOnVideoRenderedListener)
        mAliPlayer?.setOnLoadingStatusListener(mOnLoadingStatusListener)
        mAliPlayer?.setOnRenderingStartListener(mOnRenderingStartListener)
        mAliPlayer?.setOnVerifyTimeExpireCallback(mOnVerifyTimeExpireCallback)
        mAliPlayer?.setOnStateChangedListener(object : IPlayer.OnStateChangedListener {
            override fun onStateChanged(state: Int) {
                // Kept for getIsPlaying, the play toggle and the auto-hide in showControl.
                playerStatus = state
                mOnStateChangedListener?.onStateChanged(state)
            }
        })
        mAliPlayer?.setOnSubtitleDisplayListener(mOnSubtitleDisplayListener)
        mAliPlayer?.setOnVideoSizeChangedListener(mOnVideoSizeChangedListener)

        // Info listener that calls the caller's listener for every bean and also turns
        // CurrentPosition events into the position, time text and progress percentage.
        mAliPlayer?.setOnInfoListener(object : IPlayer.OnInfoListener {
            override fun onInfo(bean: InfoBean) {
                mOnInfoListener?.onInfo(bean)
                when (bean.code) {
                    InfoCode.CurrentPosition -> {
                        // Treated as a position in ms for this code.
                        current = bean.extraValue
                        val duration = mAliPlayer!!.duration
                        val time = TextStyleUtils.formatMillisHms(current) +
                                "/" + TextStyleUtils.formatMillisHms(duration)
                        if (findViewById<TextView>(R.id.tvTime) != null)
                            findViewById<TextView>(R.id.tvTime).text = time

                        // Truncated percentage of the duration: 30000 ms of 120000 ms gives 25.
                        // With duration 0, position 0 gives NaN and toInt makes it 0, while any
                        // positive position gives Int.MAX_VALUE.
                        if (findViewById<HorizontalProgressBar>(R.id.cvBar) != null)
                            findViewById<HorizontalProgressBar>(R.id.cvBar)
                                .setProgress((current.toFloat() / mAliPlayer!!.duration * 100).toInt())
                    }

                    else -> {}
                }
            }
        })
    }

    private fun initViewLister() {
        // The bar starts disabled; setConfig can change its status.
        findViewById<HorizontalProgressBar>(R.id.cvBar).setStatus(HorizontalProgressBar.STATUS.DISABLE)
        findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            onClick?.onClick(ClickType.BACK)
        }
        findViewById<ImageView>(R.id.ivFull).setOnClickListener {
            onClick?.onClick(ClickType.FULL)
        }
        // Tapping the video shows the controls and, while playing, restarts the hide timer.
        findViewById<TextureRenderView>(R.id.preview).setOnClickListener {
            showControl()
        }

        // Confirms playback on mobile data: hides the prompt and starts the player that
        // checkNetWork paused.
        findViewById<TextView>(R.id.tvNet).setOnClickListener {
            findViewById<LinearLayout>(R.id.llNet)?.visibility = GONE
            isNetWorkPlay = true
            start()
        }

        findViewById<ImageView>(R.id.ivPlay).setOnClickListener {
            onClick?.onClick(ClickType.PLAY)
            // Completion is checked before the prepared flag; before prepare neither branch runs,
            // so only the ClickListener sees the tap.
            when {
                isComplete -> replay()
                isPreparer -> if (playerStatus == IPlayer.started) pause() else start()
            }
        }

        findViewById<HorizontalProgressBar>(R.id.cvBar).setOnMoveListener(object :
            HorizontalProgressBar.ProgressMoveListener {
            override fun onMove(progress: Int) {
                // Rebuilt from current and totalLength, the last reported position and the
                // duration stored at prepare.
                val time = TextStyleUtils.formatMillisHms(current) +
                        "/" + TextStyleUtils.formatMillisHms(totalLength)
                if (findViewById<TextView>(R.id.tvTime) != null)
                    findViewById<TextView>(R.id.tvTime).text = time
            }

            override fun stopMove(progress: Int) {
                // Progress is a percentage: 25 on a 120000 ms video seeks accurately to 30000 ms.
                val dist: Long = mAliPlayer?.duration!!
                val seekMs: Long = (dist * (progress.toFloat() / 100)).toLong()
                seekTo(seekMs, IPlayer.SeekMode.Accurate)
            }
        })

        findViewById<TextView>(R.id.tvSpeed).setOnClickListener {
            onClick?.onClick(ClickType.SPEED)
            showSpeed()
        }
        findViewById<TextView>(R.id.tvClarity).setOnClickListener{
            onClick?.onClick(ClickType.QUALITY)
            showQualityWindow()
        }
    }

    /**
     * 设置播放器配置项
     * 1）设置控件是否展示
     * 2）标题栏展示的内容、进度条状态
     * 3）自动播放配置项
     *
     * */
    fun setConfig(config: AliPlayerConfig) {
        // Each getter result is forced with !!, so every visibility, title, speed, quality and
        // auto-play value in the config must be set or this throws.
        findViewById<ImageView>(R.id.ivPlay).visibility = config.getPlayBtnVisible()!!
        findViewById<ImageView>(R.id.ivBack).visibility = config.getBackBtnVisible()!!
        findViewById<ImageView>(R.id.ivFull).visibility = config.getFullBtnVisible()!!
        findViewById<TextView>(R.id.tvTime).visibility = config.getTimeBtnVisible()!!
        findViewById<TextView>(R.id.tvName).text = config.getTitle()!!
        findViewById<HorizontalProgressBar>(R.id.cvBar).setStatus(config.getBarStatus())
        findViewById<HorizontalProgressBar>(R.id.cvBar).visibility=config.getProgressBarVisible()!!
        findViewById<TextView>(R.id.tvSpeed).visibility=if (config.getHasSpeed()!!) VISIBLE else GONE
        findViewById<TextView>(R.id.tvClarity).visibility=if (!config.getHasQuality()!!) GONE else VISIBLE
        mAliPlayer?.setAutoPlay(config.getAutoPlay()!!)

    }

    fun setClickListener(onClick: ClickListener) {
        this.onClick = onClick
    }

    fun getAliPlayer() = mAliPlayer

    /**
     * Hides the bottom bar until onPrepared shows it, and keeps the source so its vid can key
     * saved progress.
     */
    fun setDataSource(vidSts: VidSts?) {
        findViewById<LinearLayout>(R.id.llBottom).visibility = INVISIBLE
        this.vidSts = vidSts
        mAliPlayer?.setDataSource(vidSts)
    }

    /**
     * Hides the bottom bar until prepared but keeps no reference, so no progress is saved for this
     * source; the LiveSts overload below does the same.
     */
    fun setDataSource(vidAuth: VidAuth?) {
        findViewById<LinearLayout>(R.id.llBottom).visibility = INVISIBLE
        mAliPlayer?.setDataSource(vidAuth)
    }

    fun setDataSource(liveSts: LiveSts?) {
        findViewById<LinearLayout>(R.id.llBottom).visibility = INVISIBLE
        mAliPlayer?.setDataSource(liveSts)
    }

    /**
     * Unlike the three overloads above, leaves the bottom bar as it is.
     */
    fun setDataSource(vidMps: VidMps?) {
        mAliPlayer?.setDataSource(vidMps)
    }

    fun setDataSource(urlSource: UrlSource?) {
        mAliPlayer?.setDataSource(urlSource)
    }

    fun updateStsInfo(stsInfo: StsInfo?) {
        mAliPlayer?.updateStsInfo(stsInfo)
    }

    fun updateAuthInfo(vidAuth: VidAuth?) {
        mAliPlayer?.updateVidAuth(vidAuth)
    }

    fun setMute(isMute: Boolean) {
        mAliPlayer?.isMute = isMute
    }

    /**
     * Reads 0 when no player exists; each prepared message sets it to 0.5.
     */
    var volume: Float
        set(volume) {
            mAliPlayer?.volume = volume
        }
        get() {
            return mAliPlayer?.volume ?: 0.0F
        }

    fun setAutoPlay(isAutoPlay: Boolean) {
        mAliPlayer?.isAutoPlay = isAutoPlay
    }

    fun setSpeed(speed: Float) {
        // The label is the float's string form plus " x", so 1.5f shows as "1.5 x" and 1f as "1.0
        // x".
        findViewById<TextView>(R.id.tvSpeed).text=speed.toString()+" x"
        mAliPlayer?.setSpeed(speed)
    }

    fun setLoop(loop: Boolean) {
        mAliPlayer?.setLoop(loop)
    }

    val isLoop: Boolean
        get() = mAliPlayer != null && mAliPlayer!!.isLoop

    fun snapshot() {
        mAliPlayer?.snapshot()
    }

    fun selectTrack(index: Int) {
        mAliPlayer?.selectTrack(index)
    }

    fun selectTrack(index: Int, focus: Boolean) {
        mAliPlayer?.selectTrack(index, focus)
    }

    /**
     * Shows the controls after stopping; the hide timer is armed only if the last reported state
     * is still started.
     */
    fun stop() {
        mAliPlayer?.stop()
        showControl()
    }

    /**
     * Clears both flags so play taps and popups wait for the new onPrepared, and shows the spinner
     * that onPrepared or onError hides.
     */
    fun prepare() {
        isPreparer = false
        isComplete = false
        showLoading(true)
        mAliPlayer?.prepare()
    }

    /**
     * Saves progress first, then pauses; cacheProgress uses mAliPlayer!!, so this must not run
     * after release.
     */
    fun pause() {
        cacheProgress()
        if (findViewById<ImageView>(R.id.ivPlay) != null)
            findViewById<ImageView>(R.id.ivPlay).isSelected = false
        mAliPlayer?.pause()
        showControl()
    }

    /**
     * Reached only from the play button while isComplete is set; seeks to 0 and marks the button
     * as playing.
     */
    private fun replay() {
        isComplete = false
        if (findViewById<ImageView>(R.id.ivPlay) != null)
            findViewById<ImageView>(R.id.ivPlay).isSelected = true
        mAliPlayer?.seekTo(0)
        showControl()
    }

    fun start() {
        if (findViewById<ImageView>(R.id.ivPlay) != null)
            findViewById<ImageView>(R.id.ivPlay).isSelected = true
        mAliPlayer?.start()
        showControl()
    }

    /**
     * Clears the same flags as prepare but leaves the spinner as it is.
     */
    fun reload() {
        isPreparer = false
        isComplete = false
        mAliPlayer?.reload()
    }

    /**
     * 0 when no player exists.
     */
    fun getDuration(): Long {
        return mAliPlayer?.duration ?: 0
    }

    /**
     * 获取当前流 废弃
     * */
    @Deprecated("")
    fun currentTrack(ordinal: Int): TrackInfo? {
        return mAliPlayer?.currentTrack(ordinal)
    }

    fun currentTrack(typeVideo: TrackInfo.Type?): TrackInfo? {
        return mAliPlayer?.currentTrack(typeVideo)
    }

    fun seekTo(position: Long, seekMode: IPlayer.SeekMode?) {
        mAliPlayer?.seekTo(position, seekMode)
    }

    fun setCacheConfig(cacheConfig: CacheConfig?) {
        mAliPlayer?.setCacheConfig(cacheConfig)
    }

    fun setPlayerConfig(playerConfig: PlayerConfig?) {
        mAliPlayer?.config = playerConfig
    }

    val playerConfig: PlayerConfig?
        get() = mAliPlayer?.config

    var scaleModel: IPlayer.ScaleMode?
        set(scaleMode) {
            if (mAliPlayer != null) {
                mAliPlayer!!.scaleMode = scaleMode
            }
        }
        get() {
            return if (mAliPlayer != null) {
                mAliPlayer!!.scaleMode
            } else IPlayer.ScaleMode.SCALE_ASPECT_FIT
        }

    var rotateModel: IPlayer.RotateMode?
        set(rotateModel) {
            mAliPlayer?.rotateMode = rotateModel
        }
        get() {
            return if (mAliPlayer != null) {
                mAliPlayer!!.rotateMode
            } else IPlayer.RotateMode.ROTATE_0
        }

    var mirrorMode: IPlayer.MirrorMode?
        set(mirrorMode) {
            mAliPlayer?.mirrorMode = mirrorMode
        }
        get() {
            return if (mAliPlayer != null) {
                mAliPlayer!!.mirrorMode
            } else IPlayer.MirrorMode.MIRROR_MODE_NONE
        }

    fun getMediaInfo(): MediaInfo? {
        return mAliPlayer?.mediaInfo
    }

    fun enableHardwareDecoder(enableHardwareDecoder: Boolean) {
        // Without a player the call is ignored and the stored flag keeps its old value.
        if (mAliPlayer != null) {
            mCurrentEnableHardwareDecoder = enableHardwareDecoder
            mAliPlayer?.enableHardwareDecoder(enableHardwareDecoder)
        }
    }

    /**
     * 是否启用硬解码
     */
    fun isHardwareDecoder(): Boolean {
        return mCurrentEnableHardwareDecoder
    }

    /**
     * Progress is saved while the player can still report its duration, then it is stopped,
     * detached from the surface and released; afterwards mAliPlayer is null and a second call does
     * nothing.
     */
    fun release() {
        if (mAliPlayer != null) {
            cacheProgress()
            stop()
            mAliPlayer?.setSurface(null)
            mAliPlayer?.release()
            mAliPlayer = null
        }
    }

    /**
     * Parallel lists filled by getQuality: qualityArr holds popup labels and array the matching
     * track indexes at the same positions.
     */
    private val qualityArr = ArrayList<String>()
    private val array = ArrayList<Int>()

    /**
     * 设置清晰度
     * */
    private fun setQuality(position: Int) {
        // position is the popup position, not a track index. It is translated through array, which
        // getQuality fills.
        mAliPlayer?.selectTrack(array[position])
    }

    /**
     * Indeterminate spinner shown by prepare and hidden on prepared or error.
     */
    private fun showLoading(show: Boolean) {
        if (show) {
            findViewById<ProgressBar>(R.id.loading).visibility = VISIBLE  //加载圈展示
            findViewById<ProgressBar>(R.id.loading).setIndeterminate(true)
        } else {
            findViewById<ProgressBar>(R.id.loading).visibility = GONE
        }
    }

    fun isPrepare() = isPreparer

    /**
     * Caller listeners. Those wrapped in initPlayerListener are only stored by their setters and
     * called from the wrappers; the rest are also passed to the player by their setters.
     */
    private var mOnInfoListener: IPlayer.OnInfoListener? = null
    private var mOnErrorListener: IPlayer.OnErrorListener? = null
    private var mOnPreparedListener: IPlayer.OnPreparedListener? = null
    private var mOnCompletionListener: IPlayer.OnCompletionListener? = null
    private var mOnTrackChangedListener: IPlayer.OnTrackChangedListener? = null
    private var mOnSeekCompleteListener: IPlayer.OnSeekCompleteListener? = null
    private var mOnVideoRenderedListener: IPlayer.OnVideoRenderedListener? = null
    private var mOnLoadingStatusListener: IPlayer.OnLoadingStatusListener? = null
    private var mOnSeiDataListener: IPlayer.OnSeiDataListener? = null
    private var mOnSnapShotListener: IPlayer.OnSnapShotListener? = null
    private var mOnVerifyTimeExpireCallback: AliPlayer.OnVerifyTimeExpireCallback? = null
    private var mOnRenderingStartListener: IPlayer.OnRenderingStartListener? = null
    private var mOnStateChangedListener: IPlayer.OnStateChangedListener? = null
    private var mOnSubtitleDisplayListener: IPlayer.OnSubtitleDisplayListener? = null
    private var mOnVideoSizeChangedListener: IPlayer.OnVideoSizeChangedListener? = null

    fun setOnInfoListener(listener: IPlayer.OnInfoListener?) {
        mOnInfoListener = listener
    }

    fun setOnErrorListener(listener: IPlayer.OnErrorListener?) {
        mOnErrorListener = listener
    }

    fun setOnSeiDataListener(listener: IPlayer.OnSeiDataListener?) {
        mOnSeiDataListener = listener
        mAliPlayer?.setOnSeiDataListener(listener)
    }

    fun setOnSnapShotListener(listener: IPlayer.OnSnapShotListener?) {
        mOnSnapShotListener = listener
        mAliPlayer?.setOnSnapShotListener(listener)
    }

    fun setOnPreparedListener(listener: IPlayer.OnPreparedListener?) {
        mOnPreparedListener = listener
    }

    fun setOnCompletionListener(listener: IPlayer.OnCompletionListener) {
        mOnCompletionListener = listener
    }

    fun setOnTrackChangedListener(listener: IPlayer.OnTrackChangedListener?) {
        mOnTrackChangedListener = listener
    }

    fun setOnSeekCompleteListener(listener: IPlayer.OnSeekCompleteListener?) {
        mOnSeekCompleteListener = listener
    }

    fun setOnVideoRenderedListener(listener: IPlayer.OnVideoRenderedListener?) {
        mOnVideoRenderedListener = listener
        mAliPlayer?.setOnVideoRenderedListener(listener)
    }

    fun setOnLoadingStatusListener(listener: IPlayer.OnLoadingStatusListener?) {
        mOnLoadingStatusListener = listener
        mAliPlayer?.setOnLoadingStatusListener(listener)
    }

    fun setOnRenderingStartListener(listener: IPlayer.OnRenderingStartListener?) {
        mOnRenderingStartListener = listener
        mAliPlayer?.setOnRenderingStartListener(listener)
    }

    fun setOnVerifyTimeExpireCallback(listener: AliPlayer.OnVerifyTimeExpireCallback?) {
        mOnVerifyTimeExpireCallback = listener
        mAliPlayer?.setOnVerifyTimeExpireCallback(listener)
    }

    fun setOnStateChangedListener(listener: IPlayer.OnStateChangedListener?) {
        mOnStateChangedListener = listener
    }

    fun setOnSubtitleDisplayListener(listener: IPlayer.OnSubtitleDisplayListener?) {
        mOnSubtitleDisplayListener = listener
        mAliPlayer?.setOnSubtitleDisplayListener(listener)
    }

    fun setOnVideoSizeChangedListener(listener: IPlayer.OnVideoSizeChangedListener?) {
        mOnVideoSizeChangedListener = listener
        mAliPlayer?.setOnVideoSizeChangedListener(listener)
    }

    /**
     * 设置清晰度对应的播放源（清晰度切换功能，切换播放源才是起效的）
     */
    fun setQualityDataSource(source: UrlSource, name: String) {
        // Switches quality by loading another URL source and relabelling tvClarity; it only sets
        // the source, and nothing here prepares or starts it.
        setDataSource(source)
        findViewById<TextView>(R.id.tvClarity).text = name
    }

    /**
     * Based on the last state callback, not on a query to the player.
     */
    fun getIsPlaying() = playerStatus == IPlayer.started

    /**
     * 展示控制按钮
     * */
    private fun showControl() {
        // Shows both bars; the 5000 ms hide message is rescheduled only while playing, and
        // removing pending ones first keeps an older timer from hiding the bars early.
        if (findViewById<RelativeLayout>(R.id.rlTop) != null)
            findViewById<RelativeLayout>(R.id.rlTop).visibility = VISIBLE
        if (findViewById<LinearLayout>(R.id.llBottom) != null)
            findViewById<LinearLayout>(R.id.llBottom).visibility = VISIBLE
        /**
         * 播放5s 之后 隐藏控制按钮
         */
        if (playerStatus == IPlayer.started) {
            handler.removeMessages(0)
            handler.sendEmptyMessageDelayed(0, 5000)
        }
    }

    private fun checkNetWork() {
        // Called from onPrepared, so this check runs once for each prepared source.
        if (NetworkUtil.getNetworkType(context) == "MOBILE") {
            // Runs when the active network is mobile data. A stored "net" value of 1 lets
            // playback go on with only a toast. Otherwise playback pauses and the llNet prompt
            // stays until tvNet is tapped.
            if (PrefsCache.getInstance().getInt("net") == 1) {

                ToastUtils.showFormattedToast(context.getString(R.string.流量播放提示))

            } else {
                findViewById<LinearLayout>(R.id.llNet)?.visibility = VISIBLE
                mAliPlayer?.pause()
            }
        } else {
            // On any other network type the prompt is hidden.
            findViewById<LinearLayout>(R.id.llNet)?.visibility = GONE

        }
    }

    private fun getQuality() {
        array.clear()
        qualityArr.clear()
        // Needs a live, prepared player; showQualityWindow checks isPreparer before calling this.
        val mediaInfo: MediaInfo = mAliPlayer!!.mediaInfo
        val trackInfos = mediaInfo.trackInfos
        // Only TYPE_VOD tracks become options: for tracks [video, audio, LD vod, HD vod], array
        // becomes [2, 3] and qualityArr gets two labels. A definition outside the five codes gets
        // an empty label.
        for (info in trackInfos) {
            if (info.type == TrackInfo.Type.TYPE_VOD) { //清晰度流
                array.add(trackInfos.indexOf(info)) //下标 index
                qualityArr.add(
                    when (info.vodDefinition) {
                        "LD" -> context.getString(R.string.标清)
                        "SD" -> context.getString(R.string.高清)
                        "HD" -> context.getString(R.string.超清)
                        "FD" -> context.getString(R.string.流畅)
                        "OD" -> context.getString(R.string.原画)
                        else -> ""
                    }
                )
            }
        }
    }

    /**
     * 展示清晰度窗口
     */
    private fun showQualityWindow() {
        // The lists are rebuilt each time the window opens, and the chosen position is mapped to a
        // track index through setQuality.
        if (!isPreparer) return
        getQuality() //获取该视频的所有清晰度选项
        PopWindowUtil.getSimpleListPop(
            mContext, object :
                PopWindowUtil.InputResultListener {
                override fun onResult(pos: Int, content: String, window: PopupWindow) {
                    findViewById<TextView>(R.id.tvClarity)?.text = content
                    setQuality(pos)
                    window.dismiss()
                }
            }, qualityArr
        ).showAtLocation(
            findViewById<TextureRenderView>(R.id.preview),
            Gravity.RIGHT, 0, 0
        )
    }

    /**
     * 速度窗口
     * */
    private fun showSpeed() {
        // The options are fixed; on a pick, "1.5x" becomes 1.5f once the x is removed, and it is
        // passed to setSpeed.
        if (!isPreparer) return
        val list = arrayListOf<String>("0.5x", "1x", "1.5x", "2x")
        PopWindowUtil.getSimpleListPop(
            mContext, object :
                PopWindowUtil.InputResultListener {
                override fun onResult(pos: Int, content: String, window: PopupWindow) {
                    val speed = content.replace("x", "").toFloat()
                    setSpeed(speed)
                    window.dismiss()
                }
            }, list
        ).showAtLocation(
            findViewById<TextureRenderView>(R.id.preview),
            Gravity.RIGHT, 0, 0
        )
    }

    private fun insertRecord() {
        // Needs a VidSts source with a vid longer than one character; other sources never set
        // vidSts, so nothing is saved for them.
        if (vidSts?.vid != null && vidSts!!.vid.length > 1) {
            val record = VideoRecord()
            record.videoId = vidSts?.vid
            record.playTime = current
            record.videoName = vidSts?.vid
            // Deleting before inserting keeps one record per vid, and the name field also holds
            // the vid. Database exceptions are caught and ignored, so saving progress never stops
            // pause or release.
            try {
                deleteRecord()
                MyDataBase(mContext).insert(record)
            } catch (_: Exception) {

            }
        }
    }

    private fun cacheProgress() {
        // Saves only when more than 1000 ms have played and more than 1000 ms remain: at 500 ms or
        // 59500 ms of a 60000 ms video nothing is saved, while at 30000 ms it is.
        if (mAliPlayer!!.duration - current > 1000 && current > 1000) {
            insertRecord() //有效进度
        }
    }

    private fun deleteRecord() {
        try {
            // With a null vidSts, vid.toString() gives the text "null"; insertRecord calls this
            // only after checking the vid.
            MyDataBase(mContext).deleteForId(vidSts?.vid.toString())
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
