/*
 * Gathers the app's file helpers: it turns content and file URIs into filesystem paths and paths
 * back into shareable URIs, tests paths by suffix, reads, writes, appends, copies and recursively
 * deletes files, queries the shared image and video MediaStore tables, reads media durations and
 * rotates bitmaps. The class has no var fields, so any instance behaves the same, including the
 * fresh FileUtil() that savePic creates. Path-to-URI conversion gives a plain file URI below
 * Android N and a FileProvider URI with the authority packageName + ".fileprovider" from N on.
 * saveExamStr, getExamStr and deleteExamFile work together only through a shared filename in the
 * app's private storage.
 */
package com.norroza.online.edu.utils

import android.annotation.SuppressLint
import android.content.ContentResolver
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.drawable.BitmapDrawable
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import androidx.core.content.FileProvider
import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.PicBean
import com.norroza.online.edu.base.MyApplication
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.FileReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.LineNumberReader
import java.io.OutputStreamWriter
import java.nio.ByteBuffer
import java.nio.charset.CharacterCodingException
import java.util.ArrayList
import java.util.Arrays
import unnamed.LogUtil
import unnamed.ToastUtils

class FileUtil {
    /**
     * Resolves a URI to a path. With no scheme or the file scheme, the URI's own path is returned.
     * With the content scheme, the first row's DATA column is read. Any other scheme, an empty
     * cursor or a missing column gives null.
     */
    fun getRealPathFromURI(context: Context, uri: Uri): String? {
        @SuppressLint("Recycle")
        var result: String? = null
        if (uri.scheme == null) {
            result = uri.path
        } else if (ContentResolver.SCHEME_FILE == uri.scheme) {
            result = uri.path
        } else if (ContentResolver.SCHEME_CONTENT == uri.scheme) {

             // If query returns null, the let block is skipped and result stays null.
             context.contentResolver.query(
                    uri, arrayOf(MediaStore.Images.ImageColumns.DATA),
                    null, null, null
            )?.let { cursor ->
                 if (cursor.moveToFirst()) {
                     val columnIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA)
                     // getColumnIndex returns -1 when the provider exposes no DATA column, so the
                     // read is guarded.
                     if (columnIndex > -1) {
                         result = cursor.getString(columnIndex)
                     }
                 }
                 cursor.close()
             }
        }
        return result
    }

    fun  getUriForPath(filePath:String, activity: Context):Uri{
        val photoFile = File(filePath)
        return getUriForFile(photoFile,activity)
    }
    fun getUriForFile(photoFile: File,  activity: Context): Uri {
        // From Android N on, FileProvider builds a content URI. It throws IllegalArgumentException
        // if no provider with this authority covers the file.
        val photoUri: Uri = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            Uri.fromFile(photoFile)
        } else {
            FileProvider.getUriForFile(activity, activity.packageName + ".fileprovider", photoFile)
        }
        return photoUri
    }

    /**
     * Suffix lists used by the is* checks below. Entries are matched with endsWith against the
     * lowercased path, so an entry without a leading dot matches any path ending in those letters,
     * with or without a dot. Some suffixes appear in more than one list, such as "3gp" and "flv"
     * in both video and audio, so one path can pass several checks.
     */
    val fileFilter = arrayOf("apk", "txt", "pdf", "png", "jpg", "bmp", "mp4", "avi", "rmvb", "doc", "docx", "xls", "xlsx", "ppt", "pptx","js","json","css","xml","java","cs","sql","rtf")
    val imgFilter = arrayOf(".png", ".jpg", ".jpeg", ".gif", ".webp")
    val videoFilter = arrayOf("mp4","avi","rmvb","webm","mov","wmv","flv","mkv","3gp")
    val audioFilter = arrayOf("mp3","wav","flac","ogg","flv","aac","3gp","amr","m4a","wma")
    val zipFilter = arrayOf("zip","rar",".7z")
    val documentFilter = arrayOf("txt","pdf","doc","docx","xls","xlsx","ppt", "pptx","js","json","css","xml","java","cs","sql","rtf")


     /**
      * Each is* check lowercases the path and returns true at the first suffix it ends with. For
      * example, "IMG.JPG" becomes "img.jpg" and matches ".jpg". An empty path matches nothing and
      * gives false.
      */
     fun isImage(path:String):Boolean{
        imgFilter.forEach {
            if (path.toLowerCase().endsWith(it))return true
        }
         return false
     }
    fun isVideo(path:String):Boolean{
        videoFilter.forEach {
            if (path.toLowerCase().endsWith(it))return true
        }
        return false
    }
    fun isAudio(path:String):Boolean{
        audioFilter.forEach {
            if (path.toLowerCase().endsWith(it))return true
        }
        return false
    }
    fun isZip(path:String):Boolean{
        zipFilter.forEach {
            if (path.toLowerCase().endsWith(it))return true
        }
        return false
    }
    /**
     * fileFilter mixes package, media and document suffixes, so this check is broader than
     * isDocument or isVideo.
     */
    fun isFile(path:String):Boolean{
        fileFilter.forEach {
            if (path.toLowerCase().endsWith(it))return true
        }
        return false
    }

    fun isDocument(path:String):Boolean{
        documentFilter.forEach {
            if (path.toLowerCase().endsWith(it))return true
        }
        return false
    }


    /**
     * Asks the media scanner to index one file by broadcasting ACTION_MEDIA_SCANNER_SCAN_FILE with
     * a file URI. If getInstance() returns null, nothing is sent.
     */
    fun notifySystemToScan(filePath:String){
        val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
        val file = File(filePath)
        val uri = Uri.fromFile(file)
        intent.data = uri
        LogUtil.error("notifySystemToScan", "==$filePath")

        MyApplication.getInstance()?.sendBroadcast(intent)
    }

    /**
     * 根据文件路径读取文件的内容
     *
     * @param filePath 目标文件路径
     * @return 文件内容
     */
    @Throws(IOException::class)
    fun readFileByLines(filePath: String): String {
        val sb = StringBuilder()
        // 自动判断字符集
        val charSet = getCharSet(filePath)
        // The stream is opened only after getCharSet has read and closed its own stream. The
        // overload below closes it through the reader chain.
        val fileInputStream = FileInputStream(filePath)
        return readFileByLines(fileInputStream, charSet)
    }

    /**
     * Every line, including the last, gets a trailing "\n", so a file without a final newline
     * gains one and "\r\n" endings become "\n". An empty stream gives "".
     */
    @Throws(IOException::class)
    fun readFileByLines(inp: InputStream, charset: String): String {
        val sb = StringBuilder()
        val inputStreamReader = InputStreamReader(inp, charset)
        val bufferedReader = BufferedReader(inputStreamReader)
        val lineNumberReader = LineNumberReader(bufferedReader)
        var line: String? = lineNumberReader.readLine()
        while (line != null) {
            sb.append(line)
            sb.append("\n")
            line = lineNumberReader.readLine() // 读取下一行
        }
        lineNumberReader.close()
        bufferedReader.close()
        return sb.toString()
    }

    /**
     * Counts readLine results using FileReader's default charset. A trailing newline adds no line:
     * "a\nb\n" gives 2, and an empty file gives 0.
     */
    @Throws(IOException::class)
    fun getTotalLines(file: File): Int {
        var rtn = 0
        var current = 0
        val fr = FileReader(file)
        val lnr = LineNumberReader(fr)
        var line: String? = lnr.readLine()
        while (line != null) {
            current++
            line = lnr.readLine() // 读取下一行
        }
        rtn = current
        lnr.close()
        fr.close()
        return rtn
    }

    // 获得编码格式
    @Throws(IOException::class)
    private fun getCharSet(path: String): String {
        // This default survives only when the first two bytes are EF BB and the third is not BF.
        // Any file without one of the three byte-order marks is reported as UTF-8 when its bytes
        // decode as UTF-8, else as GBK.
        var charset = "US-ASCII"
        val file = File(path)
        val inputStream = FileInputStream(file)

        // Reads the first two bytes as one big-endian value, so bytes FF FE give 0xfffe. On an
        // empty file both reads return -1 and the sum is -257, which falls to UTF-8.
        val b = (inputStream.read() shl 8) + inputStream.read()
        when (b) {
            0xfffe -> charset = "Unicode"
            0xfeff -> charset = "UTF-16BE"
            0xefbb -> {
                if (inputStream.read() == 0xbf) {
                    charset = "UTF-8"
                }
            }

            else -> charset = try {
                // Reads the whole file a second time into memory for a strict decode. A fresh
                // CharsetDecoder reports malformed input by throwing instead of replacing it,
                // which is what routes non-UTF-8 bytes to GBK.
                Charsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(file.readBytes()))
                "UTF-8"
            } catch (e: CharacterCodingException) {
                "GBK"
            }
        }
        inputStream.close()
        return charset
    }

    /**
     * 追加内容到文件末尾
     *
     * @param content  内容
     * @param file     文件
     * @param encoding 文件编码
     */
    @Throws(IOException::class)
    fun appendToFile(content: String, file: File, encoding: String) {
        // Creates missing parent directories, then opens the file in append mode with the given
        // encoding. Closing the writer in finally flushes it even when write throws. The path must
        // include a parent directory, because parentFile is dereferenced.
        var writer: BufferedWriter? = null
        try {
            if (!file.parentFile.exists()) {
                file.parentFile.mkdirs()
            }
            writer = BufferedWriter(OutputStreamWriter(FileOutputStream(file, true), encoding))
            writer.write(content)
        } finally {
            writer?.close()
        }
    }



    /**
     * 写入到指定文件
     *
     * @param filePath 文件路径
     * @param content  写入的内容
     */
    @Throws(IOException::class)
    fun write(filePath: String, content: ByteArray) {
        // Overwrites rather than appends, since FileOutputStream(file) truncates an existing file.
        // The parent-directory rule is the same as in appendToFile.
        var os: FileOutputStream? = null
        try {
            val file = File(filePath)
            if (!file.parentFile.exists()) {
                file.parentFile.mkdirs()
            }
            os = FileOutputStream(file)
            os.write(content)
            os.flush()
        } finally {
            os?.close()
        }
    }

    /**
     * 删除文件及文件夹
     *
     * @param dirPath 目录
     */
    fun delete(dirPath: String) {
        delete(File(dirPath))
    }

    /**
     * 删除文件及文件夹
     *
     * @param file 文件或目录
     */
    fun delete(file: File) {
        // A missing path is a no-op. The boolean results of File.delete are not checked.
        if (!file.exists()) {
            return
        }
        if (file.isFile) {
            file.delete()
            return
        }
        if (file.isDirectory) {
             val files = file.listFiles()
             // listFiles returns null on an I/O error. Either way, an empty or unreadable
             // directory is deleted directly.
             if (files == null || files.isEmpty()) {
                 file.delete()
                 return
             }
             // Goes depth-first. Children are removed before their directory, because File.delete
             // does not remove a non-empty directory.
             for (childFile in files) {
                 delete(childFile)
             }
             file.delete()
         }
    }


    fun isExists(path:String):Boolean{
        return File(path).exists()
    }


    fun <T> concat(first: Array<T>, second: Array<T>): Array<T> {
        // Arrays.copyOf keeps first's runtime element type and pads the tail with nulls, which
        // arraycopy then overwrites with second. For example, [a, b] and [c] give [a, b, c].
        val result = Arrays.copyOf(first, first.size + second.size)
        System.arraycopy(second, 0, result, first.size, second.size)
        return result
    }


    /**
     * Walks every row of the external images table. Each PicBean gets the DATA path, a content URI
     * built from _ID, and the on-disk length. The result is an empty list when query returns null
     * or no rows.
     */
    fun getAllImage(context: Context):ArrayList<PicBean>{
        val list = ArrayList<PicBean>()
        val projection = arrayOf(MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA)
        val cursor =     context.contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null,null, null)
        if (cursor != null && cursor.moveToFirst()) {
            val pathCol = cursor.getColumnIndex(MediaStore.Images.Media.DATA)
            do {
                val picBean = PicBean()
                val id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID))
                picBean.path = cursor.getString(pathCol)
                picBean.uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,  id)
                // The length is 0 when the indexed file no longer exists on disk.
                picBean.size = getFileLength(picBean.path)
                list.add(picBean)
            } while (cursor.moveToNext())
        }
        // The cursor is closed whether or not any rows were read.
        if(cursor != null && !cursor.isClosed){
            cursor.close()
        }
        return list
    }


    /**
     * 读取视频库
     */
    fun  getAllVideo(context: Context):ArrayList<PicBean>{
        // Works like getAllImage but reads the external video table, and the URIs are built on the
        // video content URI.
        val list = ArrayList<PicBean>()
        val projection = arrayOf(MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA)
        val cursor =    context.contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null, null)
        if (cursor != null && cursor.moveToFirst()) {
            val pathCol =cursor.getColumnIndex(MediaStore.Video.Media.DATA)
            do {
                val picBean = PicBean()
                val id =     cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID))
                picBean.path = cursor.getString(pathCol)
                picBean.uri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,  id)
                picBean.size = getFileLength(picBean.path)
                list.add(picBean)
            } while (cursor.moveToNext())
        }
        if(cursor != null && !cursor.isClosed){
            cursor.close()
        }
        return list //返回视频list
    }


    /**
     * Returns 0 instead of throwing when nothing exists at the path.
     */
    private fun getFileLength(path: String): Long {
        return if (File(path).exists()) {
            File(path).length()
        } else 0
    }


   /**
    * Scans the whole video table. For each row whose DATA path equals one of the requested paths,
    * it stores the row's DURATION at that path's index. Requested paths that are not found keep 0.
    * For example, ("/a.mp4", "/b.mp4") with only /b.mp4 indexed gives [0, duration of b]. With a
    * duplicated path, only its first index is filled, because indexOf returns the first match.
    */
   fun getVideoDuration(context: Context,vararg path: String): LongArray {
       var duration: Long
       val durations = LongArray(path.size)
         val projection = arrayOf(MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA, MediaStore.Video.VideoColumns.DURATION)
         val cursor =     context.contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null,null, null)
         cursor?.let {
             val pathCol =it.getColumnIndex(MediaStore.Video.Media.DATA)
             if(it.moveToFirst()){
                 do {
                     if (path.contains(it.getString(pathCol))){
                         duration = it.getLong(it.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DURATION))
                         durations[path.indexOf(it.getString(pathCol))] = duration
                     }

                 }while (it.moveToNext())
             }
         }
       if(cursor != null && !cursor.isClosed){
           cursor.close()
       }

         return durations
     }


    /**
     * Any failure is caught and yields 0. This includes a URI error, a null duration (the !!
     * throws) or a non-numeric string that toLong rejects.
     */
    fun getDuring(path:String,context: Context):Long{
        var duration = 0L
        try {
            duration = getRingDuring(getUriForPath(path,context),context)!!.toLong()
        }catch (e:Exception){
            e.printStackTrace()
        }
        return duration//毫秒
    }

     /**
      * Returns the duration metadata string, in milliseconds as MediaMetadataRetriever reports it.
      * It returns null when the source cannot be opened or has no duration. The retriever is
      * released on every path.
      */
     @Throws(IOException::class)
     fun getRingDuring(mUri: Uri,context: Context): String? {
        var duration: String? = null
       val mmr = MediaMetadataRetriever()
        try {
             mmr.setDataSource(context,mUri)
             duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
        } catch (ex: Exception) {
            ex.printStackTrace()
        } finally {
           mmr.release()
         }
         LogUtil.error("ryan", "duration==$duration")
        return duration
    }


    /**
     * Decodes the file at full size and returns a new filtered bitmap rotated by rotation degrees.
     * createBitmap sizes the result to the rotated bounds, so a 90-degree turn of 400x300 gives
     * 300x400.
     */
    fun rotationBit(path: String,rotation: Float):Bitmap{
        val matrix = Matrix()
        //通过Matrix（矩阵）来实现图片的旋转
        matrix.postRotate(rotation)
        var bitmap = BitmapFactory.decodeFile(path)
        //最简单的旋转图片之后的方法，生成新的Bitmap
        bitmap = Bitmap.createBitmap(bitmap, 0, 0,bitmap.width, bitmap.height, matrix, true)
        return bitmap
    }


    /**
     * The same rotation for a bitmap already in memory. The input is not recycled. With rotation 0
     * on an immutable bitmap, createBitmap may return the source object itself.
     */
    fun rotationBit(bitmap: Bitmap,rotation: Float):Bitmap{
        val matrix = Matrix()
        //通过Matrix（矩阵）来实现图片的旋转
        matrix.postRotate(rotation)
        var bitmap = bitmap
        //最简单的旋转图片之后的方法，生成新的Bitmap
        bitmap = Bitmap.createBitmap(bitmap, 0, 0,bitmap.width, bitmap.height, matrix, true)
        return bitmap
    }

    /**
     * 保存图片
     */
    fun savePic(context: Context) {
        //需要保存的图片
        val bitmapDrawable = context.resources.getDrawable(R.drawable.guanzhu_icon) as BitmapDrawable
        val bitmap = bitmapDrawable.bitmap
        // The file is always QrCode.png under DirManager.imgPath, so each save replaces the
        // previous one. The directory must already exist, or FileOutputStream throws and the
        // failure toast is shown.
        val fileName = DirManager.imgPath + File.separator + "QrCode" + ".png"

        try {
            val fos = FileOutputStream(fileName)
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)
            fos.close()
        } catch (e: Exception) {
            e.printStackTrace()
            ToastUtils.showFormattedToast("保存失败")
            return
        }

        ToastUtils.showFormattedToast("已保存至本地文件夹")
        // The media scanner is told about the file only after the write succeeded, because the
        // catch block returns early.
        FileUtil().notifySystemToScan(fileName)
    }

    //内容存入私有文件
    fun saveExamStr(content: String, context: Context, filename: String) {
        try {
            // MODE_PRIVATE replaces any earlier content of the same name in the app's private
            // files. Kotlin's toByteArray encodes UTF-8, which matches the "utf-8" reader in
            // getExamStr. Errors are printed and swallowed.
            val fos = context.openFileOutput(filename, Context.MODE_PRIVATE)
            fos.write(content.toByteArray())
            fos.flush()
            fos.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    //读取私有文件内容
    fun getExamStr(context: Context, filename: String): String {
        try {
            val fis = context.openFileInput(filename)
            val isr = InputStreamReader(fis, "utf-8")
            val br = BufferedReader(isr)
            var temp: String?
            var result = ""
            // Lines are joined with no separator, so stored line breaks are lost: "a\nb" reads
            // back as "ab". A missing file or any read error returns "".
            do {
                temp = br.readLine()
                if (temp != null) result += temp
            } while (temp != null)
            isr.close()
            fis.close()
            return result
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }

    //删除私有文件
    fun deleteExamFile(context: Context, filename: String) {
        try {
            // deleteFile reports a missing file through its boolean result, which is unused here,
            // rather than by throwing.
            context.deleteFile(filename)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Appends the text's UTF-8 bytes to the end of the file. No directories are created, so a
     * missing parent makes createNewFile throw. Every failure is only printed.
     */
    fun saveTextToFile(filePath: String, content: String) {
        try {
            val file = File(filePath)
            if (!file.exists()) {
                file.createNewFile()
            }
            val fos = FileOutputStream(file, true)
            fos.write(content.toByteArray())
            fos.flush()
            fos.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Reads an arbitrary path the same way getExamStr reads a private file. Line breaks are
     * dropped, and "" is returned on any error.
     */
    fun getTextForFile(filePath: String): String {
        try {
            val fis = FileInputStream(File(filePath))
            val isr = InputStreamReader(fis, "utf-8")
            val br = BufferedReader(isr)
            var temp: String?
            var result = ""
            do {
                temp = br.readLine()
                if (temp != null) result += temp
            } while (temp != null)
            isr.close()
            fis.close()
            return result
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }

    /**
     * Picks the URI the same way as getUriForFile, with the same FileProvider authority.
     */
    fun getFileUri(path: String,context:Context): Uri {
        var uri:Uri
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            uri = Uri.fromFile(File(path))
        } else {
            uri = FileProvider.getUriForFile(context, context.packageName + ".fileprovider", File(path))
        }
        return uri
    }




    /**
     * Resolves a URI the same way as getRealPathFromURI, but also accepts a null uri and returns
     * null for it.
     */
    fun getRealFilePath(context: Context, uri: Uri?): String? {
        if (null == uri) return null
        val scheme = uri.scheme
        var data: String? = null
        if (scheme == null) data = uri.path else if (ContentResolver.SCHEME_FILE == scheme) {
            data = uri.path
        } else if (ContentResolver.SCHEME_CONTENT == scheme) {
            val cursor =  context.contentResolver
                .query(uri, arrayOf( MediaStore.Images.ImageColumns.DATA), null, null, null)

            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    val index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA)
                    if (index > -1) {
                        data = cursor.getString(index)
                    }
                }
                cursor.close()
            }
        }
        return data
    }

    @Throws(IOException::class)
    fun copy(source: File, target: File) {
        var input: FileInputStream? = null
        var out: FileOutputStream? = null
        try {
            input = FileInputStream(source)
            out = FileOutputStream(target)
            val buffer = ByteArray(1024)
            var length = input.read(buffer)
            while (length > 0) {
                out.write(buffer, 0, length)
                length = input.read(buffer)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            throw e
        } finally {
            input?.close()
            out?.close()
        }
    }

    /**
     * This is a substring test, not a prefix test. Any path containing DirManager.localPath or the
     * text "storage" anywhere counts, e.g. "/storage/emulated/0/a.jpg".
     */
    fun isLocalPath(path:String):Boolean{
        return path.contains(DirManager.localPath)||path.contains("storage")
    }


    fun writeAssestFileToSDCard(path: String?, savePath: String, context: Context) {
    }

}
