/*
 * Captures a photo with a CameraX CameraView into a new PNG file, stamps the current server time
 * onto it, and returns the stamped file's path to the caller. A shutter press disables the
 * controls and starts a capture on a single background thread. The save or error callback posts
 * back to the main thread, where it re-enables the controls and, after a save, switches to review
 * mode and shows the stamped image. Confirm returns the result under "path", and cancel picks a
 * fresh output file before going back to shooting mode. A successful crop result (request 409)
 * opens a full-screen popup that can return the unstamped file instead.
 */
package com.norroza.online.edu.view.activity.camera

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView

import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.view.CameraView
import androidx.core.app.ActivityCompat

import com.bm.library.PhotoView
import com.norroza.online.edu.R
import com.norroza.online.edu.base.CustomClickListener
import com.norroza.online.edu.base.MyApplication
import com.norroza.online.edu.utils.DirManager
import com.norroza.online.edu.utils.SpanStringUtils
import com.norroza.online.edu.view.UIActivity

import java.io.File
import java.util.concurrent.Executors
import java.util.concurrent.ExecutorService

import unnamed.BitmapUtils
import unnamed.AppConfig
import unnamed.ImageLoader2
import unnamed.ToastUtils
import unnamed.glide
import unnamed.show
import unnamed.visible
import unnamed.toDateOnly
import unnamed.toTimeThenDate

class TakeCameraxActivity : UIActivity() {
    /**
     * Single worker thread that runs the capture callbacks; it is created on first access and shut
     * down in onDestroy.
     */
    private val executorService: ExecutorService by lazy { Executors.newSingleThreadExecutor() }
    /**
     * Built from saveFile and rebuilt whenever saveFile changes, so a capture always writes to the
     * current file.
     */
    private var pictureConfig: ImageCapture.OutputFileOptions? = null
    var saveFile: File? = null
    private var imgUri: Uri? = null
    /**
     * Path of the watermarked copy from addWatermark; the confirm button returns this, not
     * saveFile.
     */
    var newPath: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_take_camerax)
        // A missing "title" extra, or no extras at all, leaves the title empty.
        findViewById<TextView>(R.id.tvTitle).text =
            intent.extras?.getString("title") ?: ""
        init()
    }

    /**
     * Marks the previous file for deletion when the JVM exits, names a new file img_<current
     * millis>.png under DirManager.imgPath, and rebuilds pictureConfig for it. It must run before
     * any capture, because takePicture dereferences pictureConfig with !!.
     */
    private fun recreateInit() {
        saveFile?.deleteOnExit()
        saveFile = File(DirManager.imgPath).resolve("img_${System.currentTimeMillis()}.png")
        pictureConfig = ImageCapture.OutputFileOptions.Builder(saveFile!!).build()
    }

    private fun init() {
        recreateInit()
        findViewById<CameraView>(R.id.sfvCamera).apply {
            captureMode = CameraView.CaptureMode.IMAGE
            // This only requests the permission; the camera is bound below whatever the outcome.
            if (ActivityCompat.checkSelfPermission(
                    this@TakeCameraxActivity,
                    Manifest.permission.CAMERA
                ) != PackageManager.PERMISSION_GRANTED
            ) requestPermission(Manifest.permission.CAMERA)
        }
        intent.extras?.let {
            // "face" defaults to 1 and goes straight to cameraLensFacing; 0, the CameraX
            // front-lens value, also shows the face-photo toast.
            if (it.getInt("face", 1) == 0) {
                showToast(getString(R.string.facePicToast))
            }
            findViewById<CameraView>(R.id.sfvCamera).cameraLensFacing = it.getInt("face", 1)
        }
        findViewById<CameraView>(R.id.sfvCamera).bindToLifecycle(this)
        // The callbacks run on executorService, so every view change is posted to the main looper.
        val imageCapture = object : ImageCapture.OnImageSavedCallback {
            override fun onImageSaved(outputFileResults: ImageCapture.OutputFileResults) {
                Handler(Looper.getMainLooper()).post {
                    changeStatus(true)
                    toggleOk(true)
                    // serverNowTime!! throws a NullPointerException if the application instance or
                    // its server time is null.
                    findViewById<TextView>(R.id.tvTime).text =
                        SpanStringUtils.setColorSizeText(
                            (MyApplication.getInstance()?.serverNowTime!!).toTimeThenDate(),
                            (MyApplication.getInstance()?.serverNowTime!!).toDateOnly(),
                            AppConfig.colorWhite,
                            0.5f
                        )
                    // Stamp the shown server time onto the saved photo
                    newPath = BitmapUtils().addWatermark(
                        Color.WHITE,
                        findViewById<TextView>(R.id.tvTime).text.toString(),
                        saveFile!!.absolutePath
                    )
                    findViewById<ImageView>(R.id.ivPic).glide(newPath)
                }
            }

            // On failure only the controls are re-enabled; the screen stays in shooting mode and
            // the same saveFile is reused for the next try.
            override fun onError(exception: ImageCaptureException) {
                Handler(Looper.getMainLooper()).post {
                    changeStatus(true)
                    ToastUtils.showToast(exception.localizedMessage)
                }
            }
        }
        findViewById<ImageView>(R.id.ivTake).setOnClickListener(object : CustomClickListener() {
            // Disabling every control until a callback fires blocks a second capture or a camera
            // switch mid-save.
            override fun onNoDoubleClick(v: View) {
                changeStatus(false)
                findViewById<CameraView>(R.id.sfvCamera).takePicture(
                    pictureConfig!!,
                    executorService,
                    imageCapture
                )
            }
        })
        findViewById<TextView>(R.id.tvConfirm).setOnClickListener(object : CustomClickListener() {
            override fun onNoDoubleClick(v: View) {
                // This is reachable only in review mode, which onImageSaved turns on after it sets
                // newPath.
                setResultOk(Bundle().apply { putString("path", newPath) })
            }
        })
        findViewById<ImageView>(R.id.ivChange).setOnClickListener {
            findViewById<CameraView>(R.id.sfvCamera).toggleCamera()
        }
        findViewById<TextView>(R.id.cancel).setOnClickListener(object : CustomClickListener() {
            override fun onNoDoubleClick(v: View) {
                // A new output file is allocated before returning to shooting mode; newPath keeps
                // its old value until the next save.
                recreateInit()
                toggleOk(false)
            }
        })
        findViewById<ImageView>(R.id.ivBack).setOnClickListener { onBackPressed() }
        // Starts in shooting mode, with the shutter and switch visible and confirm, cancel and the
        // preview hidden.
        toggleOk(false)
    }

    /**
     * true gives review mode and false gives shooting mode; the two groups of views are always
     * shown opposite to each other.
     */
    fun toggleOk(state: Boolean) {
        findViewById<ImageView>(R.id.ivTake).visible(!state)
        findViewById<ImageView>(R.id.ivChange).visible(!state)
        findViewById<TextView>(R.id.tvConfirm).visible(state)
        findViewById<TextView>(R.id.cancel).visible(state)
        findViewById<ImageView>(R.id.ivPic).visible(state)
    }

    /**
     * false during a capture disables all five buttons, and true restores them; tvTime visibility
     * follows the opposite value.
     */
    fun changeStatus(status: Boolean) {
        findViewById<ImageView>(R.id.ivTake).isEnabled = status
        findViewById<TextView>(R.id.cancel).isEnabled = status
        findViewById<TextView>(R.id.tvConfirm).isEnabled = status
        findViewById<ImageView>(R.id.ivChange).isEnabled = status
        findViewById<ImageView>(R.id.ivBack).isEnabled = status
        findViewById<TextView>(R.id.tvTime).show(!status)
    }

    override fun onDestroy() {
        super.onDestroy()
        executorService.shutdown()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled results are ignored; 409 is the request code used by startCrop.
        if (resultCode != RESULT_OK) return
        when (requestCode) {
            409 -> showDialog()
        }
    }

    private fun startCrop(path: String) {
        // After a 500 ms delay it auto-rotates the image at path, then asks the system crop
        // activity for a 1:1, 450x450 PNG written to imgUri. URI read and write grants let the
        // crop app access that URI.
        Handler(Looper.getMainLooper()).postDelayed({
            BitmapUtils().autoRotateImage(path)
            startActivityForResult(Intent("com.android.camera.action.CROP").apply {
                setDataAndType(imgUri, "image/*")
                putExtra("aspectX", 1)
                putExtra("aspectY", 1)
                putExtra("outputX", 450)
                putExtra("outputY", 450)
                putExtra("circleCrop", false)
                putExtra("noFaceDetection", true) //是否去除人脸检测
                putExtra("crop", true)
                putExtra("return_data", false)
                putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString())
                putExtra(MediaStore.EXTRA_OUTPUT, imgUri)
                flags = Intent.FLAG_GRANT_READ_URI_PERMISSION or
                        Intent.FLAG_GRANT_WRITE_URI_PERMISSION
            }, 409)
        }, 500)
    }

    /**
     * A full-screen popup previews the unstamped saveFile and asks the user to confirm that the
     * photo is clear.
     */
    private fun showDialog() {
        val inflater =
            getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val pw = inflater.inflate(R.layout.activity_photo_view, null)
        val photoView = pw.findViewById<PhotoView>(R.id.photo_view)
        val backBtn = pw.findViewById<ImageButton>(R.id.backBtn)
        val photo_view_tip = pw.findViewById<TextView>(R.id.photo_view_tip)
        val confirmBtn = pw.findViewById<ImageButton>(R.id.confirmBtn)
        val popup = PopupWindow(
            pw,
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        val dw = resources.getDrawable(R.drawable.transparent)
        ImageLoader2.loadImageWithCache(this, photoView, saveFile!!.absolutePath)
        confirmBtn.visibility = View.VISIBLE
        photo_view_tip.text = getString(R.string.请确认头像是否清晰)
        photo_view_tip.setTextColor(Color.parseColor("#E93939"))
        // Back reuses the cancel button's handler, which allocates a new file and returns to
        // shooting mode.
        backBtn.setOnClickListener {
            findViewById<TextView>(R.id.cancel).performClick()
            popup.dismiss()
            onResume()
        }
        confirmBtn.setOnClickListener {
            popup.dismiss()
            // This returns the raw saveFile path, not the watermarked newPath.
            setResultOk(Bundle().apply { putString("path", saveFile!!.absolutePath) })
        }
        popup.setBackgroundDrawable(dw)
        // Focusable so that it takes key and touch input; touches outside it do not dismiss it.
        popup.isFocusable = true
        popup.isOutsideTouchable = false
        popup.showAtLocation(window.decorView, Gravity.CENTER, 0, 0)
    }
}
