/*
 * Takes a photo with a custom camera view and returns the saved file path to the caller. The
 * shutter button checks permission, and then the jpeg callback writes the bytes to disk in one of
 * two modes chosen by the "crop" extra. In normal mode it saves the file and sends handler message
 * 0, which stamps the server time and shows the confirm button. In crop mode it saves a .png,
 * waits 500 ms, and launches the system crop activity with request 409. A successful crop opens a
 * full-screen preview popup. Cancel discards the current photo and restarts the preview, or leaves
 * the screen when no photo exists.
 */
package com.norroza.online.edu.view.activity.check_behavior

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.hardware.Camera
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.provider.MediaStore
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.PopupWindow
import android.widget.TextView

import com.bm.library.PhotoView
import com.norroza.online.edu.R
import com.norroza.online.edu.base.MyApplication
import com.norroza.online.edu.utils.DirManager
import com.norroza.online.edu.utils.FileUtil
import com.norroza.online.edu.utils.SpanStringUtils
import com.norroza.online.edu.view.NoGrayUIActivity

import java.io.File

import kotlinx.android.synthetic.main.activity_behavior_camera.*

import unnamed.AppConfig
import unnamed.BitmapUtils
import unnamed.DateUtils
import unnamed.ImageLoader2

/**
 * 拍摄行为展示数据界面 控制相机
 */
class TBehaviorCameraActivity : NoGrayUIActivity() {
    /**照片保存路径*/
    private var defaultPath = ""
    /**图片uri*/
    private var imgUri: Uri? = null
    /**是否裁剪*/
    private var needCrop: Boolean = false
    /**快门回调*/
    private val mShutterCallback = Camera.ShutterCallback {
    }
    /**拍照回调（没有图片数据）*/
    private val rawPictureCallback = Camera.PictureCallback { bytes, camera ->
        }
    /**当前照片路径*/
    private var mFilePath = ""
    /**拍照回调（有图片数据）*/
    private val jpegPictureCallback = Camera.PictureCallback { bytes, camera ->
        if (needCrop) {
            // Crop mode writes into the download directory under a name built from the user id and
            // the server time, and ignores defaultPath.
            mFilePath = DirManager.downloadPath + File.separator + getUser_2()?.id + "_" + MyApplication.getInstance()?.serverNowTime + ".png"
            BitmapUtils().saveBytesAsJpeg(bytes, mFilePath)
            FileUtil().notifySystemToScan(mFilePath)
            // The same uri serves as the crop input and, through EXTRA_OUTPUT, as its output, so
            // the cropped result is written back over mFilePath.
            imgUri = FileUtil().getFileUri(mFilePath, this)
            startCrop()
        } else {
            // A new file name is generated only when defaultPath is still the default image
            // directory. A path supplied by the caller is used as the full file path and is
            // overwritten.
            mFilePath = if (defaultPath == DirManager.imgPath) defaultPath + File.separator + getUser_2()?.id + "_" + MyApplication.getInstance()?.serverNowTime + ".jpg" else defaultPath
            BitmapUtils().saveCompressedBytes(bytes, mFilePath)
            FileUtil().notifySystemToScan(mFilePath)
            // Changes to the UI are routed through the handler on the main looper.
            handler.sendEmptyMessage(0)
        }
    }
    /**更新时间*/
    private val handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                // Message 0 marks a finished capture: it shows the capture time and swaps the
                // shutter button for the confirm button.
                0 -> {
                    val time = MyApplication.getInstance()?.serverNowTime
                    val str = DateUtils.formatTimestamp(time, "HH:mm:ss yyyy.MM.dd").toString()
                    // The date alone is passed as the part of the full string that
                    // setColorSizeText styles.
                    val day = DateUtils.formatTimestamp(time, "yyyy.MM.dd")
                    tvTime.text = SpanStringUtils.setColorSizeText(str, day, AppConfig.colorWhite, 0.5f)
                    ivTake.visibility = View.GONE
                    tvConfirm.visibility = View.VISIBLE
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_behavior_camera)
        init()
    }

    /** initialise */
    private fun init() {
        // This is set before the extras are read, so it has a value even when the intent has none.
        defaultPath = DirManager.imgPath
        ivBack.setOnClickListener {
            onBackPressed()
        }
        ivTake.setOnClickListener {
            if (hasPermission()) {
                sfvCamera.takePhoto(mShutterCallback, rawPictureCallback, jpegPictureCallback)
            } else {
                // Without permission a tap only requests it, and the user must tap again to shoot.
                requestPermission()
            }
        }
        cancel.setOnClickListener {
            // An empty mFilePath means no photo has been taken yet.
            if (mFilePath.isEmpty()) {
                onBackPressed()
            } else {
                deleteFile()
                ivTake.visibility = View.VISIBLE
                tvConfirm.visibility = View.GONE
                sfvCamera.startPreview()
                // Clearing the path makes the next cancel leave the screen instead of resetting
                // again.
                mFilePath = ""
                tvTime.text = ""
            }
        }
        tvConfirm.setOnClickListener({
            val bundle = Bundle()
            bundle.putString("path", mFilePath)
            setResultOk(bundle)
        })
        ivChange.setOnClickListener({
            sfvCamera.switchCamera()
        })
        intent.extras?.let {
            // When the path extra is missing, the default directory is kept, which turns on
            // automatic file naming in the jpeg callback.
            defaultPath = it.getString("path", DirManager.imgPath)
            needCrop = it.getBoolean("crop", false)
        }
        ivTake.visibility = View.VISIBLE
        if (needCrop) sfvCamera.switchCamera()
    }

    /** Start the crop */
    private fun startCrop() {
        // The crop launch runs on the main looper after 500 ms, and the saved file passes through
        // autoRotateImage first.
        handler.postDelayed({
            BitmapUtils().autoRotateImage(mFilePath)
            val intent = Intent("com.android.camera.action.CROP")
            intent.setDataAndType(imgUri,"image/*")
            // This asks for a square 450 by 450 crop. With return_data set to false, the result
            // goes to imgUri instead of coming back as a bitmap.
            intent.putExtra("aspectX", 1)
            intent.putExtra("aspectY", 1)
            intent.putExtra("outputX", 450)
            intent.putExtra("outputY", 450)
            intent.putExtra("circleCrop", false)
            intent.putExtra("noFaceDetection", true)
            intent.putExtra("crop", true)
            intent.putExtra("return_data", false)
            intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString())
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri)

            // grant read and write access to the image uri
            intent.flags= Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
            // Request code 409 is matched in onActivityResult.
            startActivityForResult(intent, 409)
        }, 500)
    }

    private fun deleteFile() {
        FileUtil().delete(mFilePath)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes a pending time-update message so it does not touch the views after destroy.
        handler.removeMessages(0)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful crop opens the preview; after any other result the file stays and the
        // screen is unchanged.
        if (resultCode == Activity.RESULT_OK && requestCode == 409) {
            showDialog()
        }
    }

    /**
     * 显示弹窗
     */
    private fun showDialog() {
        val mInflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val v = mInflater.inflate(R.layout.activity_photo_view, null)
        val photoView = v.findViewById<PhotoView>(R.id.photoView)
        val cancelBtn = v.findViewById<ImageButton>(R.id.cancelBtn)
        val cancelTv = v.findViewById<TextView>(R.id.cancelTv)
        val confirmBtn = v.findViewById<ImageButton>(R.id.confirmBtn)
        // The popup is full-screen and focusable, and touches outside it do not dismiss it.
        val pop = PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        val dw = resources.getDrawable(R.drawable.transparent)
        ImageLoader2.loadImageWithCache(this, photoView, mFilePath)
        confirmBtn.visibility = View.VISIBLE
        cancelTv.text = getString(R.string.请确认头像是否清晰)
        cancelTv.setTextColor(Color.parseColor("#E93939"))
        cancelBtn.setOnClickListener {
            // Rejecting reuses the cancel button's logic to delete the photo and return to the
            // live preview.
            cancel.performClick()
            pop.dismiss()
            onResume()
        }
        confirmBtn.setOnClickListener {
            pop.dismiss()
            val b = Bundle()
            // Confirming returns the same "path" bundle as tvConfirm does.
            b.putString("path", mFilePath)
            setResultOk(b)
        }
        pop.setBackgroundDrawable(dw)
        pop.isFocusable = true
        pop.isOutsideTouchable = false
        pop.showAtLocation(window.decorView, Gravity.CENTER, 0, 0)
    }
}
