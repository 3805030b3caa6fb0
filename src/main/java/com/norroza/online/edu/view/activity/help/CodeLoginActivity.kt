/*
 * Shows a QR code that packs the current host, login token and device details into one string, and
 * lets the user save that code as an image and send it to another app. onCreate builds the code
 * once for display. The share button builds it again, writes it to the image directory and passes
 * the file to a chooser, but only while storage permission is held. Without permission it asks
 * through a confirm dialog instead. createCode is the only source of the payload, so the shown
 * code and the shared code use the same format.
 */
package com.norroza.online.edu.view.activity.help

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.utils.DirManager
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.widget.MessageDialog
import kotlinx.android.synthetic.main.activity_code_login.*
import org.json.JSONObject
import java.io.File
import unnamed.AppConfig
import unnamed.BitmapUtils
import unnamed.CommandCipher
import unnamed.DateUtils
import unnamed.DeviceUtils
import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder

/**
 * 生成二维码 促登录
 */
class CodeLoginActivity : UIActivity() {
    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_code_login)
        cvTitle.setTitleWithBack("Help", this)

        // The payload is rendered as a 200-pixel square bitmap when the screen opens.
        val bitmap = QRCodeEncoder.syncEncodeQRCode(createCode(), 200)
        ivQrCode.setImageBitmap(bitmap)

        tvInfo.text = "v${DeviceUtils.getVersionName(this)}"

        btnShare.setOnClickListener {
            if (hasSDPermission()) {
                // A fresh code is built here rather than reusing the displayed bitmap, so the
                // shared image gets a new time-based shift argument.
                val bitmap = QRCodeEncoder.syncEncodeQRCode(createCode(), 200)
                // The same file name is used every time, so each share overwrites the previous
                // image before sending it.
                BitmapUtils().saveJpeg(bitmap, DirManager.imgPath + "/userHelp.png")
                try {
                    shareImage(DirManager.imgPath + "/userHelp.png")
                } catch (e: Exception) {
                    e.printStackTrace()
                    showToast(e.message.toString())
                }

            } else {
                showConfirmDlg(object : MessageDialog.ButtonClickListener {
                    override fun onClick(view: View, which: Int) {
                        // Only a press reported as 1 requests permission; any other button closes
                        // the dialog and nothing is shared.
                        if (which == 1) requestSDPermission()
                    }
                }, getString(R.string.cachePermisson))
            }
        }
    }

    /**
     * 拼接字符串
     * 操作标识+移位密文
     */
    fun createCode(): String {
        val obj = JSONObject()
        obj.put("host", Api().gethost())
        obj.put("token", getToken())
        obj.put("os", Build.VERSION.RELEASE)
        obj.put("manufacturer ", Build.MANUFACTURER)
        obj.put("model", Build.MODEL)
        // The result is AppConfig.OPERATION followed by the JSON text passed through shiftChars,
        // with the current time in seconds plus 30 as the shift argument.
        return AppConfig.OPERATION +
                CommandCipher().shiftChars(obj.toString(), DateUtils.nowSeconds() + 30)
    }

    /**
     * 分享二维码
     */
    fun shareImage(path: String) {
        //把图片转化为uri
        val uri= Uri.fromFile(File(path))
        // The image is offered as a file Uri with a generic image type, and the chooser lets the
        // user pick the receiving app.
        val shareIntent = Intent()
        shareIntent.action = Intent.ACTION_SEND
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri)
        shareIntent.type = "image/*"
        startActivity(Intent.createChooser(shareIntent, "分享到"))
    }
}
