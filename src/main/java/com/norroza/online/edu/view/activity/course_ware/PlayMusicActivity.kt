/*
 * Plays one audio file passed in the "url" and "name" extras, using the cvPlayer view. init
 * rewrites the storage domain in the URL and shows the name. It then calls prepare, which hands
 * the URL and name to the player as one accessory bean. getAuth instead asks the server for an
 * authorised URL and calls prepare with it. onPause pauses playback and onDestroy releases the
 * player.
 */
package com.norroza.online.edu.view.activity.course_ware

import unnamed.privateSign
import unnamed.isPrivateSeverPath
import android.os.Bundle

import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.response.student_careful.CarefulTask
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.view.UIActivity

import java.net.URLDecoder

import kotlinx.android.synthetic.main.activity_play_music.*

import unnamed.AppConfig
import unnamed.ToastUtils

/**
 * 播放音频
 * bundle参数：url：String 音频路径 name：String 音频名
 */
class PlayMusicActivity : UIActivity() {

    private val tag = this::class.java.name
    private var url = ""   //音频路径
    private var name = ""  //音频名

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_play_music)
        setStatusBar(false, true)
        init()
    }

    private fun init() {
        intent.extras?.let {
            val u = it.getString("url", "")
            // Any occurrence of OSS_D1_DOMAIN is swapped for the bucket-based media host before
            // playback.
            url = u.replace(AppConfig.OSS_D1_DOMAIN, AppConfig.OSS_D1_BUCKET + ".oss-media.example")
            name = it.getString("name", "")
            tvName.text = name
            if (url.isPrivateSeverPath() && !url.contains("")) {
                // The path is URL-decoded first, so privateSign receives the decoded form.
                url = URLDecoder.decode(url, "utf-8")
                url = url.privateSign()
                prepare()
            } else {
                prepare()
            }
        }
        ivBack.setOnClickListener {
            onBackPressed()
        }
        cvPlayer.setBackGround(R.drawable.transparent0)
    }


    /**
     * 获取音频的授权地址
     */
    private fun getAuth() {
        showLoading(tag)
        val list = ArrayList<Param>()
        Param("url", this.url).apply { list.add(this) }
        // Cloud-drive URLs also send the bucket name of the private cloud drive, so the server
        // authorises against that bucket.
        if (url.contains(AppConfig.OSS_CLOUD)) {
            Param("bucketName", AppConfig.OSS_BUCKET_PRIVATE_CLOUD_DRIVE).apply { list.add(this) }
        }
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_OSS_AUTH, tag,
            object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    resp?.run {
                        data?.run {
                            // The server's data string replaces url and playback is set up with
                            // it; a null response or null data leaves url unchanged and sets up
                            // nothing, though the loading indicator is still dismissed.
                            url = this
                            prepare()
                        }
                    }
                    dismissLoading()
                }

                override fun OnFailed(e: String?, code: Int) {
                    ToastUtils.showFormattedToast(e)
                    dismissLoading()
                }
            }, getToken(), list
        )
    }

    /**
     * 播放音频
     */
    private fun prepare() {
        // cvPlayer takes an AccessoryInfoListBean, so the URL and name are wrapped in one.
        val data = CarefulTask.AccessoryInfoListBean()
        data.url = url
        data.name = name
        cvPlayer.setAccessory(data)
    }

    override fun onPause() {
        super.onPause()
        // Playback stops whenever the screen leaves the foreground.
        cvPlayer.pausePlayback()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The player is released when the activity is destroyed, so it holds nothing after the
        // screen closes.
        cvPlayer.release()
    }


}
