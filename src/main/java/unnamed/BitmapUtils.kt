/*
 * Decodes, downsamples, re-encodes and saves bitmaps to files or to the MediaStore gallery, and
 * sets bounds on Drawables. compressImageIfLarge is the main entry point. It skips small or
 * non-image files and clears the target under DirManager.imgPath. It then calls saveSampledImage
 * at sample size 2, and on an error or an empty result it retries once through compressFallback at
 * size 8. The save methods decode with BitmapFactory.Options, copy or draw into a new Bitmap, then
 * compress into a FileOutputStream that they flush and close themselves. autoRotateImage and
 * addWatermark read a file path and write their result back to disk, either over the source or
 * beside it.
 */
package unnamed

import android.annotation.SuppressLint
import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.util.Base64
import android.util.Log
import androidx.annotation.DrawableRes

import com.norroza.online.edu.R
import com.norroza.online.edu.utils.DirManager
import com.norroza.online.edu.utils.FileUtil

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream

/**
 * Holds no state, so each call can use a fresh instance, as leftRes does.
 */
class BitmapUtils {
    fun toBitmap(drawable: Drawable): Bitmap {
        // The cast throws ClassCastException for any Drawable that is not a BitmapDrawable, such
        // as a vector or shape drawable.
        return (drawable as BitmapDrawable).bitmap
    }

    fun saveSampledImage(oldPath: String, newPath: String, inSampleSize: Int=2){
        val opts = BitmapFactory.Options()
        // RGB_565 uses 2 bytes per pixel and inSampleSize 2 halves each side, so a 4000x3000 photo
        // decodes to 2000x1500, about 6,000,000 bytes, logged as 5M after integer division.
        opts.inPreferredConfig = Bitmap.Config.RGB_565
        opts.inSampleSize= inSampleSize
        // decodeFile returns null for a missing or undecodable file, which takes the else branch
        // and writes nothing.
        val bitMap = BitmapFactory.decodeFile(oldPath,opts)
        val matrix = Matrix()
        if (bitMap != null) {
            // The identity Matrix makes createBitmap return a same-size copy, so the logged size
            // and dimensions describe the written image too.
            val resizeBit = Bitmap.createBitmap(bitMap, 0, 0, bitMap.width, bitMap.height, matrix, true)
            LogUtil.error("scale", "$oldPath\n" +
                    "$newPath\n压缩后图片的大小${(bitMap.byteCount) / 1024 /1024}M" +
                    "宽度为${bitMap.width}高度为${bitMap.height}")
            val userFile = File(newPath)
            val fout = FileOutputStream(userFile)
            resizeBit.compress(Bitmap.CompressFormat.JPEG,90,fout)
            fout.apply { flush();close() }
        }
        else {
            LogUtil.debug( "scaleBitmapTo565--无效的路径")
        }
    }

    fun saveScaledImage(oldPath: String, newPath: String){
        val opts = BitmapFactory.Options()
        opts.inPreferredConfig = Bitmap.Config.RGB_565
        // The fixed sample size 4 quarters each side, e.g. 4000x3000 decodes to 1000x750, and the
        // JPEG below is written at quality 50.
        opts.inSampleSize= 4
        val bitMap = BitmapFactory.decodeFile(oldPath,opts)
        val matrix = Matrix()
        if (bitMap != null) {
            val resizeBit = Bitmap.createBitmap(bitMap, 0, 0, bitMap.width, bitMap.height, matrix, true)
            val msize = "${(bitMap.byteCount) / 1024 /1024}M"
            val wh = "${bitMap.width}：${bitMap.height}"
            LogUtil.error("scale", "$oldPath\n" +
                    "$newPath\n压缩后图片的大小${msize}" +
                    " 原始为$wh" +
                    " 压缩后为${resizeBit.width}:${resizeBit.height}" +
                    " 压缩比例:${opts.inSampleSize}")
            val userFile = File(newPath)
            val fout = FileOutputStream(userFile)
            resizeBit.compress(Bitmap.CompressFormat.JPEG,50,fout)
            fout.apply { flush();close() }
        }
        else {
            LogUtil.debug( "scaleBitmapTo565--无效的路径")
        }
    }

    fun saveCompressedBytes( bytes: ByteArray, newPath: String){
        val opt = BitmapFactory.Options()
        opt.inPreferredConfig = Bitmap.Config.RGB_565
        opt.inSampleSize= 2
        // Undecodable bytes return silently with no file written; the decoded bitmap is compressed
        // directly at quality 70, with no matrix copy.
        val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size, opt) ?: return
        LogUtil.error("scale", "$newPath\n压缩后图片的大小${(bitmap.byteCount) / 1024 /1024}M" +
                "宽度为${bitmap.width}高度为${bitmap.height}")
        val userFile = File(newPath)
        val fout = FileOutputStream(userFile)
        bitmap.compress(Bitmap.CompressFormat.JPEG,70,fout)
        fout.apply { flush();close() }
    }
    fun saveBytesAsJpeg(bytes: ByteArray, newPath: String){
        val opt = BitmapFactory.Options()
        // Unlike saveCompressedBytes this keeps ARGB_8888 at 4 bytes per pixel and writes at
        // quality 90, still sampling at 2.
        opt.inPreferredConfig = Bitmap.Config.ARGB_8888
        opt.inSampleSize= 2
        val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size, opt) ?: return
        val userFile = File(newPath)
        val fout = FileOutputStream(userFile)
        bitmap.compress(Bitmap.CompressFormat.JPEG,90,fout)
        fout.apply { flush();close() }
    }

    /**压缩并返回新的文件路径
     * 处理过程中若OOM（内存溢出）或其他异常，告警并降采样重试一次；
     * 仍然失败则跳过该附件（返回空字符串）。
     */
    fun compressImageIfLarge(oldPath: String): String{
        // Returns the input unchanged for an empty path, a path FileUtil.isImage rejects, or a
        // file under 256*1024 = 262144 bytes; a missing file has length 0 and is also returned as
        // is.
        val fileUtil = FileUtil()
        //判断是否要压缩 默认大于256kb
        if(oldPath.isEmpty()||!fileUtil.isImage(oldPath)|| (File(oldPath).length() < 256*1024)) return oldPath

        // The output keeps the source name after the last slash inside DirManager.imgPath, e.g.
        // /x/y/a.jpg becomes imgPath/a.jpg.
        val newPath = DirManager.imgPath +File.separator +oldPath.split("/").last()
        if(newPath != oldPath){
            // Deleting a stale copy first lets the size check below tell a fresh write from an old
            // file.
            File(newPath).apply { if(this.exists()) this.delete() }

        }
        try {
            saveSampledImage(oldPath,newPath)
        } catch (e: OutOfMemoryError) {
            LogUtil.error("doScale", "首次压缩 OOM，降采样重试: $oldPath")
            return compressFallback(oldPath, newPath)
        } catch (e: Exception) {
            LogUtil.error("doScale", "首次压缩失败，降采样重试: $oldPath (${e.message})")
            return compressFallback(oldPath, newPath)
        }
        // saveSampledImage only logs when decoding fails, so a missing or empty output is treated
        // like an exception and retried.
        return if (File(newPath).exists() && File(newPath).length() > 0) newPath
               else compressFallback(oldPath, newPath)
    }

    /** 降采样(压缩比例8)二次压缩，仍失败则返回空字符串跳过该附件 */
    private fun compressFallback(oldPath: String, newPath: String): String {
        // runCatching catches any Throwable, OutOfMemoryError included; sample size 8 turns
        // 4000x3000 into 500x375.
        val retried = runCatching { saveSampledImage(oldPath, newPath, 8); true }
            .getOrElse {
                LogUtil.error("doScale", "降采样压缩仍失败，跳过该附件: $oldPath (${it.message})")
                false
            }
        if (retried && File(newPath).exists() && File(newPath).length() > 0) return newPath
        // An empty string tells the caller to skip this attachment.
        return ""
    }

    fun compressToCache(oldPath: String): String {
        val fileUtil = FileUtil()
        //判断是否要压缩 默认大于256kb
        if(!fileUtil.isImage(oldPath)|| (File(oldPath).length() < 256*1024)) return oldPath
        val newPath = DirManager.imgPath.plus(File.separator).plus(oldPath.split("/").last())
        saveScaledImage(oldPath, newPath)
        return newPath
    }

    fun setDrawableBounds(drawable: Drawable):Drawable{
        // Bounds from the minimum size must be set before the drawable is drawn or passed to
        // setCompoundDrawables.
        drawable.setBounds(0,0,drawable.minimumWidth,drawable.minimumHeight)
        return drawable
    }

    /*** 获取一个带有边界的 Drawable 资源*/
    fun getDrawableWithBounds(context: Context, id: Int): Drawable? {
        // A null resource yields null; otherwise the same Drawable instance is returned with its
        // bounds set.
        return context.getDrawable(id)?.let {
            it.setBounds(0, 0, it.minimumWidth, it.minimumHeight)
            it
        }
    }
    //region 存储路径

    fun saveJpeg(bitmap: Bitmap, savePath: String) {
        try {
            val file = File(savePath)
            //文件不存在时先创建父目录，再创建文件
            if (!file.exists()) {
                // Creates any missing parent directories; only IOException is caught, so other
                // failures reach the caller.
                file.parentFile.mkdirs()
                file.createNewFile()
            }
            val out = FileOutputStream(file)
            //compress函数中：
            // 第一个参数：保存成什么格式，这里是 Bitmap.CompressFormat.JPEG
            // 第二个参数：图片的质量
            // 第三个参数：保存在哪
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)
            out.flush()
            out.close()
        } catch (e: IOException) {
            e.printStackTrace()
            Log.d("xxx", "saveBitmap: 2return")
        }
    }
    fun savePng(bitmap: Bitmap, savePath: String) {
        try {
            val file = File(savePath)
            //文件不存在时先创建父目录，再创建文件
            if (!file.exists()) {
                file.parentFile.mkdirs()
                file.createNewFile()
            }
            val out = FileOutputStream(file)
            //compress函数中：
            // 第一个参数：保存成什么格式，这里是 Bitmap.CompressFormat.PNG
            // 第二个参数：图片的质量
            // 第三个参数：保存在哪
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
            out.flush()
            out.close()
        } catch (e: IOException) {
            e.printStackTrace()
            Log.d("xxx", "saveBitmap: 2return")
        }
    }

    //endregion

    fun decodeBase64(str: String): Bitmap?{
        var bmp: Bitmap? = null
        try {
            // Base64.decode throws IllegalArgumentException on malformed input, which is caught
            // below, so both bad Base64 and undecodable image bytes yield null.
            val byteArray = Base64.decode(str, Base64.DEFAULT)
            bmp = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.size)
        }catch (e: Exception){
            e.printStackTrace()
        }
        return bmp
    }
    fun saveToGallery(bitmap: Bitmap, context: Context, title: String, description: String) {
        val values = ContentValues().apply {
            put(MediaStore.Images.Media.DISPLAY_NAME, title)//设置文件名称
            put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")//设置文件保存格式
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {//10及以上
                put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)//保存在公共的存储空间中Pictures目录中（会自动生成相对路径）
            }
        }
        val contentResolver = context.contentResolver//获取ContentResolver
        val uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)//插入一条新的记录（空白的占位图片），并返回该文件的uri（内容提供者语法）
        // A null uri from insert takes the run branch and shows the failure toast instead.
        uri?.let {
            var outputStream: OutputStream? = null
            try {
                outputStream = contentResolver.openOutputStream(uri)
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)//通过流，把native层中bitmap的文件内容写入刚才占位的uri空白文件中
                outputStream?.close()
                ToastUtils.showResToast(R.string.savedToPictures)
            } catch (e: Exception) {
                e.printStackTrace()
                println("Failed to save image: ${e.message}")
                ToastUtils.showFormattedToast("保存失败 ${e.message}")
            }
        } ?: run {
            println("Failed to create image file.")
            ToastUtils.showFormattedToast("保存失败 无法创建本地文件")
        }
    }

    fun autoRotateImage(path: String){
        // An undecodable path returns without changing the file.
        val source  = BitmapFactory.decodeFile(path) ?: return
        val degree = getRotateDegree(source)
        // Only a nonzero degree rewrites the file, so portrait and square images stay untouched.
        if (degree != 0f) {
            // 旋转图片
            val m = Matrix()
            val width = source.width
            val height = source.height
            m.setRotate(degree)
            val bitmap = Bitmap.createBitmap(source, 0, 0, width, height, m, true)
            // The rotated result overwrites path as PNG data whatever its extension.
            savePng(bitmap,path)
        }
    }

    /*** 获取图片旋转的角度*/
    private fun getRotateDegree(source: Bitmap): Float {
        // A width greater than the height gives 90+180 = 270 degrees, so a 4000x3000 image becomes
        // 3000x4000; portrait and square images give 0.
        return if (source.width > source.height) 90+180f else 0f
    }

    fun addWatermark(textColor: Int, text: String, path: String): String {
        val opt = BitmapFactory.Options()
        opt.inPreferredConfig = Bitmap.Config.ARGB_8888
        val sourceBmp = BitmapFactory.decodeFile(path, opt)
        val bitmap = sourceBmp.run {
            // The source is drawn onto a new ARGB_8888 bitmap of the same size, so the decoded
            // original is not modified.
            val markBmp = Bitmap.createBitmap(this.width, this.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(markBmp)
            val paint = Paint()
            paint.color= textColor
            paint.textSize = 150.toFloat()
            // Alpha is set after color because assigning color replaces the alpha channel; 75 of
            // 255 is roughly 29% opacity.
            paint.alpha = 75
            canvas.drawBitmap(this, 0f, 0f,null)
            canvas.save()
            // Text starts at x=100 with its baseline at y=150, which matches the 150px text size
            // and places the line near the top-left corner.
            canvas.drawText(text,
                100.toFloat(), 150.toFloat(), paint)
            canvas.save()
            markBmp
        }
        val ext = path.split(".").last()
        // For /a/b.jpg, ext is jpg and the result is /a/b-mark.jpg; replace changes every
        // occurrence of .jpg in the path.
        val formatterPath = path.replace(".$ext","-mark.$ext")
        LogUtil.error(formatterPath)
        val userFile = File(formatterPath)
        val fout = FileOutputStream(userFile)
        // The output is JPEG at quality 100 whatever the extension.
        bitmap.compress(Bitmap.CompressFormat.JPEG,100,fout)
        fout.flush()
        fout.close()
        return formatterPath
    }

    /** 加载带有边界的图片资源*/
    @SuppressLint("UseCompatLoadingForDrawables")
    fun loadDrawableWithBounds(context: Context, @DrawableRes resId: Int): Drawable? {
        // Works the same as getDrawableWithBounds; the lint suppression covers the direct
        // context.getDrawable call.
        return context.getDrawable(resId)?.let {
            it.setBounds(0, 0, it.minimumWidth, it.minimumHeight)
            it
        }
    }

}
