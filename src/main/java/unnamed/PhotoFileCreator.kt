package unnamed

import com.norroza.online.edu.utils.DirManager
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 拍照输出文件
 */
object PhotoFileCreator {

    /**
     * Creates an empty JPEG file named after the current time in DirManager.imgPath, for the
     * camera to write into, e.g. ".../img/IMG_20240301_081500.jpg".
     */
    @Throws(IOException::class)
    fun createFile(): File {
        val name = "IMG_" + SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
        val file = File(DirManager.imgPath, "$name.jpg")
        file.createNewFile()
        return file
    }
}
