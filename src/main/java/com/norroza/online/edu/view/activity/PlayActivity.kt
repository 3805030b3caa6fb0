/*
 * Plays one video, whose URL comes from the launching intent, through an AliPlayer drawn on a
 * SurfaceView, with a play/pause button, a seek bar and an elapsed/total time label. onCreate
 * rewrites the URL, init and initPlayer build the player and its listeners, and prepare hands the
 * URL to the player; the prepared callback then starts playback. Player callbacks write the shared
 * fields current, playerStatus, isPreparer and isComplete, which clickPlay and the main-looper
 * handler read. getObsAuth and getAuth fetch a replacement address over HTTP, store it in url and
 * call prepare again.
 */
package com.norroza.online.edu.view.activity

import unnamed.privateSign
import unnamed.isPrivateSeverPath
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView

import com.aliyun.player.AliPlayer
import com.aliyun.player.AliPlayerFactory
import com.aliyun.player.IPlayer
import com.aliyun.player.bean.ErrorInfo
import com.aliyun.player.bean.InfoBean
import com.aliyun.player.bean.InfoCode
import com.aliyun.player.source.UrlSource
import com.aliyun.player.source.VidSts
import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.response.StsToken
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIActivity

import java.net.URLDecoder

import unnamed.AppConfig
import unnamed.LogUtil
import unnamed.NetworkUtil
import unnamed.TextStyleUtils
import unnamed.ToastUtils

class PlayActivity : UIActivity() {
    private val TAG = this.javaClass.name
    var aliPlayer: AliPlayer? = null
    /**
     * Latest position from InfoCode.CurrentPosition events, shown as milliseconds by
     * formatMillisAdaptive; the handler reads it, so the label lags the player by up to one tick.
     */
    private var current: Long = 0
    private var url = ""

    //是否是wifi
    private var isWifi = true

    //是否完成
    private var isComplete = false

    //是否准备就绪
    private var isPreparer = false
    /**
     * Last state from OnStateChangedListener, -1 until the first callback; clickPlay treats 3 as
     * playing.
     */
    private var playerStatus: Int = -1
    private val seekBarChangeListener: SeekBar.OnSeekBarChangeListener = object : SeekBar.OnSeekBarChangeListener{
        override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {

        }

        override fun onStartTrackingTouch(seekBar: SeekBar?) {

        }

        // Seeks only when the finger lifts, taking progress as a percentage: progress 25 with a
        // 200000 ms duration gives 0.25 * 200000 = 50000 ms.
        override fun onStopTrackingTouch(seekBar: SeekBar?) {
            LogUtil.error("移动" + seekBar?.progress)
            var f = seekBar!!.progress.toFloat() / 100 * aliPlayer!!.duration
            seek(f.toLong())
        }
    }
    /**
     * Bound to the main looper so UI writes triggered by player callbacks run on the UI thread.
     * Message 0 is the repeating progress tick, 1 refreshes only the time label, and 3 schedules a
     * 1.
     */
    private val handler: Handler = object :Handler(Looper.getMainLooper()){
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when(msg.what){
                0->{
                    val duration = aliPlayer!!.duration
                    val s = TextStyleUtils.formatMillisAdaptive(current)  + "/" +TextStyleUtils.formatMillisAdaptive(duration)

                    findViewById<SeekBar>(R.id.sPlay)?.apply {
                        // Percentage of the duration played: current 30000 of duration 120000
                        // gives 25.
                        progress = ( current.toFloat() / aliPlayer!!.duration.toFloat() * 100).toInt()
                    }
                    findViewById<TextView>(R.id.tTime).text = s
                    // Re-posting itself keeps the tick running once a second until pause or the
                    // error listener removes message 0.
                    sendEmptyMessageDelayed(0,1000)
                }
                1->{
                    val duration = aliPlayer!!.duration
                    val s = TextStyleUtils.formatMillisAdaptive(current) + "/" + TextStyleUtils.formatMillisAdaptive(duration)
                    findViewById<TextView>(R.id.tTime).text = s
                }
                // Sent on every state change; waiting 500 ms before message 1 lets the label pick
                // up the position after the change.
                3->{
                    sendEmptyMessageDelayed(1, 500)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // FLAG_SECURE keeps the window out of screenshots and screen recordings.
        window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        setContentView(R.layout.activity_play)
        intent.extras?.let {
            val url = it.getString("url", "")
            // The AppConfig.OSS_D1_DOMAIN host is swapped for a host built from
            // AppConfig.OSS_D1_BUCKET. url must be set before init, because initPlayer copies it
            // into the player's referrer.
            this.url = url.replace(AppConfig.OSS_D1_DOMAIN, AppConfig.OSS_D1_BUCKET + ".media.example")

            //初始化player
            init()

            //请求播放地址
            if (this.url.isNotEmpty()){
                // The private-path check and the signing both use the decoded URL; url keeps the
                // still-encoded form only for a path that is not private.
                val temp = URLDecoder.decode(this.url, "utf-8")
                if (temp.isPrivateSeverPath()) {
                    this.url = temp.privateSign()
                    // return@let leaves only the let block, so prepare runs once on either branch;
                    // with an empty url nothing is prepared and the play button stays inert, since
                    // isPreparer remains false.
                    prepare()
                    return@let
                }
                prepare()
            }
        }
    }

    private fun init() {
        findViewById<ImageView>(R.id.iPlay).setOnClickListener {
            // llNet is shown and playback left alone only when the device is offline and isWifi is
            // already false; any other tap hides llNet and toggles playback.
            if (!NetworkUtil.isNetworkConnected(this) && !isWifi) {
                isWifi = NetworkUtil.isNetworkConnected(this)
                findViewById<LinearLayout>(R.id.llNet).visibility = View.VISIBLE
                return@setOnClickListener
            }
            findViewById<LinearLayout>(R.id.llNet).visibility = View.GONE
            //播放or暂停
            clickPlay()
        }
        findViewById<ImageView>(R.id.iBack).setOnClickListener {
            onBackPressed()
        }
        initPlayer()
    }

    /**
     * Pauses when playing. Otherwise it acts only after a successful prepare, and after completion
     * it goes through replay, because the completion listener has already stopped the player.
     */
    private fun clickPlay() {
        // 3: the player is currently playing
        if (playerStatus == 3) {
            pause()
        } else if (isPreparer) {
            if (isComplete) replay() else start()
        }
    }

    /**
     * The referrer is read from url once here, so later changes to url do not reach it.
     */
    private fun initPlayer() {
        aliPlayer = AliPlayerFactory.createAliPlayer(this)
        val config = aliPlayer?.config
        config?.mReferrer = url
        aliPlayer?.setConfig(config)
        aliPlayer?.setOnPreparedListener(object :IPlayer.OnPreparedListener{
            // Undoes what prepare set up, hiding the loader and marking the player ready, then
            // starts playback without a tap.
            override fun onPrepared() {
                dismissLoading()
                isPreparer = true
                //start
                start()
            }
        })

        aliPlayer?.setOnErrorListener(object :IPlayer.OnErrorListener{
            // Stops the progress tick and clears isPreparer, so clickPlay ignores taps, unless the
            // state is 3, until a later prepare succeeds.
            override fun onError(info: ErrorInfo) {
                info.run {
                    ToastUtils.showFormattedToast(msg)
                    isPreparer = false
                    handler.removeMessages(0)
                    dismissLoading()
                }
            }
        })

        aliPlayer?.setOnCompletionListener(object :IPlayer.OnCompletionListener{
            // Setting isComplete routes the next play tap to replay instead of start.
            override fun onCompletion() {
                isComplete = true
                findViewById<ImageView>(R.id.iPlay).isSelected = false
                stop()
            }
        })

        aliPlayer?.setOnStateChangedListener(object :IPlayer.OnStateChangedListener{
            override fun onStateChanged(newState: Int) {
                playerStatus = newState
                handler.sendEmptyMessage(3)
            }
        })

        aliPlayer?.setOnInfoListener(object : IPlayer.OnInfoListener {
            override fun onInfo(infoBean: InfoBean) {
                if (infoBean.code != null) {
                    when (infoBean.code) {
                        // CurrentPosition is the only info code handled; every other code is
                        // ignored.
                        InfoCode.CurrentPosition -> {
                            var playerCurrentPosition = infoBean.extraValue
                            current = playerCurrentPosition
                        }

                        else -> {}
                    }
                }
            }
        })

        findViewById<SeekBar>(R.id.sPlay).setOnSeekBarChangeListener(seekBarChangeListener)
        val sfvPlay = findViewById<SurfaceView>(R.id.sfvPlay)
        // The player renders only while the surface exists: it is attached on creation, redrawn on
        // resize and detached on destruction.
        sfvPlay.holder.addCallback(object :SurfaceHolder.Callback{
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
    }

    /**
     * Stopping and re-preparing the same url restarts the video from the beginning; onPrepared
     * then starts it.
     */
    private fun replay() {
        isComplete = false
        findViewById<ImageView>(R.id.iPlay).isSelected = false
        stop()
        prepare()
        handler.sendEmptyMessageDelayed(0, 1000)
    }

    private fun start() {
        findViewById<ImageView>(R.id.iPlay).isSelected = true
        aliPlayer?.start()
        // The first progress tick fires one second after start.
        handler.sendEmptyMessageDelayed(0, 1000)
    }
    private fun seek(seek :Long) {
        aliPlayer?.seekTo(seek)
    }

    private fun pause() {
        findViewById<ImageView>(R.id.iPlay).isSelected = false
        aliPlayer?.pause()
        handler.removeMessages(0)
    }

    /**
     * Only pending message 3 is removed here; the 0 tick is cleared by pause or the error
     * listener.
     */
    private fun stop(){
        aliPlayer?.stop()
        handler.removeMessages(3)
    }

    /**
     * Each call replaces the data source with a new UrlSource for the current url, and isPreparer
     * stays false until onPrepared.
     */
    private fun prepare() {
        showLoading(TAG)
        isPreparer = false
        if (aliPlayer != null){
            val source = UrlSource()
            source.uri = url
            aliPlayer?.setDataSource(source)
            aliPlayer?.prepare()
        }
    }

    /**
     * Requests GET_VIDEO_URL with vid appended and the user token; a failure shows the message and
     * hides the loader.
     */
    private fun getVideo(vid: String) {
        OkHttpUtil.getInstance()
            .requestAsyncGet(Api().GET_VIDEO_URL + vid, TAG, object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {

                }

                override fun OnFailed(e: String?, code: Int) {
                    ToastUtils.showFormattedToast(e)
                    dismissLoading()
                }
            }, getToken())
    }

    /**
     * Parses the response data into an StsToken and copies its three credentials into vidSts.
     */
    private fun getSTS() {
        showLoading(true)
        OkHttpUtil.getInstance().requestAsyncGet(
            Api().GET_VIDEO_STS,
            TAG,
            object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    val stsToken = GsonUtil.fromJson(resp?.data, StsToken().javaClass) as StsToken
                    vidSts.accessKeyId = stsToken.accessKeyId
                    vidSts.accessKeySecret = stsToken.accessKeySecret
                    vidSts.securityToken = stsToken.securityToken
                }

                override fun OnFailed(e: String?, code: Int) {
                    ToastUtils.showFormattedToast(e)
                    dismissLoading()
                }
            },getToken()
        )
    }

    /**
     * Fills GET_VIDEO_OBS with vidSts.vid; returned data replaces url and triggers a fresh
     * prepare.
     */
    private fun getObsAuth(){
        showLoading(TAG)
        OkHttpUtil.getInstance()
            .requestAsyncGet(String.format(Api().GET_VIDEO_OBS, vidSts.vid), TAG,object : NetCallBack{
                override fun OnSuccess(resp: BaseResp?) {
                    resp?.run {
                        data?.let {
                            url = it
                            prepare()
                        }
                    }
                    dismissLoading()
                }

                override fun OnFailed(e: String?, code: Int) {
                    ToastUtils.showFormattedToast(e)
                    dismissLoading()
                }
            }, getToken())
    }

    /**
     * Sends the current url as a parameter, plus a bucketName when the url contains
     * AppConfig.OSS_CLOUD; returned data becomes the new url and is prepared.
     */
    private fun getAuth(){
        showLoading(TAG)
        val params = ArrayList<Param>()
        params.add(Param("url", url))
        if(url.contains(AppConfig.OSS_CLOUD)){
            params.add(Param("bucketName", AppConfig.OSS_BUCKET_PRIVATE_CLOUD_DRIVE))
        }
        OkHttpUtil.getInstance()
            .requestAsyncGet(Api().GET_OSS_AUTH, TAG,object : NetCallBack{
                override fun OnSuccess(resp: BaseResp?) {
                    resp?.run {
                        data?.let {
                            url = it
                            prepare()
                        }
                    }
                    dismissLoading()
                }

                override fun OnFailed(e: String?, code: Int) {
                    ToastUtils.showFormattedToast(e)
                    dismissLoading()
                }
            }, getToken(),params)
    }

    /**
     * Releases the native player once the activity is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        aliPlayer?.release()
    }

    /**
     * Pausing also cancels the tick; returning to the screen does not resume playback until the
     * user taps.
     */
    override fun onStop() {
        super.onStop()
        pause()
    }


    /**
     * Created with the activity; getSTS fills in its credentials and getObsAuth reads its vid.
     */
    private var vidSts = VidSts()
}
