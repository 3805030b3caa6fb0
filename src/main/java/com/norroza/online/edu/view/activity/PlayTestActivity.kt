/*
 * Plays one video by ID. onCreate reads "vId" from the extras, sets up the player view in init,
 * stores the ID on the shared VidSts and calls getSTS. getSTS fetches temporary credentials
 * asynchronously; when they arrive it fills the same VidSts and starts the player with prepare.
 * The player's full-screen callback requests landscape, and onConfigurationChanged switches the
 * player layout to match the new orientation. The activity pauses the player in onPause and
 * releases it in onDestroy.
 */
package com.norroza.online.edu.view.activity

import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import com.aliyun.player.source.VidSts
import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.response.StsToken
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.NoGrayUIActivity
import com.norroza.online.edu.widget.mAliPlayer
import kotlinx.android.synthetic.main.activity_play_test.*
import unnamed.ToastUtils

class PlayTestActivity : NoGrayUIActivity(){
    private val TAG = this::class.java.name
    /**
     * Two steps write this object: onCreate sets the vid, and the network callback sets the
     * credentials. prepare needs both, so it is called only from that callback.
     */
    private var vidSts = VidSts()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_play_test)
        // With no extras, neither init nor getSTS runs, so the player is never configured or
        // prepared.
        intent.extras?.let {
            val vid = it.getString("vId")
            init()
            // The vid is stored before the request starts, so the async success callback can see
            // it.
            vidSts.vid = vid
            getSTS()
        }
    }

    private fun init(){
        cvPlayer.setPlayerClick(object : com.norroza.online.edu.widget.mAliPlayer.PlayerCallback {
            override fun onFull() {
                // This only asks for landscape. The player's own layout changes in
                // onConfigurationChanged.
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            }

            override fun onErr(e: String) {
            }

            override fun onDir() {

            }

            override fun onSpeed() {

            }

            override fun onQues() {

            }

            override fun onPrepare() {
            }

            override fun onPlayClick(code: Int) {

            }

            override fun onComplete() {

            }

            // The player's back button behaves the same as the system back action.
            override fun onBack() {
                onBackPressed()
            }

            override fun onQuality() {

            }

            override fun onDlgTime() {

            }

            override fun onNote() {

            }

        })
        // INVISIBLE hides the top buttons but keeps their layout space.
        cvPlayer.setTopButtonVisible(View.INVISIBLE)
        // The player starts in its portrait layout.
        cvPlayer?.setVertical()
    }

    private fun getSTS(){
        OkHttpUtil.getInstance().requestAsyncGet(
            Api().GET_VIDEO_STS,
            TAG,
            object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    // The response's data string is parsed straight into an StsToken.
                    val token = GsonUtil.fromJson(resp?.data, StsToken().javaClass) as StsToken
                    vidSts.apply {
                        accessKeyId = token.accessKeyId
                        accessKeySecret = token.accessKeySecret
                        securityToken = token.securityToken
                    }
                    // If the vid is null or blank, the credentials are still stored but playback
                    // never starts.
                    if (!vidSts.vid.isNullOrBlank()){
                        cvPlayer.prepare(vidSts)
                    }
                }

                override fun OnFailed(error: String?, code: Int) {
                    ToastUtils.showToast(error)
                }
            },
            this.getToken()
        )
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Any orientation other than landscape falls back to the vertical layout.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
            cvPlayer.setHorizontal()
        }else{
            cvPlayer.setVertical()
        }
    }

    override fun onDestroy() {
        // The player is released before super.onDestroy.
        cvPlayer.release()
        super.onDestroy()
    }

    override fun onPause() {
        cvPlayer.pause()
        super.onPause()
    }
}
