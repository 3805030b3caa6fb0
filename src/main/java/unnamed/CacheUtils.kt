package unnamed

import android.content.Context
import java.io.File
import java.text.DecimalFormat

/**
 * 缓存大小与清理（内部缓存目录和外部缓存目录）
 */
object CacheUtils {

    /**
     * Total size of the app's cache folders, e.g. "0KB", "512.5KB", "12.34MB" or "1.2GB".
     */
    fun getCacheSize(context: Context): String {
        var size = sizeOf(context.cacheDir)
        context.externalCacheDir?.let { size += sizeOf(it) }
        return formatSize(size)
    }

    /**
     * Deletes everything inside the cache folders; the folders themselves stay.
     */
    fun clearCache(context: Context) {
        deleteContents(context.cacheDir)
        context.externalCacheDir?.let { deleteContents(it) }
    }

    private fun sizeOf(file: File?): Long {
        if (file == null || !file.exists()) return 0
        if (file.isFile) return file.length()
        return file.listFiles()?.sumOf { sizeOf(it) } ?: 0
    }

    private fun deleteContents(dir: File?) {
        dir?.listFiles()?.forEach {
            if (it.isDirectory) deleteContents(it)
            it.delete()
        }
    }

    private fun formatSize(bytes: Long): String {
        val df = DecimalFormat("#.##")
        val kb = bytes / 1024.0
        return when {
            kb < 1 -> "0KB"
            kb < 1024 -> df.format(kb) + "KB"
            kb < 1024 * 1024 -> df.format(kb / 1024) + "MB"
            else -> df.format(kb / 1024 / 1024) + "GB"
        }
    }
}
