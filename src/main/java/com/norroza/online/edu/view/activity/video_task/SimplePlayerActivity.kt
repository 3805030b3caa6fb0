/*
 * Plays one video in a secure window and switches between a fixed-height portrait player and a
 * full-screen landscape one. onCreate decodes the url extra, decodes it again and signs it when
 * isPrivateSeverPath reports it as private, and starts playback. The fullscreen button and the
 * back key only request an orientation. onConfigurationChanged, which is delivered only when the
 * activity handles orientation changes itself, then resizes the player from the sizes captured in
 * initSize and toggles full-screen mode. Lifecycle callbacks pause, resume and release the player.
 * Two helpers can fetch a play url from the server, store it in url and restart playback.
 */
package com.norroza.online.edu.view.activity.video_task

import unnamed.privateSign
import unnamed.isPrivateSeverPath
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.view.NoGrayUIActivity
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer
import java.net.URLDecoder
import unnamed.AppConfig
import unnamed.LogUtil
import com.shuyu.gsyvideoplayer.player.SystemPlayerManager
import com.shuyu.gsyvideoplayer.player.PlayerFactory
import unnamed.StatusBarUtil
import unnamed.DensityUtil
import unnamed.ToastUtils

class SimplePlayerActivity : NoGrayUIActivity() {

    private val mTAG = this.javaClass.name

    private var url = ""
    private var name = ""
    /**
     * Portrait player size in pixels as width then height.
     */
    private val normal = arrayOf(0, 0)
    /**
     * Screen width then height, captured while in portrait.
     */
    private val full = arrayOf(0, 0)
    /**
     * Mirrors the last orientation seen by onConfigurationChanged.
     */
    private var isVertical = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // FLAG_SECURE keeps screenshots and screen recordings of this window from showing its
        // content.
        window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        setContentView(R.layout.activity_simple_player)
        // Set on the factory before setUp so the player is built on the system media player
        // manager.
        PlayerFactory.setPlayManager(SystemPlayerManager::class.java)
        intent?.also {
            it.extras?.also { values ->
                url = URLDecoder.decode(values.getString("url", ""), "utf-8")
                name = values.getString("name", "")
                if (url.isPrivateSeverPath()) {
                    // Decodes again before signing, so a url that was encoded twice in the extra
                    // reaches privateSign fully decoded.
                    url = (URLDecoder.decode(url, "utf-8")).privateSign()
                }
                // Runs only when extras exist; without them the back button and sizes are still
                // set up, but nothing plays.
                initPlayer()
            }
        }
        val player = findViewById<StandardGSYVideoPlayer>(R.id.cvPlayer)
        player.backButton.setOnClickListener { onBackPressed() }
        initSize()
    }

    private fun initPlayer() {
        // Reads the url field, so the server callbacks can replace url and then call this.
        initPlayer(url)
    }

    private fun initPlayer(playUrl: String) {
        LogUtil.info(mTAG, playUrl)
        // The false argument turns off caching while playing; name becomes the title shown.
        findViewById<StandardGSYVideoPlayer>(R.id.cvPlayer)!!.setUp(playUrl, false, name)
        findViewById<StandardGSYVideoPlayer>(R.id.cvPlayer)!!.titleTextView.visibility = View.VISIBLE
        findViewById<StandardGSYVideoPlayer>(R.id.cvPlayer)!!.backButton.visibility = View.VISIBLE
        findViewById<StandardGSYVideoPlayer>(R.id.cvPlayer)!!.backButton.setImageResource(R.mipmap.btn_last)
        findViewById<StandardGSYVideoPlayer>(R.id.cvPlayer)!!.fullscreenButton.setOnClickListener { showFullScreen() }
        // Enables touch gestures on the player surface.
        findViewById<StandardGSYVideoPlayer>(R.id.cvPlayer)!!.setIsTouchWiget(true)
        findViewById<StandardGSYVideoPlayer>(R.id.cvPlayer)!!.startPlayLogic()
    }

    private fun initSize() {
        // For example, a 1080×2340 portrait screen gives full = [1080, 2340], and at density 3
        // normal becomes [1080, 630].
        full[0] = DensityUtil.getScreenSize(this)[0]
        full[1] = DensityUtil.getScreenSize(this)[1]
        normal[0] = DensityUtil.getScreenSize(this)[0]
        normal[1] = DensityUtil.dp2px(this, 210f)
    }


    private fun showFullScreen() {
        // Forcing landscape rotates the screen at once. SENSOR_LANDSCAPE then lets the sensor
        // choose either landscape side; back returns to portrait.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
    }

    private fun initFull() {
        val player = findViewById<StandardGSYVideoPlayer>(R.id.cvPlayer)
        val params = player.layoutParams
        // Width and height are swapped because the sizes were read in portrait, so 1080×2340
        // becomes 2340 wide and 1080 tall.
        params.height = full[0]
        params.width = full[1]
        player.layoutParams = params
        StatusBarUtil.setFullScreen(this)
    }

    private fun initVertical() {
        val player = findViewById<StandardGSYVideoPlayer>(R.id.cvPlayer)
        val params = player.layoutParams
        // Back to the full screen width and the fixed 210dp height.
        params.height = normal[1]
        params.width = normal[0]
        player.layoutParams = params
        StatusBarUtil.clearFullScreen(this)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Any orientation other than landscape, including undefined, is handled as portrait.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isVertical = false
            initFull()
        } else {
            isVertical = true
            initVertical()
        }
    }

    override fun onBackPressed() {
        // In landscape, back returns to portrait instead of closing. A second press then leaves.
        // SENSOR_PORTRAIT keeps it upright while the sensor picks which side is up.
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
        } else {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        // Releases the player before the activity is torn down.
        findViewById<StandardGSYVideoPlayer>(R.id.cvPlayer).release()
        super.onDestroy()
    }

    override fun onPause() {
        findViewById<StandardGSYVideoPlayer>(R.id.cvPlayer).onVideoPause()
        super.onPause()
    }

    override fun onResume() {
        findViewById<StandardGSYVideoPlayer>(R.id.cvPlayer).onVideoResume()
        super.onResume()
    }

    //    获取oss视频播放链接
    private fun getOssAuth() {
        // Both callbacks dismiss this loading indicator, whether the request succeeds or fails.
        showLoading(mTAG)
        val param: MutableList<Param> = ArrayList()
        param.add(Param("url", url))
        // The bucket name is sent only for urls containing the OSS_CLOUD marker.
        if (url.contains(AppConfig.OSS_CLOUD)) {
            param.add(Param("bucketName", AppConfig.OSS_BUCKET_PRIVATE_CLOUD_DRIVE))
        }
        OkHttpUtil.getInstance()
                .requestAsyncGet(Api().GET_OSS_AUTH, mTAG, object : NetCallBack {

                    override fun OnSuccess(resp: BaseResp?) {
                        // If there is no data, url and the player stay unchanged, but loading is
                        // still dismissed.
                        if (resp != null && resp.data != null) {
                            url = resp.data
                            initPlayer()
                        }
                        dismissLoading()
                    }

                    override fun OnFailed(e: String?, code: Int) {
                        ToastUtils.showFormattedToast(e)
                        dismissLoading()
                    }

                }, getToken(), param)
    }

    //    获取obs视频播放链接
    private fun getObsAuth(obsToken: String) {
        showLoading(mTAG)
        OkHttpUtil.getInstance()
                .requestAsyncGet(String.format(Api().GET_VIDEO_OBS, obsToken), mTAG, object : NetCallBack {

                    override fun OnSuccess(resp: BaseResp?) {
                        // Same handling as the OSS reply: a non-null data value replaces url and
                        // restarts playback.
                        if (resp != null && resp.data != null) {
                            url = resp.data
                            initPlayer()
                        }
                        dismissLoading()
                    }

                    override fun OnFailed(e: String?, code: Int) {
                        ToastUtils.showFormattedToast(e)
                        dismissLoading()
                    }

                }, getToken())
    }
}
