package unnamed

import android.content.Context
import android.os.Handler
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL

/**
 * Downloads on a background thread and reports every callback through handler, so a handler on
 * the main looper lets the callbacks touch views. The file is written to a ".tmp" sibling first
 * and renamed when complete, so a failed download never leaves a partial file at the destination.
 */
class DownloadTask(
    private val context: Context,
    private val handler: Handler,
    private val callback: Downloader.Callback
) : Downloader {

    override fun download(url: String, destinationPath: String) {
        Thread {
            var connection: HttpURLConnection? = null
            try {
                connection = URL(url).openConnection() as HttpURLConnection
                connection.connectTimeout = 15000
                connection.readTimeout = 30000
                if (connection.responseCode !in 200..299) {
                    throw java.io.IOException("HTTP ${connection.responseCode} for $url")
                }
                val total = connection.contentLength
                val dest = File(destinationPath)
                dest.parentFile?.mkdirs()
                val tmp = File(destinationPath + ".tmp")
                var written = 0
                connection.inputStream.use { input ->
                    FileOutputStream(tmp).use { output ->
                        val buffer = ByteArray(8192)
                        while (true) {
                            val n = input.read(buffer)
                            if (n < 0) break
                            output.write(buffer, 0, n)
                            written += n
                            val progress = written
                            handler.post { callback.onProgressUpdate(progress, total) }
                        }
                    }
                }
                if (dest.exists()) dest.delete()
                if (!tmp.renameTo(dest)) throw java.io.IOException("cannot move download to $destinationPath")
                handler.post { callback.onSuccess(url, destinationPath) }
            } catch (e: Exception) {
                handler.post { callback.onFailure(e) }
            } finally {
                connection?.disconnect()
            }
        }.start()
    }
}
