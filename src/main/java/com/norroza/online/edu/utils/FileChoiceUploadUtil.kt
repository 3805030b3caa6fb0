/*
 * Offers the user a picker dialog and then launches the chosen capture or selection screen: the
 * system camera, the system image picker, ChoicePicActivity for multi-image or video picking, or
 * the Matisse picker. Each launch goes through context.startActivityForResult with one of the
 * companion request codes, so results arrive in the host activity's onActivityResult and not in
 * this class. The dialog's listener sends a tapped item to these launch methods. It reads state
 * set beforehand: explainView or explainQuesView, otherwise pic and isAll from setPic, plus
 * hasAll, fileType and MAX. After a camera launch, path keeps the target file's absolute path.
 */
package com.norroza.online.edu.utils

import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import com.norroza.online.edu.R
import com.norroza.online.edu.view.activity.ChoicePicActivity
import com.norroza.online.edu.widget.ChoicePicDialog
import com.norroza.online.edu.widget.ExplainQuesView
import com.norroza.online.edu.widget.ExplainView
import com.zhihu.matisse.MimeType
import java.io.File
import java.io.IOException
import com.zhihu.matisse.internal.entity.CaptureStrategy
import unnamed.DensityUtil
import unnamed.GlideImageLoader
import com.zhihu.matisse.Matisse
import unnamed.LogUtil
import unnamed.ImageSizeFilter
import unnamed.PhotoFileCreator

/**
 * Every request is started on the held activity, so that activity's onActivityResult receives the
 * CAMERA, GALLERAY and MATISSE results.
 */
class FileChoiceUploadUtil(private var context: AppCompatActivity) {

    private var pic: ArrayList<String> = ArrayList()
    /**
     * Upper limit on how many items may be picked, default 6; it is sent as max to
     * ChoicePicActivity and as maxSelectable to Matisse, and can be changed directly as a Java
     * field or through setMAX.
     */
    @JvmField var MAX = 6
    private var dialog: ChoicePicDialog? = null
    /**
     * pic and isAll come from setPic; the dialog listener uses them only when neither view is set,
     * and the video choice always uses them.
     */
    private var isAll = false
    private var hasAll = false
    /**
     * Sent as fileType to ChoicePicActivity by chooseGallery2; chooseVideo always sends video
     * instead.
     */
    private var fileType = "img"

    var path = ""
    private var photoUri: Uri? = null

    /**
     * Both view constructors open a dialog at once, so the view is assigned first for the listener
     * to route picks to it; this one shows showMatisseDialog and the next shows showAddDialog.
     */
    constructor(context: AppCompatActivity, ex: ExplainQuesView?) : this(context) {
        explainQuesView = ex
        showMatisseDialog()
    }
    constructor(context: AppCompatActivity, ex: ExplainView?) : this(context) {
        explainView = ex
        showAddDialog()
    }

    @JvmOverloads
    fun showAddDialog(camera: Int = View.VISIBLE, gallery: Int = View.VISIBLE, sdcard: Int = View.GONE) {
        // In debug builds the second argument is always View.VISIBLE, whatever gallery was passed.
        // Release builds pass gallery through.
        dialog = if (LogUtil.debug)
            ChoicePicDialog.newInstance(camera, View.VISIBLE, sdcard, View.GONE)
        else ChoicePicDialog.newInstance(camera, gallery, sdcard, View.GONE)
        dialog?.show(context.supportFragmentManager, "")
        // The listener is a single field, so every dialog shown by this instance routes taps the
        // same way.
        dialog?.setOnDialogItemListener(cameraAndGalleryListener)
    }

    @JvmOverloads
    fun showMatisseDialog(camera: Int = View.VISIBLE, matisse: Int = View.VISIBLE) {

        // In debug builds the last argument is always View.VISIBLE, whatever matisse was passed.
        dialog = if (LogUtil.debug)
            ChoicePicDialog.newInstance(camera, View.GONE, View.GONE, View.VISIBLE)
        else ChoicePicDialog.newInstance(camera, View.GONE, View.GONE, matisse)
        dialog?.show(context.supportFragmentManager, "")
        dialog?.setOnDialogItemListener(cameraAndGalleryListener)
    }

    fun takeCamera() {
        val takePhotoIntent = Intent("android.media.action.IMAGE_CAPTURE")
        var file: File? = null
        try {
            // If the file cannot be created, the exception is only printed and file stays null, so
            // no camera intent is started.
            file = PhotoFileCreator.createFile()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        if (file != null) {
            photoUri = null
            photoUri = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
                Uri.fromFile(file)
            else FileProvider.getUriForFile(context,
                    context.packageName + ".fileprovider", file)
            // Kept so the captured image can be found once the CAMERA result returns; each call
            // overwrites it.
            path = file.absolutePath
            takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri)
            context.startActivityForResult(takePhotoIntent, CAMERA)
            FileUtil().notifySystemToScan(path)
        }
    }

    fun takeCamera(ex: ExplainView?) {
        explainView = ex
        takeCamera()
    }

    fun chooseGallery(ex: ExplainView?) {
        explainView = ex
        // The picked image comes back as the result data under the GALLERAY request code.
        val tempIntent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        context.startActivityForResult(tempIntent, GALLERAY)
    }

    fun chooseGallery() {
        val tempIntent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        context.startActivityForResult(tempIntent, GALLERAY)
    }

    /**
     * The view's own pic list and isAll flag decide what ChoicePicActivity starts with.
     */
    fun chooseGallery2(ex: ExplainView) {
        this.explainView = ex
        chooseGallery2(ex.pic, ex.isAll)
    }

    fun chooseGallery3(ex: ExplainQuesView) {
        this.explainQuesView = ex
        chooseGallery2(ex.pic, ex.isAll())
    }

    /**
     * Keeps the caller's list reference, not a copy, so later changes the caller makes to that
     * list are seen here.
     */
    fun setPic(ex: ArrayList<String>, isAll: Boolean) {
        this.pic = ex
        this.isAll = isAll
    }

    fun setHasAll(hasAll: Boolean) {
        this.hasAll = hasAll
    }

    fun setType(fileType: String) {
        this.fileType = fileType
    }

    /**
     * Packs the selection and flags into extras for ChoicePicActivity under the keys data, isAll,
     * hasAll, max and fileType; a null list is stored as null under data.
     */
    fun chooseGallery2(ex: ArrayList<String>?, isAll: Boolean) {
        val bundle = Bundle()
        bundle.putStringArrayList("data", ex)
        bundle.putBoolean("isAll", isAll)
        bundle.putBoolean("hasAll", hasAll)
        bundle.putInt("max", MAX)
        bundle.putString("fileType", fileType)
        val intent = Intent()
        intent.setClass(context, ChoicePicActivity::class.java)
        intent.putExtras(bundle)
        context.startActivityForResult(intent, GALLERAY)
    }

    /**
     * Launches Matisse for images only, with at most MAX picks and portrait orientation; the third
     * ImageSizeFilter argument works out to 5 × 1024 × 1024 = 5,242,880. The CaptureStrategy
     * authority is written out in full, while takeCamera builds its authority from packageName.
     */
    fun chooseGallery1() {
        Matisse.from(context)
            .choose(MimeType.ofImage())// 选择 mime 的类型
            .theme(R.style.Matisse_Dracula)// 主题 暗色主题 R.style.Matisse_Dracula
            .countable(true)// 显示选择的数量
            .capture(false)// 是否提供拍照功能
            .captureStrategy(CaptureStrategy(true, "com.norroza.online.edu.fileprovider"))
            .maxSelectable(MAX)// 最大选择数量
            .addFilter(ImageSizeFilter(320, 320, 5 * 1024 * 1024))
            .gridExpectedSize(DensityUtil.dp2px(context, 90f))// 图片显示表格的大小
            .restrictOrientation(Configuration.ORIENTATION_PORTRAIT)
            .thumbnailScale(0.85f)// 缩放比例
            .imageEngine(GlideImageLoader())// 使用的图片加载引擎
            .forResult(MATISSE) // 设置作为标记的请求码
    }

    fun picSelector() {

    }

    /**
     * Works like chooseGallery2, but fileType is fixed to video and hasAll is not sent, and the
     * result shares the GALLERAY request code.
     */
    fun chooseVideo(ex: ArrayList<String>?, isAll: Boolean) {
        val bundle = Bundle()
        bundle.putStringArrayList("data", ex)
        bundle.putString("fileType", "video")
        bundle.putBoolean("isAll", isAll)
        bundle.putInt("max", MAX)
        val intent = Intent()
        intent.setClass(context, ChoicePicActivity::class.java)
        intent.putExtras(bundle)
        context.startActivityForResult(intent, GALLERAY)
    }

    fun setMAX(i: Int) {
        MAX = i
    }

    /**
     * Routes dialog taps by position code. explainView wins over explainQuesView, and with neither
     * set the pick falls back to pic and isAll from setPic; any other position does nothing.
     */
    private val cameraAndGalleryListener: ChoicePicDialog.OnDialogItemListener = object : ChoicePicDialog.OnDialogItemListener {
        override fun onItemClick(view: View, pos: Int) {
            when (pos) {
                16 -> // 拍照上传
                    takeCamera()
                32 -> // 多选上传
                    when {
                        explainView != null -> explainView?.let { chooseGallery2(it) }
                        explainQuesView != null -> explainQuesView?.let { chooseGallery3(it) }
                        else -> chooseGallery2(pic, isAll)
                    }
                48 -> // 选择视频
                    chooseVideo(pic, isAll)
                64 -> // Matisse 选图
                    chooseGallery1()
            }
        }
    }

    var imgFilter = arrayOf(".png", ".jpg", ".jpeg", ".gif", ".webp")
    var explainView: ExplainView? = null
    var explainQuesView: ExplainQuesView? = null
        /**
         * Only this class can assign it, through the constructor or chooseGallery3.
         */
        private set

    /**
     * Distinct request codes let the host activity tell apart the result of each launch.
     */
    companion object {
        const val CAMERA = 0x110
        const val GALLERAY = 0x111
        const val SDCARD = 0x112
        const val MATISSE = 0x113
    }
}
